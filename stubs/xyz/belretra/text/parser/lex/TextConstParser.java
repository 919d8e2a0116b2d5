/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Текст в двойных или одинарных кавычках, с экранированием обратной косой чертой
 */
public class TextConstParser implements TokenParser {
    public static class TextConst extends Token {
        protected final String text;

        public TextConst(String source, int begin, int length, String text) {
            super("TextConst", source, begin, length);
            this.text = text;
        }

        /**
         * @return текст без кавычек и экранирования
         */
        public String getText() {
            return text;
        }
    }

    public Token parse(String source, int offset) {
        char quote = source.charAt(offset);
        if (quote != '"' && quote != '\'') return null;
        StringBuilder sb = new StringBuilder();
        for (int i = offset + 1; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == quote) return new TextConst(source, offset, i + 1 - offset, sb.toString());
            if (c == '\\' && i + 1 < source.length()) {
                c = source.charAt(++i);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    default: break;
                }
            }
            sb.append(c);
        }
        return null;
    }
}
