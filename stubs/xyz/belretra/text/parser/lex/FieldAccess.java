/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;

/**
 * Идентификатор с частями через точку
 */
public class FieldAccess extends Token {
    public FieldAccess(String source, int begin, int length) {
        super("FieldAccess", source, begin, length);
    }

    @Override
    public String toString() {
        return getMatchedText();
    }
}
