package xyz.belretra.cli;

/**
 * «Консоль» - ввод/вывод
 */
public interface Console {
    /**
     * Чтение строки
     * @return строка
     */
    String readLine();

    /**
     * Вывод текста
     * @param text текст
     */
    void print( String text );

    /**
     * Переход на новую строку
     */
    void println();
}
