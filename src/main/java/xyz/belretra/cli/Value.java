package xyz.belretra.cli;

/**
 * Значение, построенное парсером
 */
public interface Value {
    /**
     * Вычисление значения
     *
     * @return результат
     * @throws Exception ошибка вычисления
     */
    Object eval() throws Exception;

    /**
     * Тип значения
     *
     * @return тип, не null
     */
    Class getType();

    /**
     * Дочерние значения
     *
     * @return дочерние значения
     */
    Value[] getChildren();
}
