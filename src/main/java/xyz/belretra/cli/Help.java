package xyz.belretra.cli;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Справка по команде или ее параметру; доступна во время выполнения.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Help {
    /**
     * @return краткая справка, или справка по параметру
     */
    String value();

    String longHelp() default "";

    String returnHelp() default "";

    String sample() default "";
}
