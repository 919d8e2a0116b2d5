/*
 * Builds a Value tree from lexer tokens by recursive descent over a Pointer, resolving names
 * against a shared Memory of functions and variables. parse calls statements, statements calls
 * postfixVal, and postfixVal reads a val and folds operators onto it; overloads of functions and
 * operators are resolved by bestCall during parsing. Assignments register their variable in Memory
 * while parsing, so later statements of the same input resolve the name.
 */
package xyz.belretra.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import xyz.belretra.collection.Pointer;
import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.lex.FieldAccess;
import xyz.belretra.text.parser.lex.NumberConstParser;
import xyz.belretra.text.parser.lex.TextConstParser;

/**
 * Парсер: строит значения из лексем.
 * <p>Каждый шаг разбора, если не совпал, возвращает null и оставляет указатель на месте</p>
 */
public class Parser {
    private static final Logger logger = Logger.getLogger(Parser.class.getName());

    protected final Lock lock = new ReentrantLock();

    protected Memory memory;

    public Parser() {
    }

    /**
     * Копия парсера с той же памятью
     *
     * @param source исходный парсер
     */
    public Parser(Parser source) {
        // Shares the source's Memory object rather than copying it; getMemory here also makes the
        // source create one if it had none.
        if (source != null) memory = source.getMemory();
    }

    @Override
    public Parser clone() {
        // Returns a plain Parser sharing this memory, so a subclass must override this to keep its
        // behaviour in copies.
        return new Parser(this);
    }

    public Memory getMemory() {
        try {
            lock.lock();
            if (memory == null) memory = new Memory();
            return memory;
        } finally {
            lock.unlock();
        }
    }

