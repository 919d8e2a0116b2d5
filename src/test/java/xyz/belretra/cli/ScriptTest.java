/*
 * Runs scripts through the machine and checks the language. Statements are split by newlines or
 * semicolons, and variables stay in memory between starts. It covers brackets and blocks, binary
 * operators applied left to right with no precedence, lambdas with parameters, literal constants
 * and implicit argument casts. A script that doesn't parse makes start return null. A null script
 * and an unparseable lambda body throw instead.
 */
package xyz.belretra.cli;

import static org.junit.Assert.*;

import org.junit.Test;

import xyz.belretra.collection.Pointer;
import xyz.belretra.text.parser.Token;

public class ScriptTest {
    private final TestMachine cli = new TestMachine();

    @Test
    public void runsAScript() {
        assertEquals(6, cli.start("x = add 2 3\nx + 1"));
    }

    @Test
    public void separatorsAndMemoryAcrossStarts() {
        assertEquals(6, cli.start("\n; x = add 2 3; x + 1 ;\n"));
        assertEquals(50, cli.start("x * 10"));
        // No add takes four arguments, so the script doesn't parse and null comes back.
        assertNull(cli.start("add 1 2 3 4"));
    }

    @Test
    public void bracketsBlocksAndOperatorsLeftToRight() {
        assertEquals(9, cli.start("(1 + 2) * 3"));
        // Evaluated left to right as (1 + 2) * 3, not as 1 + 6.
        assertEquals(9, cli.start("1 + 2 * 3"));
        assertEquals(9, cli.start("{ y = 10; y - 1 }"));
        assertEquals(5, cli.start("add (add 1 1) 3"));
        // An unclosed bracket doesn't parse.
        assertNull(cli.start("(1 + 2"));
    }

    @Test
    public void unknownWordOrLoneClosingBracketDoesNotParse() {
        Pointer<Token> toks = cli.createLexer().parse("nosuch word");
        assertNull(cli.createParser(false).parse(toks));
        // A failed parse leaves the token pointer at the position where it started.
        assertEquals(0, toks.getIndex());
        assertNull(cli.start(")"));
        try {
            cli.start((String) null);
            fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("script==null", ex.getMessage());
        }
    }

    @Test
    public void variableIsDefinedWhileParsing() {
        // x is unknown before the script runs; the first statement defines it for the second
        assertNull(cli.start("x + 1"));
        Value v = cli.createParser(false).parse(cli.createLexer().parse("x = 4; x"));
        assertTrue(v instanceof Sequence);
        // The assignment gives x its type while parsing, so the later read is a ReadVar typed
        // Integer.
        assertEquals(Integer.class, ((ReadVar) v.getChildren()[1]).getData().getVarType());
    }

    @Test
    public void lambdas() {
        assertEquals(5, cli.start("inc = { n -> n + 1 }\ninc 4"));
        assertEquals(13, cli.start("f = { a, b -> { c = a * b; c + 1 } }\nf 3 4"));
        // inc, defined by the earlier start, is still in memory.
        assertEquals(7, cli.start("inc 6"));
        try {
            cli.start("g = { n -> nosuch n }\ng 1");
            fail();
        } catch (Error err) {
            // An unknown word inside a lambda body throws an Error rather than returning null.
            assertTrue(err.getMessage(), err.getMessage().contains("can't parse lambda body"));
        }
    }

    @Test
    public void constants() {
        assertEquals("a b", cli.start("'a b'"));
        assertEquals("a\tb", cli.start("\"a\\tb\""));
        assertEquals(true, cli.start("true"));
        assertEquals(false, cli.start("false"));
        assertNull(cli.start("null"));
        assertEquals(2.5, cli.start("2.5"));
        // An integer literal too big for int becomes a Long.
        assertEquals(12345678901L, cli.start("12345678901"));
    }

    @Test
    public void implicitCasts() {
        assertEquals(5, cli.start("add '2' 3"));
        // 2.7 narrows to 2 when cast to int, so the sum is 3.
        assertEquals(3, cli.start("add 2.7 1"));
        assertEquals("truetrue", cli.start("twice true"));
        // a boolean can't become an int: no overload of add parses
        assertNull(cli.start("add true 1"));
        // The null constant needs no cast to a reference type, so implicit returns the value
        // itself. To int it can't be cast, so implicit returns null.
        assertSame(ConstValue.class, TypeCastValue.implicit(new ConstValue(null, Void.class), String.class).getClass());
        assertNull(TypeCastValue.implicit(new ConstValue(null, Void.class), int.class));
    }
}
