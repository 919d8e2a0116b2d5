/*
 * Runs a Lambda when evaluated rather than when parsed, so its result type is unknown beforehand
 * and is reported as Object.
 */
package xyz.belretra.cli;

import xyz.belretra.collection.Pointer;
import xyz.belretra.text.parser.Token;

/**
 * Вызов лямбды с аргументами
 */
public class LambdaCall implements Value {
    public final Lambda lambda;
    protected final Value[] args;

    public LambdaCall(Lambda lambda, Value[] args) {
        if (lambda == null) throw new IllegalArgumentException("lambda==null");
        if (args == null) throw new IllegalArgumentException("args==null");
        this.lambda = lambda;
        this.args = args;
    }

    /**
     * Аргументы становятся переменными, затем тело разбирается копией парсера лямбды и вычисляется
     */
    public Object eval() throws Exception {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].eval();
        }
        // The clone shares the lambda parser's Memory, so each argument variable lands in that
        // shared memory and replaces any variable of the same name.
        Parser parser = lambda.parser.clone();
        for (int i = 0; i < args.length; i++) {
            // The variable is typed by the argument's runtime class, or Void.class for null; args
            // must not outnumber lambda.args, or get(i) throws.
            DefineVar var = new DefineVar(lambda.args.get(i), values[i] == null ? Void.class : values[i].getClass());
            var.setValue(values[i]);
            parser.getMemory().setVariable(var);
        }
        Value body = parser.parse(new Pointer<Token>(lambda.body));
        // parse yields null unless every body token is consumed.
        if (body == null) throw new IllegalStateException("can't parse lambda body: " + lambda);
        return body.eval();
    }

    public Class getType() {
        return Object.class;
    }

    public Value[] getChildren() {
        return args.clone();
    }
}
