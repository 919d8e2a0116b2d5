/*
 * Checks how commands are registered in a machine's memory. Sources are the public methods of the
 * machine subclass, packages found by ServiceLoader and objects passed to loadCommands. Name sets
 * the registered name, and an operator prefix marks a method as an operator. The tests also check
 * that Output and Memory reach packages implementing SetOutput and SetMemory, that a null memory
 * is refused, and that a command's own exception arrives as the cause of the Error thrown by
 * start.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

import xyz.belretra.text.Output;

public class LoadingTest {
    public static class Extra {
        /**
         * Registered as an operator on one int, so "3 !" calls it with 3 and gets 30.
         */
        @Name(name = "operator!")
        public int bang(int a) {
            return a * 10;
        }

        public static String hello() {
            return "hello";
        }
    }

    @Test
    public void loadsSubclassPackagesAndObjects() {
        TestMachine cli = new TestMachine();
        assertEquals(5, cli.start("add 2 3"));
        // TestMachine.Operators is listed in META-INF/services
        assertEquals(7, cli.start("3 + 4"));
        // A null object must not make loading throw.
        cli.loadCommands((Object) null);
        cli.loadCommands(new Extra());
        assertEquals("hello", cli.start("hello"));
        assertEquals(30, cli.start("3 !"));
    }

    @Test
    public void registeredMethodsAndNames() {
        Memory memory = new Memory();
        // Static loading into a bare memory with no output. Only the ServiceLoader packages are
        // loaded, so operator+ has exactly one overload, and the Java name plus is not registered.
        CommandLineMachine.loadCommands(memory, null);
        assertEquals(1, memory.getFunctions("operator+").size());
        assertTrue(((IsOperator) memory.getFunctions("operator+").get(0)).isOperator());
        assertFalse(((IsOperator) memory.getFunctions("say").get(0)).isOperator());
        assertTrue(memory.getFunctions("plus").isEmpty());
        // Methods inherited from Object, such as hashCode, are not registered as commands.
        assertTrue(memory.getFunctions("hashCode").isEmpty());
        assertTrue(new TestMachine().getMemory().getFunctions("start").isEmpty());
        // Both add overloads of TestMachine are registered under the one name.
        assertEquals(2, new TestMachine().getMemory().getFunctions("add").size());
    }

    @Test
    public void setOutputAndSetMemoryHandOver() {
        TestMachine cli = new TestMachine();
        StringWriter sw = new StringWriter();
        // Redirecting the machine's Output also redirects say, since the package prints through
        // the Output it was given.
        cli.getOutput().reset(sw);
        cli.start("say 'hi'");
        assertEquals("hi" + System.lineSeparator(), sw.toString());
        cli.start("v = 7");
        // var reads the variable through the Memory given to the package, the same memory where
        // the script assigned v.
        assertEquals(7, cli.start("var 'v'"));
    }

    @Test
    public void nullMemoryIsRefused() {
        try {
            CommandLineMachine.registerCommands(null, null, null, new Extra());
            fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("memory==null", ex.getMessage());
        }
        try {
            CommandLineMachine.loadCommands(null, new Output(new StringWriter()));
            fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("memory==null", ex.getMessage());
        }
    }

    @Test
    public void commandsOwnExceptionReachesTheCaller() {
        try {
            new TestMachine().start("fail 'boom'");
            fail();
        } catch (Error err) {
            assertEquals("boom", err.getCause().getMessage());
            assertEquals(java.io.IOException.class, err.getCause().getClass());
        }
    }
}
