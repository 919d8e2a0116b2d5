/*
 * Turns the public methods of an object, static ones included, into MethodCall functions. build
 * collects them; Memory.inspect then names them and sets the operator flag; call invokes the
 * method reflectively on the captured target, and the help getters read its Help annotations.
 */
package xyz.belretra.cli;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Строит функции из публичных методов объекта
 */
public class FunctionBuilder {
    /**
     * Функции публичных методов объекта (и статических), кроме объявленных в Object и CommandLineMachine
     *
     * @param target объект
     * @return функции
     */
    public List<MethodCall> build(Object target) {
        if (target == null) throw new IllegalArgumentException("target==null");
        List<MethodCall> res = new ArrayList<MethodCall>();
        // getMethods includes inherited public methods, and only the declaring class is checked,
        // so a public override of toString or equals in the target's class is still kept.
        for (Method m : target.getClass().getMethods()) {
            Class decl = m.getDeclaringClass();
            if (decl == Object.class || decl == CommandLineMachine.class) continue;
            res.add(new MethodCall(target, m));
        }
        return res;
    }

    /**
     * Вызов публичного метода объекта
     */
    public static class MethodCall implements Function, IsOperator, GetHelp {
        protected final Object target;
        protected final Method method;
        /**
         * Method-level Help, or null when absent; the method-level help getters then return null.
         */
        protected final Help help;
        /**
         * Set after construction by Memory.inspect when the registered name starts with the
         * operator prefix.
         */
        protected boolean operator = false;

        public MethodCall(Object target, Method method) {
            if (method == null) throw new IllegalArgumentException("method==null");
            this.target = target;
            this.method = method;
            this.help = method.getAnnotation(Help.class);
        }

        public Method getMethod() {
            return method;
        }

        public boolean isOperator() {
            return operator;
        }

        public void setOperator(boolean operator) {
            this.operator = operator;
        }

        public Class[] getParameters() {
            return method.getParameterTypes();
        }

        public Class getReturn() {
            return method.getReturnType();
        }

        /**
         * Вызов метода; исключение метода передается как есть
         */
        public Object call(Object... args) throws Exception {
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException ex) {
                // Unwraps the method's own exception so callers see, e.g., an ArithmeticException
                // rather than the reflection wrapper; a cause that is neither Exception nor Error
                // leaves the wrapper thrown.
                Throwable err = ex.getCause();
                if (err instanceof Exception) throw (Exception) err;
                if (err instanceof Error) throw (Error) err;
                throw ex;
            }
        }

        private static String text(String s) {
            // Help attributes default to an empty string, so empty text is reported as null,
            // meaning no help.
            return s == null || s.length() == 0 ? null : s;
        }

        public String getShortHelp() {
            return help == null ? null : text(help.value());
        }

        public String getLongHelp() {
            return help == null ? null : text(help.longHelp());
        }

        public String getParameterHelp(int paramIndex) {
            // paramIndex must be below the method's parameter count, or the array lookup throws.
            for (Annotation a : method.getParameterAnnotations()[paramIndex]) {
                if (a instanceof Help) return text(((Help) a).value());
            }
            return null;
        }

        public String getReturnHelp() {
            return help == null ? null : text(help.returnHelp());
        }

        public String getSampleHelp() {
            return help == null ? null : text(help.sample());
        }

        @Override
        public String toString() {
            return method.getName();
        }
    }
}
