/*
 * Stand-in for the maker's text library: only the members this project calls.
 */
package xyz.belretra.text;

/**
 * Перевод строки
 */
public enum EndLine {
    Default;

    /**
     * @return системный перевод строки
     */
    public String get() {
        return System.lineSeparator();
    }
}
