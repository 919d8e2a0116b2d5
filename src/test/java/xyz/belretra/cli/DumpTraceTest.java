/*
 * Checks the machine's two diagnostic outputs. When enabled, the dump goes to a chosen Output and
 * lists each argument token as index/count, then the parsed tree with nested |--- prefixes, then
 * the result type and value. The trace is switched on by a system property and prints parser
 * steps, including those of a lambda body, to standard output.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.junit.Test;

import xyz.belretra.text.Output;

public class DumpTraceTest {
    @Test
    public void dumpShowsTokensTreeAndResult() {
        TestMachine cli = new TestMachine();
        StringWriter sw = new StringWriter();
        cli.setDump(true);
        cli.setDumpOutput(new Output(sw));
        assertEquals(5, cli.start(new String[]{"add", "2", "3"}));
        // Line separators are normalized to \n so the expected text matches on any platform.
        String dump = sw.toString().replace(System.lineSeparator(), "\n");
        assertTrue(dump, dump.startsWith("1/3: add\n2/3: 2\n3/3: 3\n[dump source tree] call function add( arg0:int, arg1:int ):int\n"));
        assertTrue(dump, dump.contains("[dump source tree] |---arg 0: cast as int implicit\n[dump source tree] |---|---\"2\" : String\n"));
        assertTrue(dump, dump.endsWith("[dump result type] Integer\n[dump result     ] 5\n"));

        // Empties the buffer so the second run's dump is checked on its own.
        sw.getBuffer().setLength(0);
        cli.start("x = 1\n{ x }\ninc = { n -> n + 1 }\ninc x");
        dump = sw.toString();
        for (String s : new String[]{"] sequence", "|---assign x", "|---block", "|---read variable x : java.lang.Integer", "|---lambda call:", "|---arguments:", "  0. n", "body:", "  n + 1"}) {
            assertTrue(s, dump.contains(s));
        }
    }

    @Test
    public void traceShowsParserStepsAndLambdaBody() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Standard output is redirected because the trace is printed there. The finally block
        // restores it and clears the property so other tests are unaffected.
        System.setOut(new PrintStream(bytes, true));
        System.setProperty("xyz.belretra.cli.CommandLineMachine.trace", "true");
        try {
            assertEquals(3, new TestMachine().start("inc = { n -> n + 1 }\ninc 2"));
        } finally {
            System.clearProperty("xyz.belretra.cli.CommandLineMachine.trace");
            System.setOut(stdout);
        }
        String trace = bytes.toString();
        // The trace lists each token as its index and its matched text in quotes.
        assertTrue(trace, trace.startsWith("parse: [0:\"inc\"][1:\"=\"][2:\"{\"]"));
        assertTrue(trace, trace.contains("|---|---|---|---writeMemValue: [0:\"inc\"]"));
        assertTrue(trace, trace.contains("parse: [0:\"n\"][1:\"+\"][2:\"1\"]"));
        assertTrue(trace, trace.contains("= FunctionCall:int"));
    }
}
