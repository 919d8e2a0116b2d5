/*
 * Declares a single method for handing an Output to an implementing object.
 */
package xyz.belretra.cli;

import xyz.belretra.text.Output;

public interface SetOutput {
  public void setOutput( Output out );
}
