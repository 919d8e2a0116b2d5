/*
 * Declares one query, isOperator(), through which a value tells whether it is an operator.
 */
package xyz.belretra.cli;

public interface IsOperator {
    boolean isOperator();
}
