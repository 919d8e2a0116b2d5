/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser.lex;

import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.TokenParser;

/**
 * Ключевые слова: побеждает самое длинное в этом месте
 */
public class KeywordsParser implements TokenParser {
    protected final boolean ignoreCase;
    protected final String[] keywords;

    public KeywordsParser(boolean ignoreCase, String... keywords) {
        if (keywords == null) throw new IllegalArgumentException("keywords==null");
        this.ignoreCase = ignoreCase;
        this.keywords = keywords;
    }

    public Token parse(String source, int offset) {
        int best = 0;
        for (String k : keywords) {
            if (k.length() > best && source.regionMatches(ignoreCase, offset, k, 0, k.length())) best = k.length();
        }
        return best == 0 ? null : new Token("Keyword", source, offset, best);
    }
}
