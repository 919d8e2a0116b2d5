/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Число: цифры и необязательная дробная часть через точку
 */
public class NumberConstParser implements TokenParser {
    public static class NumberConst extends Token {
        public NumberConst(String source, int begin, int length) {
            super("NumberConst", source, begin, length);
        }

        /**
         * @return Integer, Long если не помещается, Double для дроби
         */
        public Number getNumber() {
            String text = getMatchedText();
            if (text.indexOf('.') >= 0) return Double.valueOf(text);
            long l = Long.parseLong(text);
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return (int) l;
            return l;
        }
    }

    public Token parse(String source, int offset) {
        int end = digits(source, offset);
        if (end == offset) return null;
        if (end < source.length() && source.charAt(end) == '.') {
            int frac = digits(source, end + 1);
            if (frac > end + 1) end = frac;
        }
        return new NumberConst(source, offset, end - offset);
    }

    private static int digits(String source, int offset) {
        while (offset < source.length() && Character.isDigit(source.charAt(offset))) offset++;
        return offset;
    }
}
