/*
 * Converts a child value's result to a target type when evaluated, and decides while parsing
 * whether an implicit conversion to a parameter type is allowed. implicit() compares the boxed
 * forms of the source and target types. Assignable types pass through unchanged. Strings can
 * become numbers or booleans, numbers can become other numbers, and anything can become a string.
 * Otherwise it returns null, so the caller can reject that overload. eval() then converts through
 * the wrapper classes' valueOf methods or the Number accessors.
 */
package xyz.belretra.cli;

import java.util.Arrays;
import java.util.List;

/**
 * Приведение значения к типу
 */
public class TypeCastValue implements Value {
    /**
     * Parallel lists: the primitive at index i boxes to the wrapper at the same index in boxes, so
     * the two orders must match.
     */
    private static final List<Class> primitives = Arrays.<Class>asList(
        boolean.class, byte.class, short.class, int.class, long.class, float.class, double.class, char.class);
    private static final List<Class> boxes = Arrays.<Class>asList(
        Boolean.class, Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Character.class);

    protected final Value value;
    protected final Class fromType;
    protected final Class type;
    protected final boolean implicit;

    public TypeCastValue(Value value, Class fromType, Class type, boolean implicit) {
        if (value == null) throw new IllegalArgumentException("value==null");
        if (type == null) throw new IllegalArgumentException("type==null");
        this.value = value;
        this.fromType = fromType;
        this.type = type;
        this.implicit = implicit;
    }

    /**
     * Неявное приведение значения к типу параметра
     *
     * @param value значение
     * @param type  тип параметра
     * @return само значение, если приведение не нужно; приведение; null, если привести нельзя
     */
    public static Value implicit(Value value, Class type) {
        Class from = box(value.getType());
        Class to = box(type);
        // A Void-typed source, such as the null constant, fits any reference target but not a
        // primitive, because null can't be unboxed. For example, null to String returns the value
        // itself, while null to int returns null.
        if (to.isAssignableFrom(from) || (from == Void.class && !type.isPrimitive())) return value;
        boolean castable = to == String.class
            || (from == String.class && (isNumber(to) || to == Boolean.class))
            || (Number.class.isAssignableFrom(from) && isNumber(to));
        // fromType records the source type as reported, and type keeps the parameter type as
        // given, which may be primitive.
        return castable ? new TypeCastValue(value, value.getType(), type, true) : null;
    }

    private static Class box(Class type) {
        int i = primitives.indexOf(type);
        return i < 0 ? type : boxes.get(i);
    }

    private static boolean isNumber(Class type) {
        int i = boxes.indexOf(type);
        // Index 0 is Boolean and index 7 is Character, so only Byte through Double count as
        // numbers.
        return i > 0 && i < 7;
    }

    public Value getValue() {
        return value;
    }

    public Class getFromType() {
        return fromType;
    }

    public boolean isImplicit() {
        return implicit;
    }

    public Object eval() throws Exception {
        Object v = value.eval();
        Class to = box(type);
        // null passes through unconverted, and a value already of the boxed target type is
        // returned as it is.
        if (v == null || to.isInstance(v)) return v;
        if (to == String.class) return v.toString();
        if (v instanceof String) {
            String s = (String) v;
            if (to == Boolean.class) return Boolean.valueOf(s);
            if (to == Byte.class) return Byte.valueOf(s);
            if (to == Short.class) return Short.valueOf(s);
            if (to == Integer.class) return Integer.valueOf(s);
            if (to == Long.class) return Long.valueOf(s);
            if (to == Float.class) return Float.valueOf(s);
            // For casts made by implicit(), the only string targets left here are Double. A
            // malformed number throws NumberFormatException, as "two" does for Integer.
            return Double.valueOf(s);
        }
        // Any other source reaches this point as a Number. Narrowing truncates: 2.7 cast to int
        // gives 2.
        Number n = (Number) v;
        if (to == Byte.class) return n.byteValue();
        if (to == Short.class) return n.shortValue();
        if (to == Integer.class) return n.intValue();
        if (to == Long.class) return n.longValue();
        if (to == Float.class) return n.floatValue();
        return n.doubleValue();
    }

    public Class getType() {
        return type;
    }

    public Value[] getChildren() {
        return new Value[]{value};
    }
}
