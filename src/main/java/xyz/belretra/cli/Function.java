package xyz.belretra.cli;

/**
 * Функция: типы параметров, тип результата и вызов
 */
public interface Function {
    Class[] getParameters();

    Class getReturn();

    /**
     * Вызов функции
     *
     * @param args значения аргументов
     * @return результат
     * @throws Exception ошибка функции
     */
    Object call(Object... args) throws Exception;
}
