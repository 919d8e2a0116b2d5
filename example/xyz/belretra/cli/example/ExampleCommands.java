/*
 * Declares a command package: print writes a line to the Output handed in through setOutput, and
 * three static int methods are named operator+, operator- and operator* so that Memory.inspect
 * flags them as operators.
 */
package xyz.belretra.cli.example;

import xyz.belretra.cli.Help;
import xyz.belretra.cli.Name;
import xyz.belretra.cli.SetOutput;
import xyz.belretra.cli.spi.CommandsPackage;
import xyz.belretra.text.Output;

/**
 * Пример пакета команд: операторы и команда с выводом
 */
public class ExampleCommands implements CommandsPackage, SetOutput {
    protected Output output;

    public void setOutput(Output out) {
        this.output = out;
    }

    @Help("prints the text")
    public void print(@Name(name = "text") @Help("the text to print") String text) {
        // output stays null until setOutput is called, so print must not run before that.
        output.println(text);
        output.flush();
    }

    @Name(name = "operator+")
    @Help("sum")
    public static int plus(int a, @Name(name = "b") int b) {
        // Plain int arithmetic: on overflow the result wraps, e.g. Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return a + b;
    }

    @Name(name = "operator-")
    @Help("difference")
    public static int minus(int a, @Name(name = "b") int b) {
        return a - b;
    }

    @Name(name = "operator*")
    @Help("product")
    public static int times(int a, @Name(name = "b") int b) {
        return a * b;
    }
}
