/*
 * Evaluates a series of value nodes in order and returns the result of the last one. An empty
 * series returns null and reports Void as its type.
 */
package xyz.belretra.cli;

/**
 * Последовательность выражений, результат - последнее
 */
public class Sequence implements Value {
    protected final Value[] values;

    public Sequence(Value[] values) {
        if (values == null) throw new IllegalArgumentException("values==null");
        this.values = values;
    }

    public Object eval() throws Exception {
        Object res = null;
        for (Value v : values) {
            res = v.eval();
        }
        return res;
    }

    public Class getType() {
        return values.length == 0 ? Void.class : values[values.length - 1].getType();
    }

    public Value[] getChildren() {
        // Returns a copy of the array, so callers can't reorder or replace the stored nodes.
        return values.clone();
    }
}
