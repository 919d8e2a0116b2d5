/*
 * Holds a lambda as argument names plus the raw tokens of its body, with the parser that read it;
 * LambdaCall parses the body anew with a copy of that parser on each call.
 */
package xyz.belretra.cli;

import java.util.ArrayList;
import java.util.List;

import xyz.belretra.text.Text;
import xyz.belretra.text.parser.Token;

/**
 * Лямбда: имена аргументов и неразобранные лексемы тела
 */
public class Lambda {
    /**
     * Both lists are stored as passed in.
     */
    public final List<String> args;
    public final List<Token> body;

    /**
     * Парсер, который построил лямбду; тело разбирается его копией
     */
    protected final Parser parser;

    public Lambda(Parser parser, List<String> args, List<Token> body) {
        if (parser == null) throw new IllegalArgumentException("parser==null");
        if (args == null) throw new IllegalArgumentException("args==null");
        if (body == null) throw new IllegalArgumentException("body==null");
        this.parser = parser;
        this.args = args;
        this.body = body;
    }

    @Override
    public String toString() {
        // Token texts are trimmed and joined, e.g. arguments x and y with body x + y render as {
        // x, y -> x + y }.
        List<String> toks = new ArrayList<String>();
        for (Token t : body) toks.add(t.getMatchedText().trim());
        return "{ " + Text.join(args, ", ") + " -> " + Text.join(toks, " ") + " }";
    }
}
