/*
 * Checks that the console's reset and color constants are ANSI escape sequences: foreground and
 * background codes for named colors, plus the default foreground.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import org.junit.Test;

public class JLineConsoleTest {
    @Test
    public void escapes() {
        assertEquals("\u001B[0m", JLineConsole.resetAttrEscape);
        assertEquals("\u001B[31m", JLineConsole.Color.Red.getForegroudEscape());
        assertEquals("\u001B[101m", JLineConsole.Color.LightRed.getBackgroudEscape());
        assertEquals("\u001B[39m", JLineConsole.Color.Default.getForegroudEscape());
    }
}
