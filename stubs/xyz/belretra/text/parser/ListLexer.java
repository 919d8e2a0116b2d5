/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Лексер: в каждом месте текста парсеры пробуются по порядку, первый совпавший побеждает
 */
public class ListLexer {
    protected final List<TokenParser> parsers = new ArrayList<TokenParser>();

    public List<TokenParser> getParsers() {
        return parsers;
    }

    public List<Token> parse(String source) {
        if (source == null) throw new IllegalArgumentException("source==null");
        List<Token> tokens = new ArrayList<Token>();
        int offset = 0;
        while (offset < source.length()) {
            Token t = null;
            for (TokenParser p : parsers) {
                t = p.parse(source, offset);
                if (t != null && t.getLength() > 0) break;
                t = null;
            }
            if (t == null) throw new IllegalArgumentException("no token at offset " + offset);
            tokens.add(t);
            offset += t.getLength();
        }
        return tokens;
    }
}
