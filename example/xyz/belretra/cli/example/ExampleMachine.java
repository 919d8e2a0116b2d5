/*
 * Declares commands on a command-line machine and starts it, either once with the program
 * arguments or as a shell; the two add overloads differ only in parameter count.
 */
package xyz.belretra.cli.example;

import xyz.belretra.cli.CommandLineMachine;
import xyz.belretra.cli.Help;
import xyz.belretra.cli.Name;

/**
 * Пример: машина с командами; с аргументами выполняет их как одну команду, без них - интерактивная консоль
 */
public class ExampleMachine extends CommandLineMachine {
    @Help(value = "adds two numbers", returnHelp = "the sum of a and b", sample = "add 2 3")
    public int add(@Name(name = "a") @Help("the first number") int a, @Name(name = "b") @Help("the second number") int b) {
        return a + b;
    }

    /**
     * When the parser resolves add, it keeps the overload whose arguments reach furthest: add 2 3
     * fails for this form and picks the two-argument one, while add 2 3 4 picks this one.
     */
    @Help("adds three numbers")
    public int add(@Name(name = "a") int a, @Name(name = "b") int b, @Name(name = "c") int c) {
        return a + b + c;
    }

    public String concat(@Name(name = "a") String a, @Name(name = "b") String b) {
        return a + b;
    }

    @Help(value = "divides a by b",
        longHelp = "Divides the first number by the second one with integer division; a division by zero ends in an error that the shell shows.")
    public int div(@Name(name = "a") int a, @Name(name = "b") int b) {
        // Integer division truncates toward zero, e.g. div 7 2 gives 3; b of 0 throws
        // ArithmeticException, which MethodCall.call rethrows unwrapped.
        return a / b;
    }

    @Help("shows the commands and operators")
    public String help() {
        return getHelp();
    }

    public static void main(String[] args) {
        ExampleMachine cli = new ExampleMachine();
        if (args.length > 0) {
            Object res = cli.start(args);
            if (res != null) System.out.println(res);
        } else {
            cli.shell().start();
        }
    }
}
