package xyz.belretra.cli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Аннотация, указывающая имя; доступна во время выполнения.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Name {

    /**
     * Имя объекта
     *
     * @return имя объекта
     */
    String name();
}
