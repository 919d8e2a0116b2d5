/*
 * Wraps a JLine ConsoleReader as a Console used by InteractiveShell. It reads whole lines and
 * prints text with an immediate flush. It logs I/O errors instead of throwing them, and a failed
 * read returns null. The nested Color enum maps colour names to ANSI SGR escape sequences that can
 * be written into the output to set the foreground or background colour.
 */
package xyz.belretra.cli;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import jline.console.ConsoleReader;

/**
 * JLine console wrapper.
 *
 * Для получения цветного вывода требуется использовать специальные escape коды.
 * Подобные коды будут вставлены в выходную строку.
 * Это позволит изменить цвет или задний фон символам.
 *
 * Настройки цвета действуют до следующей настройки или до сброса.
 *
 * Термины:
 *  - **foreground** - цвет печатаемого текста
 *  - **background** - цвет заднего плана
 *
 * Возможные значения:
 *  - Black (Чёрный)
 *  - Red (Красный)
 *  - Green (Зелёный)
 *  - Yellow (Жёлтый)
 *  - Blue (Синий)
 *  - Magenta (Пурпурный)
 *  - Cyan (Азурный)
 *  - White (Белый)
 *  - LightBlack : Яркий (жирный) черный (он же - серый)
 *  - LightRed : Яркий (жирный) красный
 *  - LightGreen : Яркий (жирный) зелёный
 *  - LightYellow : Яркий (жирный) жёлтый
 *  - LightBlue : Яркий (жирный) синий
 *  - LightMagenta : Яркий (жирный) пурпурный
 *  - LightCyan : Яркий (жирный) азурный
 *  - LightWhite : Яркий (жирный) белы
 *
 *
 */
public class JLineConsole implements Console {
    private static final Logger logger = Logger.getLogger(JLineConsole.class.getName());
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
     *
     * @throws IOException ошибка ввода вывода
     */
    public JLineConsole() throws IOException {
        // If the reader cannot be created, the IOException propagates. InteractiveShell.getConsole
        // catches it and falls back to BaseConsole.
        reader = new ConsoleReader();
    }

    /**
     * Чтение строки с консоли
     *
     * @return строка или null
     */
    public String readLine() {
        try {
            // A null from the reader and an IOException both come back as null.
            // InteractiveShell.start treats either one as the end of the session.
            return reader.readLine();
        } catch (IOException ex) {
            Logger.getLogger(JLineConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Вывод текста на консоль
     *
     * @param text текст
     */
    public void print(String text) {
        // Null text is ignored, so callers need no null check.
        if (text == null) {
            return;
        }

        try {
            reader.print(text);
            // Flushing after each print makes a prompt appear before readLine blocks.
            reader.flush();
        } catch (IOException ex) {
            Logger.getLogger(JLineConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Вывод новой строки
     */
    public void println() {
        try {
            // Flushed at once, like print, so a line break shows before any later blocking read.
            reader.println();
            reader.flush();
        } catch (IOException ex) {
            Logger.getLogger(JLineConsole.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    protected ConsoleReader reader;

    /**
     * Возвращает поток для чтения из консоли
     *
     * @return поток чтения консоли
     */
    public ConsoleReader getConsoleReader() {
        // Returns the same reader that readLine, print and println use, so any changes made
        // through it affect this console.
        return reader;
    }

    protected PrintWriter writer;

    protected final Lock lock = new ReentrantLock();

    /**
     * Each colour has a foreground and a background escape. Writing one into the output changes
     * the colour of the text after it, until another code is written.
     */
    public static enum Color {
        Black, Red, Green, Yellow, Blue, Magenta, Cyan, White,
        LightBlack, LightRed, LightGreen, LightYellow, LightBlue, LightMagenta, LightCyan, LightWhite, Default;

        public String getBackgroudEscape() {
            // Standard colours use SGR codes 40–47, and the light variants use 100–107. For
            // example, Red gives ESC[41m and LightRed gives ESC[101m.
            switch (this) {
                case Black:
                    return "\u001B[40m";
                case Red:
                    return "\u001B[41m";
                case Green:
                    return "\u001B[42m";
                case Yellow:
                    return "\u001B[43m";
                case Blue:
                    return "\u001B[44m";
                case Magenta:
                    return "\u001B[45m";
                case Cyan:
                    return "\u001B[46m";
                case White:
                    return "\u001B[47m";
                case LightBlack:
                    return "\u001B[100m";
                case LightRed:
                    return "\u001B[101m";
                case LightGreen:
                    return "\u001B[102m";
                case LightYellow:
                    return "\u001B[103m";
                case LightBlue:
                    return "\u001B[104m";
                case LightMagenta:
                    return "\u001B[105m";
                case LightCyan:
                    return "\u001B[106m";
                case LightWhite:
                    return "\u001B[107m";
                // Default, and the fallback branch, give code 49, which restores the terminal's
                // own background.
                case Default:
                    return "\u001B[49m";
                default:
                    return "\u001B[49m";
            }
        }

        public String getForegroudEscape() {
            // Foreground codes follow the same pattern: 30–37 for standard and 90–97 for light.
            // For example, LightRed gives ESC[91m.
            switch (this) {
                case Black:
                    return "\u001B[30m";
                case Red:
                    return "\u001B[31m";
                case Green:
                    return "\u001B[32m";
                case Yellow:
                    return "\u001B[33m";
                case Blue:
                    return "\u001B[34m";
                case Magenta:
                    return "\u001B[35m";
                case Cyan:
                    return "\u001B[36m";
                case White:
                    return "\u001B[37m";
                case LightBlack:
                    return "\u001B[90m";
                case LightRed:
                    return "\u001B[91m";
                case LightGreen:
                    return "\u001B[92m";
                case LightYellow:
                    return "\u001B[93m";
                case LightBlue:
                    return "\u001B[94m";
                case LightMagenta:
                    return "\u001B[95m";
                case LightCyan:
                    return "\u001B[96m";
                case LightWhite:
                    return "\u001B[97m";
                // Default falls into this branch and gets code 39, which restores the terminal's
                // own text colour.
                default:
                    return "\u001B[39m";
            }
        }
    }

    public static final String escape = "\033[";

    public static final String resetAttrEscape = escape+"0m";
}
