/*
 * A constant node holding a string, typed as String.
 */
package xyz.belretra.cli;

/**
 * Текстовая константа
 */
public class ConstString extends ConstValue {
    public ConstString(String value) {
        super(value, String.class);
    }
}
