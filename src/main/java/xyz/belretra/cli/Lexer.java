/*
 * Turns input into lists of tokens in two ways. A command-line argument array becomes one token
 * per argument. Free text is run through a ListLexer built from a fixed, ordered set of token
 * parsers, then whitespace tokens are filtered according to two flags. Both parse methods can
 * print a numbered list of the tokens to an optional dump output, and both return the list wrapped
 * in a Pointer.
 */
package xyz.belretra.cli;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.Pointer;
import xyz.belretra.text.Output;
import xyz.belretra.text.parser.ListLexer;
import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.lex.AnyCharParser;
import xyz.belretra.text.parser.lex.FieldAccessParser;
import xyz.belretra.text.parser.lex.KeywordsParser;
import xyz.belretra.text.parser.lex.NumberConstParser;
import xyz.belretra.text.parser.lex.TextConstParser;
import xyz.belretra.text.parser.lex.WhiteSpace;
import xyz.belretra.text.parser.lex.WhiteSpaceParser;

/**
 * Лексер
 */
public class Lexer {
    private static final Logger logger = Logger.getLogger(Lexer.class.getName());
    /**
     * The level is captured once, when the class loads. A null level, meaning the logger inherits
     * its level, turns every flag on.
     */
    private static final java.util.logging.Level logLevel = logger.getLevel();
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
     * Конструктор
     */
    public Lexer() {
    }

    protected Output dumpOutput;

    /**
     * Данный метод выводит отладочный разбор исходного кода
     *
     * @param out    консоль вывода
     * @param tokens токены
     */
    protected void dump(Output out, List<Token> tokens) {
        // A null list or a null output makes this a silent no-op.
        if (tokens == null) {
            return;
        }

        if (out == null) {
            return;
        }

        int ti = -1;
        for (Token t : tokens) {
            ti++;
            // Lines are numbered from 1, out of the total count. For three tokens, the first line
            // reads "1/3: " followed by its matched text, and a null token prints "null".
            out.print((ti + 1) + "/" + tokens.size() + ": ");
            if (t == null) {
                out.println("null");
                continue;
            }

            out.println(t.getMatchedText());
        }
    }

    /**
     * Возвращает вывод для отладки лексического анализатора
     *
     * @return вывод для отладки лексического анализатора
     */
    public Output getDumpOutput() {
        return dumpOutput;
    }

    /**
     * Указывает вывод для отладки лексического анализатора
     *
     * @param dumpOutput вывод для отладки лексического анализатора
     */
    public void setDumpOutput(Output dumpOutput) {
        this.dumpOutput = dumpOutput;
    }

    /**
     * Разбор параметров ком.строки
     *
     * @param args параметры
     * @return токены
     */
    public Pointer<Token> parse(String[] args) {
        // A null array is rejected, but null elements inside it are allowed.
        if (args == null) {
            throw new IllegalArgumentException("args==null");
        }

        List<Token> ltokens = new ArrayList<Token>();

        for (String arg : args) {
            // Null arguments are skipped, so ["ls", null, "-a"] gives two tokens, and the dump
            // prints "1/2: ls" and "2/2: -a".
            if (arg == null) continue;
            // Every argument becomes a single token of type "arg" covering its whole string, from
            // 0 to its length. The argument is never split further.
            ltokens.add(new Token("arg", arg, 0, arg.length()));
        }

        if (dumpOutput != null) {
            dump(dumpOutput, ltokens);
        }

        return new Pointer<Token>(ltokens);
    }

    /**
     * Applied only by parse(String). When false, every whitespace token stays in the result.
     */
    private boolean skipWhitespace = true;

    /**
     * Указывает на необходимость убирать пробеллы и другие отступы пробельного образа
     *
     * @return true - отступы будут убраны
     */
    public boolean isSkipWhitespace() {
        return skipWhitespace;
    }

    /**
     * Указывает на необходимость убират пробеллы и другие отступы пробельного образа
     *
     * @param skipWhitespace true - отступы будут убраны
     */
    public void setSkipWhitespace(boolean skipWhitespace) {
        this.skipWhitespace = skipWhitespace;
    }

    /**
     * Read only when skipWhitespace is true. It then decides whether tokens that are exactly a
     * line break survive the filter.
     */
    private boolean keepNewLine = true;

    /**
     * Указывает на необходимость сохранения переходов на новую строку.
     * <p/>
     * <p>Этот признак участвует в случае, если skipWhitespace=true</p>
     *
     * @return true - требуется сохранение переходов
     */
    public boolean isKeepNewLine() {
        return keepNewLine;
    }

    /**
     * Указывает на необходимость сохранения переходов на новую строку.
     * <p/>
     * <p>Этот признак участвует в случае, если skipWhitespace=true</p>
     *
     * @param keepNewLine перход строки
     */
    public void setKeepNewLine(boolean keepNewLine) {
        this.keepNewLine = keepNewLine;
    }

    /**
     * Multi-character operators such as "<=", "->" and "--" are listed next to their
     * single-character parts, along with the words true, false and null.
     */
    private static String[] specChars = new String[]{
            "{", "}", "[", "]", "(", ")", "!", "+", "-", "*", "/", ".", ";", ",", "@", "#", "$", "'", "\"", "%", ":", "\\", "|", "^", "&",
            "=", "_", "<", ">",
            "<=", ">=", "<>", "!=", "==", "=>", "=<",
            "->", "`", "~", "--",
            "true", "false", "null"
    };

    /**
     * Разбор строки
     *
     * @param source строка
     * @return токены
     */
    public Pointer<Token> parse(String source) {
        if (source == null) {
            throw new IllegalArgumentException("source==null");
        }

        // A new ListLexer is built on every call, so no state is carried between parses.
        // InteractiveShell relies on this when it lexes its whole buffer again after each line.
        ListLexer llex = new ListLexer();

        // пробельный образ
        llex.getParsers().add(new WhiteSpaceParser());

        // текст в кавычках
        llex.getParsers().add(new TextConstParser());

        llex.getParsers().add(new FieldAccessParser());

        // числовые константы
        llex.getParsers().add(new NumberConstParser());

        // ключивые или специальные слова
        llex.getParsers().add(new KeywordsParser(false, specChars));

        // произвольные слова
        // The parsers are added in a fixed order: whitespace, quoted text, field access, numbers,
        // keywords, and finally the catch-all AnyCharParser.
        llex.getParsers().add(new AnyCharParser());

        List<Token> ltoks = llex.parse(source);

        if (isSkipWhitespace()) {
            // The loop runs over an array snapshot, so removing tokens from ltoks inside it does
            // not disturb the iteration.
            for (Object t : ltoks.toArray()) {
                if (t instanceof WhiteSpace) {
                    WhiteSpace wst = (WhiteSpace) t;
                    String mt = wst.getMatchedText();
                    // Only a token whose whole text is "\n", "\r", "\n\r" or "\r\n" counts as a
                    // line break. A token like " \n" or "\n\n" is plain whitespace and is removed.
                    boolean isNewLine = mt.equals("\n") | mt.equals("\r") | mt.equals("\n\r") | mt.equals("\r\n");

                    // With keepNewLine false, all whitespace is removed. Otherwise only whitespace
                    // that is not a line break is removed.
                    if (!keepNewLine) {
                        ltoks.remove(t);
                    } else if (!isNewLine) {
                        ltoks.remove(t);
                    }
                }
            }
        }

        if (dumpOutput != null) {
            dump(dumpOutput, ltoks);
        }

        // The filtered list is dumped first when a dump output is set, then wrapped for the
        // caller.
        return new Pointer<Token>(ltoks);
    }
}
