/*
 * Drives the interactive shell with scripted standard input and captures standard output to check
 * prompts and results. The first test feeds lines covering a result, a block continued on a second
 * line, a parse error, command output, a command's exception, a multi-line string and exit. It
 * then checks that nothing after exit runs. The second test starts the shell on another thread
 * over a pipe, checks that a second start is refused while it runs, and checks that it stops
 * running after exit.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ShellTest {
    @Test
    public void shellReadsContinuesPrintsErrorsAndExits() {
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each line is one shell input. The open brace makes the shell prompt "continue>" until
        // the closing brace. x is set to 3 inside the block, so the later x + 1 gives 4.
        String input = "add 2 3\n{ x = add 1 2\nx * 2 }\nnosuch word\nsay 'hi'\nfail 'boom'\nx + 1\n\"a\\nb\"\n(add 1 }\nadd 4 5\nexit\nadd 9 9\n";
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        System.setOut(new PrintStream(bytes, true));
        try {
            new TestMachine().shell().start();
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String out = bytes.toString().replace(System.lineSeparator(), "\n");
        assertTrue(out, out.startsWith("   input>   result> 5\n"));
        assertTrue(out, out.contains("continue>   result> 6\n"));
        assertTrue(out, out.contains("   input>    error> can't parse\n"));
        assertTrue(out, out.contains("  output> hi\n"));
        assertTrue(out, out.contains("   error> boom\n"));
        assertTrue(out, out.contains("   input>   result> 4\n"));
        // A result that contains a line break is printed as one result line per text line.
        assertTrue(out, out.contains("  result> a\n  result> b\n"));
        assertTrue(out, out.contains("   error> can't parse\n   input>   result> 9\n"));
        // add 9 9 comes after exit and must not run, so 18 never appears.
        assertFalse(out, out.contains("18"));
    }

    @Test(timeout = 10000)
    public void secondStartIsRefusedWhileTheShellRuns() throws Exception {
        InputStream stdin = System.in;
        PipedOutputStream typed = new PipedOutputStream();
        // The pipe keeps the shell's input open until exit is written, so the loop keeps running
        // meanwhile.
        System.setIn(new PipedInputStream(typed));
        try {
            final InteractiveShell shell = new TestMachine().shell();
            Thread loop = new Thread(new Runnable() {
                public void run() {
                    shell.start();
                }
            });
            loop.start();
            while (!shell.isRunning()) Thread.sleep(10);
            try {
                shell.start();
                fail("second start() ran");
            } catch (IllegalStateException expected) {
            }
            assertTrue(shell.isRunning());
            typed.write("exit\n".getBytes());
            typed.flush();
            loop.join();
            assertFalse(shell.isRunning());
        } finally {
            System.setIn(stdin);
        }
    }
}
