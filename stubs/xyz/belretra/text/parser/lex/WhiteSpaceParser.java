/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Пробельный образ: один перевод строки ("\r\n", "\n\r", "\r", "\n") или ряд прочих пробелов
 */
public class WhiteSpaceParser implements TokenParser {
    public Token parse(String source, int offset) {
        char c = source.charAt(offset);
        if (c == '\r' || c == '\n') {
            boolean pair = offset + 1 < source.length() && source.charAt(offset + 1) == (c == '\r' ? '\n' : '\r');
            return new WhiteSpace(source, offset, pair ? 2 : 1);
        }
        int end = offset;
        while (end < source.length() && Character.isWhitespace(source.charAt(end))
                && source.charAt(end) != '\r' && source.charAt(end) != '\n') end++;
        return end == offset ? null : new WhiteSpace(source, offset, end - offset);
    }
}
