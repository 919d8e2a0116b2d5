/*
 * Renders function signatures and short type names as text for help output and dumps. getDeclareOf
 * chooses an operator form or a command form; both use getParamNameOf, which takes parameter names
 * from Name annotations on the Java method behind a FunctionBuilder.MethodCall and otherwise uses
 * "arg" plus the index. The Memory is optional and is used only to look up registered operator
 * names and their prefix.
 */
package xyz.belretra.cli;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import xyz.belretra.text.Text;

/**
 * Текстовые декларации функций и имен типов
 */
public class Declaration {
    /**
     * The level flags are computed once at class load; a logger with no level of its own counts as
     * enabled, and later level changes are not reflected.
     */
    private static final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(Declaration.class.getName());
    private static final java.util.logging.Level logLevel = logger.getLevel();
    private static final boolean isLogSevere = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.WARNING.intValue();
    private static final boolean isLogInfo = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.INFO.intValue();
    private static final boolean isLogFine = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.FINE.intValue();
    private static final boolean isLogFiner = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.FINER.intValue();
    private static final boolean isLogFinest = logLevel==null ? true : logLevel.intValue() <= java.util.logging.Level.FINEST.intValue();

    private static void logFine(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.FINE, message, args);
    }

    private static void logFiner(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.FINER, message, args);
    }

    private static void logFinest(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.FINEST, message, args);
    }

    private static void logInfo(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.INFO, message, args);
    }

    private static void logWarning(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.WARNING, message, args);
    }

    private static void logSevere(String message, Object ... args)
    {
        logger.log(java.util.logging.Level.SEVERE, message, args);
    }

    private static void logException(Throwable ex)
    {
        logger.log(java.util.logging.Level.SEVERE, null, ex);
    }

    public Declaration(){

    }

    public Declaration(Memory mem){
        this.memory = mem;
    }

    protected Memory memory;

    public Memory getMemory(){
        return memory;
    }

    public void setMemory(Memory memory){
        this.memory = memory;
    }

    /**
     * Null and Void both give "void". Primitives, their wrappers and String give short names; any
     * other class gives the Class.getName form, such as "java.util.List", or "[I" for an int
     * array.
     */
    public String getTypeName( Class type ){
        if( type==null )return "void";

        String ttname = type.getName();
        if( type==Integer.class ){
            ttname = "Integer";
        }else if( type==Boolean.class ){
            ttname = "Boolean";
        }else if( type==String.class ){
            ttname = "String";
        }else if( type==int.class ){
            ttname = "int";
        }else if( type==boolean.class ){
            ttname = "boolean";
        }else if( type==Double.class ){
            ttname = "Double";
        }else if( type==double.class ){
            ttname = "double";
        }else if( type==Float.class ){
            ttname = "Float";
        }else if( type==float.class ){
            ttname = "float";
        }else if( type==Long.class ){
            ttname = "Long";
        }else if( type==long.class ){
            ttname = "long";
        }else if( type==Short.class ){
            ttname = "Short";
        }else if( type==short.class ){
            ttname = "short";
        }else if( type==Byte.class ){
            ttname = "Byte";
        }else if( type==byte.class ){
            ttname = "byte";
        }else if( type==Void.class ){
            ttname = "void";
        }
        return ttname;
    }

    public String getParamNameOf( Function fun, int paramIndex ){
        if( fun==null )throw new IllegalArgumentException("fun==null");
        Class[] paramTypes = fun.getParameters();

        if(paramTypes==null || paramTypes.length==0) {
            throw new IllegalArgumentException("fun not has parameters");
        }

        if( paramIndex<0 )throw new IllegalArgumentException("paramIndex<0");
        if( paramIndex>=paramTypes.length )throw new IllegalArgumentException("paramIndex>=paramTypes.length(" + paramTypes.length + ")");

        if( fun instanceof FunctionBuilder.MethodCall ){
            String namesOfparam[]=null;
            Method m = ((FunctionBuilder.MethodCall) fun).getMethod();

            Annotation paramsAnn[][] = m.getParameterAnnotations();

            namesOfparam = new String[paramsAnn.length];
            for(int i1=0; i1<paramsAnn.length; i1++){
                Annotation pai[] = paramsAnn[i1];
                for(Annotation a : pai){
                    if( a instanceof Name ){
                        namesOfparam[i1] = ((Name) a).name();
                    }
                }
            }

            if( paramIndex>=0 ) {
                // The bound check covers Java methods whose parameter count differs from the
                // function's parameter list.
                if( namesOfparam!=null && paramIndex<namesOfparam.length && namesOfparam[paramIndex]!=null ) {
                    return namesOfparam[paramIndex];
                }
            }
        }
        return "arg"+paramIndex;
    }

    /**
     * The operator form is used only when the function implements IsOperator and reports true; a
     * null function yields a marker string instead of throwing.
     */
    public String getDeclareOf(Function fun) {
        if( fun==null )return "!null argument";

        if( fun instanceof IsOperator && ((IsOperator) fun).isOperator() ){
            return getDeclareOfOperator(fun);
        }else{
            return getDeclareOfCommand(fun);
        }
    }

    /**
     * The first parameter is the operand the operator applies to, so only the second one is named.
     * With two parameters, a second parameter "x" of int and a String return give "name (x : int)
     * : String"; one parameter gives "name" or "name : Ret". Any other count falls back to the
     * command form. A void return is a null type, Void.class or the primitive void.
     */
    protected String getDeclareOfOperator(Function fun){
        Class[] paramTypes = fun.getParameters();
        Class retType = fun.getReturn();

        String firstParam = paramTypes.length>0 ? getTypeName(paramTypes[0]) : "";
        String secondParam = paramTypes.length>1 ? getParamNameOf(fun, 1) + " : " + getTypeName(paramTypes[1])  : "";

        String retValue = getTypeName(retType);
        boolean retIsVoid = retType==null || retType==Void.class || retType.getName().equals("void");

        // toString is the fallback name when there is no memory or it has no name for the
        // function.
        String funName = fun.toString();
        if(memory!=null){
            String n = memory.getNameOf(fun);
            if( n!=null && n.length()>0 ){
                funName = Text.trimStart(n, memory.getOperatorPrefix());
            }
        }
        if( paramTypes.length==2 ){
            if (retIsVoid) {
                return funName +
                        " (" + secondParam + ")";
            } else {
                return funName +
                        " (" + secondParam + ") : " + retValue;
            }
        }else if(paramTypes.length==1){
            if (retIsVoid) {
                return funName;
            } else {
                return funName + " : " + retValue;
            }
        }else{
            return getDeclareOfCommand(fun);
        }
    }

    /**
     * Parameters are rendered as "( a:int, b:String )" and a non-void return is appended as
     * ":Boolean"; a function with no parameters and a void return yields an empty string, so help
     * shows the bare name.
     */
    protected String getDeclareOfCommand(Function fun){
        StringBuilder fundecl = new StringBuilder();
        if( fun!=null ){
            Class[] paramTypes = fun.getParameters();
            if( paramTypes.length>0 ){
                fundecl.append("(");
                if( paramTypes.length>0 ) {
                    fundecl.append(" ");
                    for( int pi=0; pi<paramTypes.length; pi++ ){
                        if( pi>0 )fundecl.append(", ");

                        String argName = getParamNameOf(fun, pi);
                        String argTypeName = getTypeName(paramTypes[pi]);
                        fundecl.append(argName).append(":").append(argTypeName);
                    }
                    fundecl.append(" ");
                }
                fundecl.append(")");
            }

            Class retType = fun.getReturn();
            boolean retIsVoid = retType==null || retType==Void.class || retType.getName().equals("void");
            if( !retIsVoid ){
                fundecl.append(":").append(getTypeName(retType));
            }
        }else{
            fundecl.append("!no declare");
        }
        return fundecl.toString();
    }
}
