/*
 * Selects subsets of a set of functions: filter keeps those matching a predicate, operators keeps
 * those flagged as operators, and not and in build predicates for filter. Each selection is copied
 * eagerly into a new list, so later changes to the source are not reflected.
 */
package xyz.belretra.cli;

import java.util.ArrayList;
import java.util.List;

import xyz.belretra.collection.Func1;

/**
 * Отбор функций из набора
 */
public class FunctionSetHelper {
    protected final Iterable<Function> functions;

    public FunctionSetHelper(Memory memory) {
        if (memory == null) throw new IllegalArgumentException("memory==null");
        // Memory.getFunctions builds a fresh list of all overloads, so this helper works on a
        // snapshot taken here.
        this.functions = memory.getFunctions();
    }

    public FunctionSetHelper(Iterable<Function> functions) {
        if (functions == null) throw new IllegalArgumentException("functions==null");
        this.functions = functions;
    }

    public Iterable<Function> functions() {
        return functions;
    }

    /**
     * @return только операторы
     */
    public FunctionSetHelper operators() {
        return new FunctionSetHelper(filter(functions, new Func1<Boolean, Function>() {
            public Boolean apply(Function f) {
                // Only IsOperator implementations with the flag set pass; any other Function is
                // dropped.
                return f instanceof IsOperator && ((IsOperator) f).isOperator();
            }
        }));
    }

    public Iterable<Function> filter(Iterable<Function> functions, Func1<Boolean, Function> predicate) {
        if (functions == null) throw new IllegalArgumentException("functions==null");
        if (predicate == null) throw new IllegalArgumentException("predicate==null");
        List<Function> res = new ArrayList<Function>();
        for (Function f : functions) {
            if (predicate.apply(f)) res.add(f);
        }
        return res;
    }

    public Func1<Boolean, Function> not(final Func1<Boolean, Function> predicate) {
        if (predicate == null) throw new IllegalArgumentException("predicate==null");
        return new Func1<Boolean, Function>() {
            public Boolean apply(Function f) {
                return !predicate.apply(f);
            }
        };
    }

    public Func1<Boolean, Function> in(Iterable<Function> functions) {
        if (functions == null) throw new IllegalArgumentException("functions==null");
        // The given functions are copied once; membership then uses equals with a linear search,
        // which for MethodCall is identity since it doesn't override equals.
        final List<Function> set = new ArrayList<Function>();
        for (Function f : functions) set.add(f);
        return new Func1<Boolean, Function>() {
            public Boolean apply(Function f) {
                return set.contains(f);
            }
        };
    }
}
