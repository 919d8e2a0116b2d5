/*
 * Call node: evaluates each argument value left to right, then passes the results to the function.
 */
package xyz.belretra.cli;

/**
 * Вызов функции с аргументами
 */
public class FunctionCall implements Value {
    protected final Function function;
    protected final Value[] args;

    public FunctionCall(Function function, Value[] args) {
        if (function == null) throw new IllegalArgumentException("function==null");
        if (args == null) throw new IllegalArgumentException("args==null");
        this.function = function;
        this.args = args;
    }

    public Function getFunction() {
        return function;
    }

    /**
     * Количество неявных приведений среди аргументов
     *
     * @return количество
     */
    public int evalImplicitCastCount() {
        // Counts arguments the parser wrapped in an implicit cast; Parser.bestCall uses it to
        // choose between overloads that consume the same tokens, preferring fewer casts.
        int c = 0;
        for (Value v : args) {
            if (v instanceof TypeCastValue && ((TypeCastValue) v).isImplicit()) c++;
        }
        return c;
    }

    public Object eval() throws Exception {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].eval();
        }
        return function.call(values);
    }

    public Class getType() {
        // The function's declared return type, e.g. int.class for a method returning int.
        return function.getReturn();
    }

    public Value[] getChildren() {
        // Returns a copy, so callers can't replace the arguments held here.
        return args.clone();
    }
}
