package xyz.belretra.cli;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Память: функции и переменные по именам
 */
public class Memory {
    protected final Lock lock = new ReentrantLock();

    /**
     * Функции по именам; одно имя может содержать несколько перегрузок
     */
    protected final Map<String, List<Function>> functions = new LinkedHashMap<String, List<Function>>();

    protected final Map<String, DefineVar> variables = new LinkedHashMap<String, DefineVar>();

    /**
     * Префикс имени оператора, например operator+
     *
     * @return префикс
     */
    public String getOperatorPrefix() {
        return "operator";
    }

    public void addFunction(String name, Function fun) {
        if (name == null) throw new IllegalArgumentException("name==null");
        if (fun == null) throw new IllegalArgumentException("fun==null");
        try {
            lock.lock();
            List<Function> overloads = functions.get(name);
            if (overloads == null) {
                overloads = new ArrayList<Function>();
                functions.put(name, overloads);
            }
            overloads.add(fun);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Перегрузки функции
     *
     * @param name имя
     * @return функции, пустой список если нет
     */
    public List<Function> getFunctions(String name) {
        try {
            lock.lock();
            List<Function> overloads = functions.get(name);
            return overloads == null ? new ArrayList<Function>() : new ArrayList<Function>(overloads);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Все функции
     *
     * @return функции
     */
    public List<Function> getFunctions() {
        try {
            lock.lock();
            List<Function> res = new ArrayList<Function>();
            for (List<Function> overloads : functions.values()) res.addAll(overloads);
            return res;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Имя функции
     *
     * @param fun функция
     * @return имя или null
     */
    public String getNameOf(Function fun) {
        try {
            lock.lock();
            for (Map.Entry<String, List<Function>> en : functions.entrySet()) {
                if (en.getValue().contains(fun)) return en.getKey();
            }
            return null;
        } finally {
            lock.unlock();
        }
    }

    public DefineVar getVariable(String name) {
        try {
            lock.lock();
            return variables.get(name);
        } finally {
            lock.unlock();
        }
    }

    public void setVariable(DefineVar var) {
        if (var == null) throw new IllegalArgumentException("var==null");
        try {
            lock.lock();
            variables.put(var.getVarName(), var);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Регистрирует публичные методы объекта как функции: под именем из {@link Name} или именем метода;
     * имя с префиксом {@link #getOperatorPrefix()} - оператор.
     * Объекту {@link SetMemory} передается эта память.
     *
     * @param commands объект с командами
     * @param cli      машина
     */
    public void inspect(Object commands, CommandLineMachine cli) {
        if (commands == null) throw new IllegalArgumentException("commands==null");
        if (commands instanceof SetMemory) {
            ((SetMemory) commands).setMemory(this);
        }
        for (FunctionBuilder.MethodCall mc : new FunctionBuilder().build(commands)) {
            Method m = mc.getMethod();
            Name n = m.getAnnotation(Name.class);
            String name = n != null ? n.name() : m.getName();
            mc.setOperator(name.startsWith(getOperatorPrefix()));
            addFunction(name, mc);
        }
    }
}
