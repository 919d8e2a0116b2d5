/*
 * Wraps a parenthesised expression as a tree node of its own; evaluation and type pass straight
 * through to the inner value, its only child.
 */
package xyz.belretra.cli;

/**
 * Выражение в круглых скобках
 */
public class BracketValue implements Value {
    protected final Value value;

    public BracketValue(Value value) {
        if (value == null) throw new IllegalArgumentException("value==null");
        this.value = value;
    }

    public Object eval() throws Exception {
        return value.eval();
    }

    public Class getType() {
        return value.getType();
    }

    public Value[] getChildren() {
        return new Value[]{value};
    }

    @Override
    public String toString() {
        return "bracket";
    }
}
