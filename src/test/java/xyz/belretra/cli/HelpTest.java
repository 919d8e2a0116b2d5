/*
 * Checks the help text built from the loaded commands. Commands are listed with their Help texts,
 * their Name parameter names and their declaration, and operators follow, grouped by operand type.
 * Machine methods such as start and getHelp are left out, and long text wraps aligned under its
 * first line.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {
    /**
     * Built once per test instance, because JUnit 4 creates a new instance for each test method.
     */
    private final String help = new TestMachine().getHelp();

    @Test
    public void listsCommandsAndOperatorsWithTheirHelp() {
        assertTrue(help, help.startsWith("Commands:\n"));
        assertTrue(help, help.contains("  add -  adds two numbers\n    add( a:int, b:int ):int\n    parameters:\n"
            + "      a : int - the first number\n    return:\n      the sum\n"));
        assertTrue(help, help.contains("    sample:\n      add 2 3"));
        // no Help annotation: name and declaration only
        assertTrue(help, help.contains("  add\n    add( arg0:int, arg1:int, arg2:int ):int"));
        assertTrue(help, help.contains("Operators:\n  int\n"));
        assertTrue(help, help.contains("    + (b : int) : int\n      sum"));
        assertFalse(help, help.contains("getHelp"));
        assertFalse(help, help.contains("  start"));
    }

    @Test
    public void longTextWrapsAlignedUnderItsFirstLine() {
        assertTrue(help, help.contains("    Adds the first number to the second one; this text is long enough to\n"
            + "    be wrapped by the help template.\n"));
    }
}
