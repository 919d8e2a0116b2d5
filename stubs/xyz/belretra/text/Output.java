/*
 * Stand-in for the maker's text library: only the members this project calls.
 */
package xyz.belretra.text;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Вывод текста, который можно перенаправить
 */
public class Output extends PrintWriter {
    public Output(OutputStream out) {
        super(out);
    }

    public Output(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    public Output(Writer out) {
        super(out);
    }

    public Output(Writer out, boolean autoFlush) {
        super(out, autoFlush);
    }

    /**
     * Направляет весь дальнейший вывод в указанный поток
     *
     * @param writer поток
     */
    public void reset(Writer writer) {
        if (writer == null) throw new IllegalArgumentException("writer==null");
        synchronized (lock) {
            flush();
            out = writer;
        }
    }
}
