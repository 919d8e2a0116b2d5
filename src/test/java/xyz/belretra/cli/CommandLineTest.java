/*
 * Checks that the machine runs one command given as an argument array, and that it picks an
 * overload first by argument count and then by the fewest implicit casts. It also checks that a
 * badly converted argument is named in the error. Array arguments arrive as strings while script
 * literals are typed, so the same command can resolve to different overloads.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import org.junit.Test;

public class CommandLineTest {
    @Test
    public void runsOneCommandFromArguments() {
        assertEquals(5, new TestMachine().start(new String[]{"add", "2", "3"}));
    }

    @Test
    public void overloadByArgumentCountThenFewestCasts() {
        TestMachine cli = new TestMachine();
        assertEquals(6, cli.start(new String[]{"add", "1", "2", "3"}));
        // arguments are texts: twice(String) needs no cast
        assertEquals("44", cli.start(new String[]{"twice", "4"}));
        // a script's number is an int: twice(int) needs no cast
        assertEquals(8, cli.start("twice 4"));
    }

    @Test
    public void badArgumentIsNamedInTheError() {
        try {
            new TestMachine().start(new String[]{"add", "two", "3"});
            fail();
        } catch (Error err) {
            // The failing argument text appears in quotes in the error message.
            assertTrue(err.getMessage(), err.getMessage().contains("\"two\""));
        }
        try {
            // The cast selects the array overload of start, which rejects null with an
            // IllegalArgumentException.
            new TestMachine().start((String[]) null);
            fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("args==null", ex.getMessage());
        }
    }
}
