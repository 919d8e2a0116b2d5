/*
 * Stand-in for the maker's text library: only the members this project calls.
 */
package xyz.belretra.text;

import java.io.IOException;
import java.io.Writer;

/**
 * Поток, который передает каждый перевод строки ("\n", "\r" или "\r\n") в writeEndLine(),
 * а прочие символы в writeChar()
 */
public class EndLineReWriter extends Writer {
    protected Writer writer;

    private boolean lastCR = false;

    public EndLineReWriter(Writer writer) {
        this.writer = writer;
    }

    protected void writeEndLine() throws IOException {
        writer.write(EndLine.Default.get());
    }

    protected void writeChar(char c) throws IOException {
        writer.write(c);
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            for (int i = off; i < off + len; i++) {
                char c = cbuf[i];
                if (c == '\n' && lastCR) {
                    lastCR = false;
                    continue;
                }
                lastCR = c == '\r';
                if (c == '\n' || c == '\r') {
                    writeEndLine();
                } else {
                    writeChar(c);
                }
            }
        }
    }

    @Override
    public void flush() throws IOException {
        if (writer != null) writer.flush();
    }

    @Override
    public void close() throws IOException {
        if (writer != null) writer.close();
    }
}