    public void setMemory(Memory memory) {
        try {
            lock.lock();
            this.memory = memory;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Скобки: открывающая - закрывающая
     *
     * @return скобки
     */
    public Map<String, String> getBrackets() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("(", ")");
        m.put("{", "}");
        return m;
    }

    protected void trace(String message) {
        logger.finest(message);
    }

    private static boolean is(Token t, String text) {
        return t != null && t.getMatchedText().equals(text);
    }

    /**
     * Разделитель выражений: ";" или перевод строки
     */
    private static boolean isSeparator(Token t) {
        return is(t, ";") || is(t, "\n") || is(t, "\r") || is(t, "\r\n") || is(t, "\n\r");
    }

    /**
     * Разбор выражений до конца лексем
     *
     * @param ptr лексемы
     * @return значение или null
     */
    public Value parse(Pointer<Token> ptr) {
        if (ptr == null) throw new IllegalArgumentException("ptr==null");
        // Succeeds only if statements covers every token apart from trailing separators; e.g. for
        // 1 ) the value 1 parses but ) is left, so the pointer is restored and null returned.
        int start = ptr.getIndex();
        Value v = statements(ptr);
        while (v != null && isSeparator(ptr.lookup(0))) ptr.move(1);
        if (v == null || ptr.lookup(0) != null) {
            ptr.setIndex(start);
            return null;
        }
        return v;
    }

    /**
     * [sep] postfixVal {sep postfixVal} [sep]
     */
    protected Value statements(Pointer<Token> ptr) {
        int start = ptr.getIndex();
        List<Value> values = new ArrayList<Value>();
        for (; ; ) {
            int at = ptr.getIndex();
            while (isSeparator(ptr.lookup(0))) ptr.move(1);
            // After the first value another may only follow a separator: with no function named
            // operator2, 1 2 stops after 1 and parse then fails on the leftover 2.
            if (!values.isEmpty() && ptr.getIndex() == at) break;
            Value v = postfixVal(ptr);
            // Separators already skipped stay consumed, so a trailing ; before ) or } is accepted.
            if (v == null) break;
            values.add(v);
        }
        if (values.isEmpty()) {
            ptr.setIndex(start);
            return null;
        }
        return values.size() == 1 ? values.get(0) : new Sequence(values.toArray(new Value[0]));
    }

    /**
     * val {operator}: слева направо, без приоритетов
     */
    protected Value postfixVal(Pointer<Token> ptr) {
        Value v = val(ptr);
        if (v == null) return null;
        // The right operand is a single val, not another postfixVal, so there is no precedence:
        // with the example operators, 2 + 3 * 4 parses as (2 + 3) * 4.
        for (Value op = operator(ptr, v); op != null; op = operator(ptr, v)) v = op;
        return v;
    }

    /**
     * Оператор над v1: с одним параметром - постфиксный, с двумя - следующее val правый операнд
     */
    protected Value operator(Pointer<Token> ptr, Value v1) {
        Token t = ptr.lookup(0);
        if (t == null) return null;
        // An operator is a function named prefix plus token text, e.g. + looks up operator+.
        List<Function> funs = getMemory().getFunctions(getMemory().getOperatorPrefix() + t.getMatchedText());
        if (funs.isEmpty()) return null;
        // Step past the operator token before reading operands, and back onto it if no overload
        // fits, so a failed match leaves the pointer where it was.
        ptr.move(1);
        FunctionCall fc = bestCall(ptr, funs, v1);
        if (fc == null) ptr.move(-1);
        return fc;
    }

    protected Value val(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        if (t == null) return null;
        // Order matters: lambda precedes block since both start with {, assignment precedes call
        // and read so x = ... isn't read as x, and a call precedes a variable read so a name that
        // parses as a call resolves to the function.
        Value v = bracket(ptr);
        if (v == null && is(t, "{")) v = lambda(ptr);
        if (v == null && is(t, "{")) v = block(ptr);
        if (v == null) v = writeMemValue(ptr);
        if (v == null) v = callValue(ptr);
        if (v == null) v = readMemValue(ptr);
        if (v == null) v = numberConst(ptr);
        if (v == null) v = stringConst(ptr);
        if (v == null) {
            // лексер отдает true как FieldAccess, поэтому эти слова узнаются по тексту
            String s = t.getMatchedText();
            // Reached only if nothing above matched, e.g. a variable named true would be read as
            // that variable instead.
            if (s.equals("true") || s.equals("false")) v = new ConstValue(Boolean.valueOf(s), Boolean.class);
            if (s.equals("null")) v = new ConstValue(null, Void.class);
            if (v != null) ptr.move(1);
        }
        return v;
    }

    private Value enclosed(Pointer<Token> ptr, String open, String close) {
        if (!is(ptr.lookup(0), open)) return null;
        int start = ptr.getIndex();
        ptr.move(1);
        Value v = statements(ptr);
        // Restores the pointer when the body is missing or the closing token doesn't follow.
        if (v == null || !is(ptr.lookup(0), close)) {
            ptr.setIndex(start);
            return null;
        }
        ptr.move(1);
        return v;
    }

    /**
     * "(" statements ")"
     */
    protected BracketValue bracket(Pointer<Token> ptr) {
        Value v = enclosed(ptr, "(", ")");
        return v == null ? null : new BracketValue(v);
    }

    /**
     * "{" statements "}"
     */
    protected Block block(Pointer<Token> ptr) {
        Value v = enclosed(ptr, "{", "}");
        if (v == null) return null;
        // Only an exact Sequence is flattened into the block: { 1; 2 } gives a block of two
        // values, while { {1;2} } keeps the inner Block as one child.
        return new Block(v.getClass() == Sequence.class ? v.getChildren() : new Value[]{v});
    }

    /**
     * "{" name {"," name} "->" лексемы тела "}"
     */
    protected Value lambda(Pointer<Token> ptr) {
        List<String> args = new ArrayList<String>();
        // Reads name/separator pairs by lookahead from the token after {, without moving the
        // pointer: in { x , y -> x + y } the loop stops with i at 3 and the body starts at offset
        // 5.
        int i = 1;
        for (; ; i += 2) {
            Token name = ptr.lookup(i);
            Token sep = ptr.lookup(i + 1);
            if (!(name instanceof FieldAccess) || sep == null) return null;
            args.add(name.getMatchedText());
            if (is(sep, "->")) break;
            if (!is(sep, ",")) return null;
        }
        List<Token> body = new ArrayList<Token>();
        int end = i + 2;
        for (int depth = 0; ; end++) {
            Token t = ptr.lookup(end);
            if (t == null) return null;
            // depth counts nested braces so an inner } stays in the body; the test runs before the
            // decrement, so only a } at depth 0 ends the lambda.
            if (is(t, "}") && depth-- == 0) break;
            if (is(t, "{")) depth++;
            body.add(t);
        }
        // Offsets were relative to the opening {, so this moves just past the closing }.
        ptr.move(end + 1);
        return new ConstValue(new Lambda(this, args, body), Lambda.class);
    }

    /**
     * FieldAccess "=" postfixVal; переменная определяется в памяти уже при разборе
     */
    protected Value writeMemValue(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        if (!(t instanceof FieldAccess) || !is(ptr.lookup(1), "=")) return null;
        ptr.move(2);
        // The right side is a full postfixVal, so x = 1 + 2 assigns the whole expression, and x =
        // y = 1 nests a second assignment.
        Value v = postfixVal(ptr);
        if (v == null) {
            ptr.move(-2);
            return null;
        }
        DefineVar var = new DefineVar(t.getMatchedText(), v.getType());
        // константа (например лямбда) известна сразу, чтобы следующие выражения могли ее вызвать
        if (v instanceof ConstValue) var.setValue(((ConstValue) v).getConst());
        // Replaces any variable of the same name, and stays in Memory even if the surrounding
        // parse later fails and returns null.
        getMemory().setVariable(var);
        return new AssignVar((FieldAccess) t, var, v);
    }

    /**
     * Вызов функции: из перегрузок, которые разобрались, та, что взяла больше лексем,
     * затем с меньшим числом неявных приведений. Переменная с лямбдой - вызов лямбды.
     */
    protected Value callValue(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        if (t == null) return null;
        int start = ptr.getIndex();
        List<Function> funs = getMemory().getFunctions(t.getMatchedText());
        if (!funs.isEmpty()) {
            // Skip the name token; if no overload's arguments parse, go back to the start and try
            // a lambda variable.
            ptr.move(1);
            FunctionCall fc = bestCall(ptr, funs);
            if (fc != null) return fc;
            ptr.setIndex(start);
        }
        DefineVar var = variable(t);
        // Only a variable already holding a Lambda at parse time qualifies, which assigning a
        // constant arranges, e.g. f = { x -> x } followed by f 5.
        if (var == null || !(var.getValue() instanceof Lambda)) return null;
        Lambda lambda = (Lambda) var.getValue();
        ptr.move(1);
        Value[] args = new Value[lambda.args.size()];
        for (int i = 0; i < args.length; i++) {
            // One val per lambda argument, so in f 1 + 2 only 1 is the argument and + is left for
            // postfixVal.
            args[i] = val(ptr);
            if (args[i] == null) {
                ptr.setIndex(start);
                return null;
            }
        }
        return new LambdaCall(lambda, args);
    }

    private FunctionCall bestCall(Pointer<Token> ptr, List<Function> funs, Value... given) {
        int start = ptr.getIndex();
        int end = start;
        FunctionCall best = null;
        for (Function fun : funs) {
            // Each overload starts from the same position; reaching further wins, a tie goes to
            // fewer implicit casts, and on a full tie the earlier overload is kept.
            ptr.setIndex(start);
            FunctionCall fc = given.length == 0 ? functionCall(ptr, fun) : functionCall(ptr, fun, given);
            if (fc == null) continue;
            if (best == null || ptr.getIndex() > end
                || (ptr.getIndex() == end && fc.evalImplicitCastCount() < best.evalImplicitCastCount())) {
                best = fc;
                end = ptr.getIndex();
            }
        }
        // Leaves the pointer after the winner's last argument, or at start when none parsed.
        ptr.setIndex(best == null ? start : end);
        return best;
    }

    /**
     * Одно val на каждый параметр, с приведением; null, если значения нет или его нельзя привести
     */
    protected FunctionCall functionCall(Pointer<Token> ptr, Function fun) {
        return functionCall(ptr, fun, new Value[0]);
    }

    private FunctionCall functionCall(Pointer<Token> ptr, Function fun, Value[] given) {
        Class[] params = fun.getParameters();
        // More supplied values than parameters can't match, so a zero-parameter function is never
        // applied as an operator.
        if (given.length > params.length) return null;
        int start = ptr.getIndex();
        Value[] args = new Value[params.length];
        for (int i = 0; i < params.length; i++) {
            // Supplied values fill the leading parameters; the rest are read from the tokens.
            Value v = i < given.length ? given[i] : val(ptr);
            args[i] = v == null ? null : TypeCastValue.implicit(v, params[i]);
            if (args[i] == null) {
                ptr.setIndex(start);
                return null;
            }
        }
        return new FunctionCall(fun, args);
    }

    private DefineVar variable(Token t) {
        return t instanceof FieldAccess ? getMemory().getVariable(t.getMatchedText()) : null;
    }

    /**
     * FieldAccess с именем переменной
     */
    protected Value readMemValue(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        DefineVar var = variable(t);
        if (var == null) return null;
        ptr.move(1);
        return new ReadVar(var);
    }

    protected Value numberConst(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        if (!(t instanceof NumberConstParser.NumberConst)) return null;
        ptr.move(1);
        Number n = ((NumberConstParser.NumberConst) t).getNumber();
        return new ConstValue(n, n.getClass());
    }

    /**
     * Текст в кавычках или аргумент командной строки
     */
    protected Value stringConst(Pointer<Token> ptr) {
        Token t = ptr.lookup(0);
        // A quoted-text token is checked first; otherwise a token with id arg contributes its
        // matched text as is.
        String s = t instanceof TextConstParser.TextConst ? ((TextConstParser.TextConst) t).getText()
            : t != null && "arg".equals(t.getId()) ? t.getMatchedText() : null;
        if (s == null) return null;
        ptr.move(1);
        return new ConstString(s);
    }
}
