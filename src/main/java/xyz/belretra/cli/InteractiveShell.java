/*
 * Runs a read-eval-print loop over a CommandLineMachine. Each loop reads a line from the console
 * and adds it to a buffer. It keeps asking for more input until the opening and closing brackets
 * balance, then lexes and parses the whole buffer, optionally dumps the parse tree, evaluates the
 * value and prints the result or the error message. The lexer, parser, console, exit test and
 * print test are created from defaults on first use and can be replaced through setters. One
 * reentrant lock guards all of this state, and start() allows only one running loop at a time.
 */
package xyz.belretra.cli;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.Func1;
import xyz.belretra.collection.Pointer;
import xyz.belretra.text.EndLine;
import xyz.belretra.text.EndLineReWriter;
import xyz.belretra.text.Text;
import xyz.belretra.text.parser.Token;

/**
 * Интерактивная консоль
 */
public class InteractiveShell {
    private static final Logger logger = Logger.getLogger(InteractiveShell.class.getName());
    private static final java.util.logging.Level logLevel = logger.getLevel();
    /**
     * The level is read once, when the class loads. A null level, meaning the logger inherits its
     * level, turns every flag on.
     */
    private static final boolean isLogSevere = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.WARNING.intValue();
    private static final boolean isLogInfo = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.INFO.intValue();
    private static final boolean isLogFine = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.FINE.intValue();
    private static final boolean isLogFiner = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.FINER.intValue();
    private static final boolean isLogFinest = logLevel == null ? true : logLevel.intValue() <= java.util.logging.Level.FINEST.intValue();

    private static void logFine(String message, Object... args) {
        logger.log(Level.FINE, message, args);
    }

    private static void logFiner(String message, Object... args) {
        logger.log(Level.FINER, message, args);
    }

