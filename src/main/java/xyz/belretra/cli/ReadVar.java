/*
 * Wraps a variable definition as a leaf value node. Evaluating it reads the definition's current
 * value on each call, and its type is the variable's declared type.
 */
package xyz.belretra.cli;

/**
 * Чтение переменной
 */
public class ReadVar implements Value {
    protected final DefineVar data;

    public ReadVar(DefineVar data) {
        if (data == null) throw new IllegalArgumentException("data==null");
        this.data = data;
    }

    public DefineVar getData() {
        return data;
    }

    public Object eval() {
        return data.getValue();
    }

    public Class getType() {
        return data.getVarType();
    }

    public Value[] getChildren() {
        // A variable read has no child nodes, so tree walks stop here.
        return new Value[0];
    }
}
