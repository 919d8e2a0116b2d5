/*
 * Stand-in for the maker's text library: only the members this project calls.
 */
package xyz.belretra.text;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Функции над текстом
 */
public class Text {
    private static final Pattern newLine = Pattern.compile("\r\n|\r|\n");

    /**
     * Добавляет префикс перед каждой строкой текста
     *
     * @param text   текст
     * @param prefix префикс
     * @return текст с отступом, для null - пустая строка
     */
    public static String indent(String text, String prefix) {
        if (text == null) return "";
        if (prefix == null) throw new IllegalArgumentException("prefix==null");
        StringBuilder sb = new StringBuilder();
        Matcher m = newLine.matcher(text);
        int last = 0;
        while (m.find()) {
            sb.append(prefix).append(text, last, m.end());
            last = m.end();
        }
        // после последнего перевода строки префикс не ставится
        if (last < text.length() || last == 0) sb.append(prefix).append(text.substring(last));
        return sb.toString();
    }

    /**
     * Убирает префикс в начале текста
     *
     * @param text   текст
     * @param prefix префикс
     * @return текст без префикса
     */
    public static String trimStart(String text, String prefix) {
        if (text == null || prefix == null || !text.startsWith(prefix)) return text;
        return text.substring(prefix.length());
    }

    public static String repeat(String s, int count) {
        if (s == null) throw new IllegalArgumentException("s==null");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(s);
        return sb.toString();
    }

    /**
     * Текст в двойных кавычках с экранированием
     *
     * @param s текст
     * @return константа
     */
    public static String encodeStringConstant(String s) {
        if (s == null) throw new IllegalArgumentException("s==null");
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Разбивает текст на строки; n переводов строки дают n+1 строку
     *
     * @param s текст
     * @return строки
     */
    public static String[] splitNewLines(String s) {
        if (s == null) throw new IllegalArgumentException("s==null");
        return newLine.split(s, -1);
    }

    public static boolean in(String s, Collection<String> strings) {
        if (strings == null) throw new IllegalArgumentException("strings==null");
        return strings.contains(s);
    }

    public static String join(Iterable<String> strings, String separator) {
        if (strings == null) throw new IllegalArgumentException("strings==null");
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            if (sb.length() > 0 && separator != null) sb.append(separator);
            sb.append(s);
        }
        return sb.toString();
    }
}
