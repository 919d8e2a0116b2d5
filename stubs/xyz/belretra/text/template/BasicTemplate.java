/*
 * Stand-in for the maker's template library: only the members this project calls.
 */
package xyz.belretra.text.template;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xyz.belretra.text.Text;

/**
 * Шаблон с подстановками ${path} и ${path:width}
 */
public class BasicTemplate {
    private static final Pattern placeholder = Pattern.compile("\\$\\{([^}:]+)(?::(\\d+))?\\}");

    public static EasyTemplate template(String template) {
        if (template == null) throw new IllegalArgumentException("template==null");
        return new EasyTemplate(template);
    }

    public static class EasyTemplate {
        protected final String template;
        protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
        protected boolean align = false;

        public EasyTemplate(String template) {
            this.template = template;
        }

        public EasyTemplate bind(String name, Object value) {
            if (name == null) throw new IllegalArgumentException("name==null");
            values.put(name, value);
            return this;
        }

        /**
         * Строки вставленного текста после первой выравниваются по колонке подстановки
         *
         * @return шаблон
         */
        public EasyTemplate align() {
            align = true;
            return this;
        }

        public String eval() {
            StringBuilder sb = new StringBuilder();
            Matcher m = placeholder.matcher(template);
            int last = 0;
            while (m.find()) {
                sb.append(template, last, m.start());
                String text = lookup(m.group(1));
                if (m.group(2) != null) text = wrap(text, Integer.parseInt(m.group(2)));
                if (align) {
                    int column = sb.length() - (sb.lastIndexOf("\n") + 1);
                    text = text.replace("\n", "\n" + Text.repeat(" ", column));
                }
                sb.append(text);
                last = m.end();
            }
            return sb.append(template.substring(last)).toString();
        }

        protected String lookup(String path) {
            String[] keys = path.split("\\.");
            Object v = values.get(keys[0]);
            for (int i = 1; i < keys.length && v instanceof Map; i++) {
                v = ((Map) v).get(keys[i]);
            }
            return v == null ? "" : v.toString();
        }

        /**
         * Перенос по словам в строки не длиннее width; длинное слово не разрывается
         */
        protected static String wrap(String text, int width) {
            StringBuilder sb = new StringBuilder();
            String[] lines = Text.splitNewLines(text);
            for (int li = 0; li < lines.length; li++) {
                if (li > 0) sb.append('\n');
                int len = 0;
                for (String word : lines[li].trim().split("\\s+")) {
                    if (len > 0 && len + 1 + word.length() > width) {
                        sb.append('\n');
                        len = 0;
                    } else if (len > 0) {
                        sb.append(' ');
                        len++;
                    }
                    sb.append(word);
                    len += word.length();
                }
            }
            return sb.toString();
        }
    }
}
