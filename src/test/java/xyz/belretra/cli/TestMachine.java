/*
 * Machine subclass whose public methods become the test commands: two add overloads, two twice
 * overloads for choosing by cast count, and fail, which throws a checked exception. The nested
 * Operators package is found by ServiceLoader. It supplies int operators through Name, and two
 * commands that use the Output and Memory handed to it through SetOutput and SetMemory.
 */
package xyz.belretra.cli;

import java.io.IOException;

import xyz.belretra.cli.spi.CommandsPackage;
import xyz.belretra.text.Output;

/**
 * Commands for the tests; Operators is found by ServiceLoader through the test resources.
 */
public class TestMachine extends CommandLineMachine {
    /**
     * The Help texts and Name parameter names feed the help output. The three-argument add has
     * neither, so help shows arg0 to arg2 for it.
     */
    @Help(value = "adds two numbers", returnHelp = "the sum", sample = "add 2 3",
        longHelp = "Adds the first number to the second one; this text is long enough to be wrapped by the help template.")
    public int add(@Name(name = "a") @Help("the first number") int a, @Name(name = "b") int b) {
        return a + b;
    }

    public int add(int a, int b, int c) {
        return a + b + c;
    }

    public String twice(String s) {
        return s + s;
    }

    public int twice(int i) {
        return 2 * i;
    }

    public String fail(String message) throws IOException {
        throw new IOException(message);
    }

    public static class Operators implements CommandsPackage, SetOutput, SetMemory {
        protected Output output;
        protected Memory memory;

        public void setOutput(Output out) {
            output = out;
        }

        public void setMemory(Memory memory) {
            this.memory = memory;
        }

        /**
         * The operator name registers plus as the + operator, and its Java name is not registered.
         */
        @Name(name = "operator+")
        @Help("sum")
        public static int plus(int a, @Name(name = "b") int b) {
            return a + b;
        }

        @Name(name = "operator-")
        public static int minus(int a, int b) {
            return a - b;
        }

        @Name(name = "operator*")
        public static int times(int a, int b) {
            return a * b;
        }

        public void say(String text) {
            output.println(text);
            output.flush();
        }

        public Object var(String name) {
            // Looks the variable up by name in the machine's memory, so var 'v' after v = 7 gives
            // 7.
            return memory.getVariable(name).getValue();
        }
    }
}