    private static void logFinest(String message, Object... args) {
        logger.log(Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object... args) {
        logger.log(Level.INFO, message, args);
    }

    private static void logWarning(String message, Object... args) {
        logger.log(Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object... args) {
        logger.log(Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex) {
        logger.log(Level.SEVERE, null, ex);
    }

    /**
     * A null machine is rejected here, because the lazy getters later call createLexer and
     * createParser on it without checking.
     */
    public InteractiveShell(CommandLineMachine cli) {
        if (cli == null) {
            throw new IllegalArgumentException("cli==null");
        }
        // The lock must be reentrant because locked methods call other locked methods. For
        // example, getLexer calls getCli, getOpenCloseMap calls getParser, and start calls
        // isRunning and setRunning while already holding the lock.
        lock = new ReentrantLock();
        this.cli = cli;
    }

    protected final Lock lock;

    protected CommandLineMachine cli;

    /**
     * Возвращает коммандную машинуи
     *
     * @return машина
     */
    public CommandLineMachine getCli() {
        try {
            lock.lock();
            return cli;
        } finally {
            lock.unlock();
        }
    }

    /**
     * This predicate is given every raw input line. When it returns true, start() ends the loop.
     */
    protected Func1<Boolean, String> exit;

    /**
     * Возвращает функцию клоторая указывает на необходимость завершения интерактивной консоли
     *
     * @return фукнция
     */
    public Func1<Boolean, String> getExit() {
        try {
            lock.lock();
            if (exit != null) {
                return exit;
            }

            // The default ends the session on end of input (a null line) or on the word exit in
            // any case, ignoring surrounding spaces. For example, "  EXIT " trims to "EXIT" and
            // returns true. Calling setExit(null) brings this default back on the next call.
            exit = new Func1<Boolean, String>() {
                public Boolean apply(String inputLine) {
                    if (inputLine == null) {
                        return true;
                    }
                    if (inputLine.trim().equalsIgnoreCase("exit")) {
                        return true;
                    }
                    return false;
                }
            };
            return exit;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Указывает функцию киторая указывает на необходимость завершения интерактивной консоли
     *
     * @param exit фукнция
     */
    public void setExit(Func1<Boolean, String> exit) {
        try {
            lock.lock();
            this.exit = exit;
        } finally {
            lock.unlock();
        }
    }

    protected Lexer lexer;

    /**
     * Возвращает лексический анализатор
     *
     * @return лексический анализатор
     */
    public Lexer getLexer() {
        try {
            lock.lock();
            if (lexer != null) {
                return lexer;
            }
            // The lexer is built once from the machine and cached. After setLexer(null), the next
            // call builds a new one.
            lexer = getCli().createLexer();
            return lexer;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Указывает лексический анализатор
     *
     * @param lexer лексический анализатор
     */
    public void setLexer(Lexer lexer) {
        try {
            lock.lock();
            this.lexer = lexer;
        } finally {
            lock.unlock();
        }
    }

    protected Parser parser;

    /**
     * Возвращает парсер
     *
     * @return пасер
     */
    public Parser getParser() {
        try {
            lock.lock();
            if (parser != null) {
                return parser;
            }
            // This reads the cli field directly instead of calling getCli(). The result is the
            // same, since the lock is already held.
            parser = cli.createParser();
            return parser;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Указывает парсер
     *
     * @param parser парсер
     */
    public void setParser(Parser parser) {
        try {
            lock.lock();
            this.parser = parser;
            // Both bracket maps are derived from the parser's brackets, so they are dropped here
            // and rebuilt from the new parser on next use.
            openCloseMap = null;
            closeOpenMap = null;
        } finally {
            lock.unlock();
        }
    }

    protected Map<String, String> openCloseMap = null;

    /**
     * This is a copy of the parser's brackets, mapping each opener to its closer. start() uses its
     * key set to recognise opening tokens and pushes the mapped closer onto its stack.
     */
    protected Map<String, String> getOpenCloseMap() {
        try {
            lock.lock();
            if (openCloseMap != null) {
                return openCloseMap;
            }

            openCloseMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> en : getParser().getBrackets().entrySet()) {
                openCloseMap.put(en.getKey(), en.getValue());
            }

            return openCloseMap;
        } finally {
            lock.unlock();
        }
    }

    protected Map<String, String> closeOpenMap = null;

    protected Map<String, String> getCloseOpenMap() {
        try {
            lock.lock();
            if (closeOpenMap != null) {
                return closeOpenMap;
            }

            closeOpenMap = new LinkedHashMap<>();
            for (Map.Entry<String, String> en : getParser().getBrackets().entrySet()) {
                // The map is inverted to closer to opener. If two openers share one closer, the
                // entry put later overwrites the earlier one.
                closeOpenMap.put(en.getValue(), en.getKey());
            }

            return closeOpenMap;
        } finally {
            lock.unlock();
        }
    }

    protected Func1<Boolean, Object> printResult;

    /**
     * Возвращает признак необходимости вывода результата выполнения команд
     *
     * @return признак необходимости вывода результата выполнения команд
     */
    public Func1<Boolean, Object> getPrintResult() {
        try {
            lock.lock();
            if (printResult == null) {
                // By default every result is printed. start() still skips null results before this
                // predicate is asked.
                printResult = new Func1<Boolean, Object>() {
                    public Boolean apply(Object arg) {
                        return true;
                    }
                };
            }
            return printResult;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Указывает функцию признака вывода результата выполнения команд
     *
     * @param printResult признак необходимости вывода
     */
    public void setPrintResult(Func1<Boolean, Object> printResult) {
        try {
            lock.lock();
            this.printResult = printResult;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Set by start() on entry and cleared in its finally block. A second start() call is refused
     * while this is true.
     */
    protected boolean running = false;

    /**
     * Данный метод возвращает состояние работы интерактивной консоли
     *
     * @return признак состояния работы: true - запущена, иначе не запущена
     */
    public boolean isRunning() {
        try {
            lock.lock();
            return running;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Изменяет состояние работы интерактивной консоли
     *
     * @param running true - запущена, иначе не запущена
     */
    protected void setRunning(boolean running) {
        try {
            lock.lock();
            this.running = running;
        } finally {
            lock.unlock();
        }
    }

    protected Console console;

    /**
     * Возвращает реализацию консоли для чтения / записи
     *
     * @return интерфейс консоли
     */
    public Console getConsole() {
        try {
            lock.lock();
            if (console != null) {
                return console;
            }

            // JLine is used only when the JVM has a terminal attached. If there is no terminal
            // (for example, piped input), or if JLineConsole throws IOException while being built,
            // BaseConsole is used instead. The choice is cached for the life of the shell.
            if (System.console() != null) {
                try {
                    console = new JLineConsole();
                } catch (IOException ex) {
                    console = new BaseConsole();
                }
            } else {
                console = new BaseConsole();
            }
            return console;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Приглашение для ввода команды
     *
     * @return текст приглашения
     */
    protected String getPromptInput() {
        // Every prompt is exactly ten characters wide ("   input> ", "continue> ", "  result> "
        // and so on), so prefixed output lines up in one column.
        return "   input> ";
    }

    /**
     * Приглашение для продолжения ввода
     *
     * @return текст приглашения
     */
    protected String getPromptContinue() {
        return "continue> ";
    }

    /**
     * Приглашение для вывода результата
     *
     * @return текст приглашения
     */
    protected String getPromptResult() {
        return "  result> ";
    }

    /**
     * Приглашение для вывода ошибок
     *
     * @return текст приглашения
     */
    protected String getPromptError() {
        return "   error> ";
    }

    /**
     * Приглашение для вывода пользовательского текста
     *
     * @return текст приглашения
     */
    protected String getPromptOutput() {
        return "  output> ";
    }

    /**
     * Приглашение для вывода дерева разбора
     *
     * @return текст приглашения
     */
    protected String getPromptDumpTree() {
        return "dumptree> ";
    }

    private Writer output;

    /**
     * Возвращает консоль вывода текста
     *
     * @return консоль вывода текста
     */
    public Writer getOutputWriter() {
        try {
            lock.lock();
            if (output != null) {
                return output;
            }
            // This writer is created once and shared. Each line written to it starts with the
            // output prompt.
            output = createConsoleWriter(getPromptOutput());
            return output;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Holds the last fragment printed by output(). Because output() never ends with a newline, a
     * non-empty value here means the cursor is still on a line with text.
     */
    private String lastOutputLine;

    private String readInputLine(String prompt) {
        Console con;
        try {
            lock.lock();

            // When the previous output left text on the current line, a newline is printed first,
            // so the prompt starts at the beginning of a line.
            if (lastOutputLine != null && lastOutputLine.length() > 0) {
                getConsole().println();
                lastOutputLine = null;
            }

            if (prompt != null) {
                getConsole().print(prompt);
            }

            con = getConsole();
        } finally {
            lock.unlock();
        }
        // The lock is released before the blocking read, so other threads are not held up while
        // the shell waits for input.
        return con.readLine();
    }

    /**
     * All shell output passes through here, including the text from writers made by
     * createConsoleWriter.
     */
    private void output(String text) {
        try {
            lock.lock();

            if (text == null) {
                return;
            }

            String[] lines = Text.splitNewLines(text);
            int linei = -1;
            for (String line : lines) {
                linei++;
                // A line break is printed only between lines, never after the last one. For
                // example, "x\ny" prints x, a newline, then y, and leaves lastOutputLine as "y" so
                // the next prompt adds the newline.
                if (linei > 0) {
                    getConsole().println();
                }
                getConsole().print(line);
                lastOutputLine = line;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Данный метод создает консоли вывода для пользовательского вывода
     * @param indent префикс который вывадится при начале новой строки
     * @return поток
     */
    public Writer createConsoleWriter(final String indent) {
        // The base writer sends every chunk straight to output(). flush and close do nothing,
        // since the console calls already flush.
        Writer w = new Writer() {
            public void write(char[] cbuf, int off, int len) throws IOException {
                output(new String(cbuf, off, len));
            }

            public void flush() throws IOException {
            }

            public void close() throws IOException {
            }
        };

        // With a null or empty indent, the plain writer is returned and lines get no prefix.
        if (indent != null && indent.length() >= 1) {
            EndLineReWriter rewr = new EndLineReWriter(w) {
                // True once the indent has been written for the current line. writeEndLine resets
                // it.
                protected boolean indentWrited = false;

                // When checkWrited is false, the indent is written again unconditionally. All
                // calls here pass true, so each line gets at most one indent.
                protected void writeIndent(boolean checkWrited) throws IOException {
                    if (checkWrited && indentWrited) {
                        return;
                    }
                    writer.append(indent);
                    indentWrited = true;
                }

                @Override
                protected void writeChar(char c) throws IOException {
                    writeIndent(true);
                    super.writeChar(c);
                }

                @Override
                public Writer append(char c) throws IOException {
                    writeIndent(true);
                    return super.append(c);
                }

                @Override
                public Writer append(CharSequence csq, int start, int end) throws IOException {
                    // An empty write writes no indent, so a zero-length append cannot leave a bare
                    // prefix on its own line.
                    if (end - start > 0) {
                        writeIndent(true);
                    }
                    return super.append(csq, start, end);
                }

                @Override
                public Writer append(CharSequence csq) throws IOException {
                    if (csq.length() > 0) {
                        writeIndent(true);
                    }
                    return super.append(csq);
                }

                @Override
                public void write(String str, int off, int len) throws IOException {
                    if (len > 0) {
                        writeIndent(true);
                    }
                    super.write(str, off, len);
                }

                @Override
                public void write(String str) throws IOException {
                    if (str.length() > 0) {
                        writeIndent(true);
                    }
                    super.write(str);
                }

                @Override
                public void write(char[] cbuf) throws IOException {
                    if (cbuf.length > 0) {
                        writeIndent(true);
                    }
                    super.write(cbuf);
                }

                @Override
                public void write(int c) throws IOException {
                    writeIndent(true);
                    super.write(c);
                }

                // This writes the line ending from EndLine.Default and clears the flag, so the
                // next non-empty write starts a new line with the indent.
                protected void writeEndLine() throws IOException {
                    writer.append(EndLine.Default.get());
                    indentWrited = false;
                }
            };

            return rewr;
        }

        return w;
    }

    /**
     * Запуск интерактивной консоли.
     * <p/>
     * <p>Интерактивная консоль не будет запущета если она уже запущена</p>
     * <p>Интерактивная консоль продолжает свою работу до тех пор пока пользователь не введет
     * команду или слово завершения. </p>
     */
    public void start() {
        boolean started = false;
        try {
            try {
                // The check and the set happen under one lock, so two threads cannot both pass the
                // running test.
                lock.lock();
                if (isRunning()) {
                    throw new IllegalStateException("start() already called and not stopped");
                }
                setRunning(true);
                started = true;
            } finally {
                lock.unlock();
            }

            // Holds every line entered since the last complete command, so input spread over
            // several lines is parsed as one text.
            final StringBuilder buff = new StringBuilder();

            String prompt = getPromptInput();

            for (; ; ) {
                String line = readInputLine(prompt);

                // Returning here still runs the outer finally block, which clears the running
                // flag.
                if (line == null) return;
                if (getExit().apply(line)) return;

                line = line.trim();
                // Blank lines are skipped without touching the buffer or the prompt. While the
                // shell is waiting for a closing bracket, the continue prompt stays.
                if (line.length() == 0) continue;

                // The line ending is added back after trimming, so lines in the buffer stay
                // separate tokens once lexed.
                buff.append(line).append(EndLine.Default.get());

                // The whole buffer is lexed again on every line, not just the new line. Bracket
                // counting therefore always sees the full command.
                Pointer<Token> toks = getLexer().parse(buff.toString());

                // проверка баланса скобок, при незакрытых скобках ввод продолжается
                Stack<String> waitCloseBR = new Stack<>();
                // Opening tokens push their expected closer onto the stack and raise the balance.
                // A matching closer lowers the balance. For example, "(a" gives balance 1, so the
                // continue prompt appears. Adding "b)" makes the buffer "(a\nb)\n", the balance
                // drops to 0, and the buffer is parsed.
                int bracketBalance = 0;

                boolean succBracket = true;

                for (Token tok : toks.getList()) {
                    String txt = tok.getMatchedText();

                    // Membership is tested against the opener set, so only the exact bracket texts
                    // defined by the parser are counted.
                    if (Text.in(txt, getOpenCloseMap().keySet())) {
                        waitCloseBR.add(getOpenCloseMap().get(txt));
                        bracketBalance++;
                        continue;
                    }

                    if (Text.in(txt, getCloseOpenMap().keySet())) {
                        // A closer with nothing open stops the scan. For ")" alone the balance
                        // stays 0, so the text goes on to the parser.
                        if (waitCloseBR.isEmpty()) {
                            succBracket = false;
                            break;
                        }

                        String wait = waitCloseBR.pop();
                        // A closer that differs from the one expected stops the scan, and the
                        // text goes on to the parser, since no later line can balance it. For
                        // "(}", the "(" pushes ")"; "}" does not match and stops the scan.
                        if (txt.equals(wait)) {
                            bracketBalance--;
                            succBracket = true;
                        } else {
                            succBracket = false;
                            break;
                        }
                    }
                }

                // With brackets still open, the buffer is kept and the next line is read under the
                // continue prompt.
                if (succBracket && bracketBalance > 0) {
                    prompt = getPromptContinue();
                    continue;
                }

                Value v = getParser().parse(toks);

                // The prompt and buffer are reset before the null check, so a failed parse also
                // starts a fresh command.
                prompt = getPromptInput();
                buff.setLength(0);

                // A null value from the parser is reported as an error line, and the loop goes on.
                if (v == null) {
                    output(getPromptError() + "can't parse");
                    continue;
                }

                // When the machine asks for a dump, the parse tree is written to a string using
                // the parser's memory, then printed with the dumptree prefix.
                if (cli != null && cli.isDump()) {
                    StringWriter sw = new StringWriter();
                    SourceDump sdump = new SourceDump();
                    sdump.setMemory(getParser().getMemory());
                    sdump.output(sw);
                    sdump.dump(v);
                    output(Text.indent(sw.toString(), getPromptDumpTree()));
                }

                Object res = null;

                // Any Throwable from evaluation is caught, and its message is printed with the
                // error prefix. One failing command does not end the session.
                try {
                    res = v.eval();
                } catch (Throwable err) {
                    output(Text.indent(err.getMessage(), getPromptError()));
                    continue;
                }

                // Results are printed with their toString(), under the result prompt, only when
                // non-null and accepted by the print predicate.
                if (res != null && getPrintResult().apply(res)) {
                    output(Text.indent(res.toString(), getPromptResult()));
                }
            }
        } finally {
            // This runs on every exit from start(), whether by a null line, an exit word or an
            // exception from lexing or parsing. A refused second call leaves the running flag of
            // the live loop alone.
            if (started) setRunning(false);
        }
    }

}
