/*
 * Evaluates a value, stores the result in a variable and yields that same result, so an assignment
 * can itself serve as an operand.
 */
package xyz.belretra.cli;

import xyz.belretra.text.parser.lex.FieldAccess;

/**
 * Присвоение значения переменной, результат - это значение
 */
public class AssignVar implements Value {
    /**
     * Token of the assigned name; it may be null, since only var and value are checked.
     */
    protected final FieldAccess field;
    protected final DefineVar var;
    protected final Value value;

    public AssignVar(FieldAccess field, DefineVar var, Value value) {
        if (var == null) throw new IllegalArgumentException("var==null");
        if (value == null) throw new IllegalArgumentException("value==null");
        this.field = field;
        this.var = var;
        this.value = value;
    }

    public FieldAccess getField() {
        return field;
    }

    public Object eval() throws Exception {
        Object res = value.eval();
        var.setValue(res);
        return res;
    }

    /**
     * Reports the assigned value's type, not the variable's declared type.
     */
    public Class getType() {
        return value.getType();
    }

    public Value[] getChildren() {
        return new Value[]{value};
    }
}
