/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Идентификатор (буква или _ в начале) и части .идентификатор
 */
public class FieldAccessParser implements TokenParser {
    public Token parse(String source, int offset) {
        int end = identifier(source, offset);
        if (end == offset) return null;
        while (end < source.length() && source.charAt(end) == '.') {
            int next = identifier(source, end + 1);
            if (next == end + 1) break;
            end = next;
        }
        return new FieldAccess(source, offset, end - offset);
    }

    private static int identifier(String source, int offset) {
        if (offset >= source.length()) return offset;
        char c = source.charAt(offset);
        if (!Character.isLetter(c) && c != '_') return offset;
        int end = offset + 1;
        while (end < source.length() && (Character.isLetterOrDigit(source.charAt(end)) || source.charAt(end) == '_')) end++;
        return end;
    }
}
