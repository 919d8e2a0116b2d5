/*
 * Reads lines from standard input and writes text to standard output, flushing after every write
 * so partial lines such as prompts show at once.
 */
package xyz.belretra.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Консоль над System.in и System.out
 */
public class BaseConsole implements Console {
    protected final BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    protected final PrintStream out = System.out;

    public String readLine() {
        try {
            // Returns null at end of input; an I/O error is logged and also ends in null, so
            // callers can't tell the two apart.
            return reader.readLine();
        } catch (IOException ex) {
            Logger.getLogger(BaseConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public void print(String text) {
        if (text == null) return;
        out.print(text);
        out.flush();
    }

    public void println() {
        out.println();
        out.flush();
    }
}
