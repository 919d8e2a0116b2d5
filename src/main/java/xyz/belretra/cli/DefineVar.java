/*
 * Named variable whose type is fixed at creation and whose value starts null and can be replaced
 * any number of times.
 */
package xyz.belretra.cli;

/**
 * Переменная: имя, тип и значение
 */
public class DefineVar {
    protected final String varName;
    protected final Class varType;
    /**
     * volatile, so a write from one thread is visible to reads in another; setValue does not check
     * the value against varType.
     */
    protected volatile Object value;

    public DefineVar(String varName, Class varType) {
        if (varName == null) throw new IllegalArgumentException("varName==null");
        if (varType == null) throw new IllegalArgumentException("varType==null");
        this.varName = varName;
        this.varType = varType;
    }

    public String getVarName() {
        return varName;
    }

    public Class getVarType() {
        return varType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
