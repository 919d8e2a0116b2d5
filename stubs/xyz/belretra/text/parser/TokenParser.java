/*
 * Stand-in for the maker's parser library: only the members this project calls.
 */
package xyz.belretra.text.parser;

/**
 * Разбор одной лексемы
 */
public interface TokenParser {
    /**
     * @param source текст
     * @param offset смещение
     * @return лексема или null, если в этом месте ее нет
     */
    Token parse(String source, int offset);
}
