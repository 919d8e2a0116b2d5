/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Любой один символ
 */
public class AnyCharParser implements TokenParser {
    public Token parse(String source, int offset) {
        return new Token("AnyChar", source, offset, 1);
    }
}
