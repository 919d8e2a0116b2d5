/*
 * Leaf node that returns a fixed object and reports a fixed type; it has no children.
 */
package xyz.belretra.cli;

/**
 * Константа
 */
public class ConstValue implements Value {
    protected final Object value;
    protected final Class type;

    public ConstValue(Object value, Class type) {
        if (type == null) throw new IllegalArgumentException("type==null");
        // value may be null while the type is required, e.g. the parser types null as Void.class.
        this.value = value;
        this.type = type;
    }

    public Object getConst() {
        return value;
    }

    public Object eval() {
        return value;
    }

    public Class getType() {
        return type;
    }

    public Value[] getChildren() {
        return new Value[0];
    }
}
