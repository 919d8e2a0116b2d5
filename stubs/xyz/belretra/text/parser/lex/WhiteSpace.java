/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;

public class WhiteSpace extends Token {
    public WhiteSpace(String source, int begin, int length) {
        super("WhiteSpace", source, begin, length);
    }
}
