/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser;

/**
 * Лексема: вид и участок исходного текста
 */
public class Token {
    protected final String id;
    protected final String source;
    protected final int begin;
    protected final int length;

    public Token(String id, String source, int begin, int length) {
        if (source == null) throw new IllegalArgumentException("source==null");
        this.id = id;
        this.source = source;
        this.begin = begin;
        this.length = length;
    }

    public String getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public String getMatchedText() {
        return source.substring(begin, begin + length);
    }
}
