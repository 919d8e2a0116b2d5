/*
 * Prints a tree of parsed Value nodes as indented text, one node per line. The public dump(Value)
 * picks a typed overload by instanceof; each overload prints a header and sends children back
 * through dump(Value), raising the shared level field around each child. Text flows from out into
 * an anonymous EndLineReWriter, which puts the indent from getIndent() before the first character
 * of each line. From there it goes to outDest, which starts on System.out and can be switched with
 * output(Writer). A Memory, created lazily unless one is set, supplies function names when calls
 * are printed.
 */
package xyz.belretra.cli;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.text.EndLine;
import xyz.belretra.text.EndLineReWriter;
import xyz.belretra.text.Output;
import xyz.belretra.text.Text;
import xyz.belretra.text.parser.Token;
import xyz.belretra.text.parser.lex.FieldAccess;

public class SourceDump {
    private static final Logger logger = Logger.getLogger(SourceDump.class.getName());
    /**
     * Read once at class load, so later level changes are not seen; a null level means the logger
     * inherits its level, and the flags below then count every level as enabled.
     */
    private static final Level logLevel = logger.getLevel();
    private static final boolean isLogSevere = logLevel==null ? true : logLevel.intValue() <= Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= Level.WARNING.intValue();
    private static final boolean isLogInfo = logLevel==null ? true : logLevel.intValue() <= Level.INFO.intValue();
    private static final boolean isLogFine = logLevel==null ? true : logLevel.intValue() <= Level.FINE.intValue();
    private static final boolean isLogFiner = logLevel==null ? true : logLevel.intValue() <= Level.FINER.intValue();
    private static final boolean isLogFinest = logLevel==null ? true : logLevel.intValue() <= Level.FINEST.intValue();

    /**
     * Thin wrappers that pass a message and its parameters to the logger at a fixed level;
     * logException logs the throwable at SEVERE with no message.
     */
    @SuppressWarnings({"unused"})
    private static void logFine(String message, Object ... args){
        logger.log(Level.FINE,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logFiner(String message, Object ... args){
        logger.log(Level.FINER,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logFinest(String message, Object ... args){
        logger.log(Level.FINEST,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logInfo(String message, Object ... args){
        logger.log(Level.INFO,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logWarning(String message, Object ... args){
        logger.log(Level.WARNING,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logSevere(String message, Object ... args){
        logger.log(Level.SEVERE,message,args);
    }
    @SuppressWarnings({"unused"})
    private static void logException(Throwable ex){
        logger.log(Level.SEVERE,null,ex);
    }

    /**
     * Output that every dump method writes to; it feeds endlReWriter, so indentation is added here
     * and not by the callers.
     */
    private final Output out;
    private final EndLineReWriter endlReWriter;
    /**
     * Final destination, wrapped around System.out at construction and redirected by
     * output(Writer).
     */
    private final Output outDest;

    public SourceDump(){
        outDest = new Output(new OutputStreamWriter(System.out));
        // Prefixes each line with the current indent. indentWrited records whether the indent is
        // already on the current line, so it appears once per line, just before the first
        // character.
        endlReWriter = new EndLineReWriter(outDest) {
            protected boolean indentWrited = false;

            // With checkWrited true the indent is written only if the current line lacks it; with
            // false it is written regardless. Every caller in this class passes true.
            protected void writeIndent(boolean checkWrited) throws IOException {
                if(checkWrited) {
                    if(indentWrited)return;
                    writer.append(getIndent());
                    indentWrited = true;
                }else{
                    writer.append(getIndent());
                    indentWrited = true;
                }
            }

            // Emits the default end of line and clears indentWrited, so the next character starts
            // a freshly indented line; nothing happens while no writer is attached.
            protected void writeEndLine() throws IOException {
                if(writer!=null) {
                    writer.append(EndLine.Default.get());
                    indentWrited = false;
                }
            }

            // Each write path below first ensures the indent and then delegates; if the superclass
            // routes one path through another overridden one, the flag keeps the indent from
            // appearing twice.
            @Override
            protected void writeChar(char c) throws IOException {
                writeIndent(true);
                super.writeChar(c);
            }

            @Override
            public Writer append(char c) throws IOException {
                writeIndent(true);
                return super.append(c);
            }

            @Override
            public Writer append(CharSequence csq, int start, int end) throws IOException {
                writeIndent(true);
                return super.append(csq, start, end);
            }

            @Override
            public Writer append(CharSequence csq) throws IOException {
                writeIndent(true);
                return super.append(csq);
            }

            @Override
            public void write(String str, int off, int len) throws IOException {
                writeIndent(true);
                super.write(str, off, len);
            }

            @Override
            public void write(String str) throws IOException {
                writeIndent(true);
                super.write(str);
            }

            @Override
            public void write(char[] cbuf) throws IOException {
                writeIndent(true);
                super.write(cbuf);
            }

            @Override
            public void write(int c) throws IOException {
                writeIndent(true);
                super.write(c);
            }
        };
        out = new Output(endlReWriter);
    }

    /**
     * Nesting depth for indentation: callers raise it before dumping a child and lower it
     * afterwards, so it is back to its old value once a subtree is printed.
     */
    private int level = 0;

    /**
     * Depth 0 or below gives no indent; otherwise the "|---" unit is passed to Text.repeat with
     * the depth, so deeper nodes get a longer prefix.
     */
    protected synchronized String getIndent(){
        if( level<=0 )return "";
        return Text.repeat("|---",level);
    }

    /**
     * Redirects all later output by resetting outDest; null is rejected, so there is always a
     * target.
     */
    public synchronized void output(Writer writer){
        if(writer==null)throw new IllegalArgumentException( "writer==null" );
        outDest.reset(writer);
    }

    /**
     * The typed overloads recurse through here because their children are declared as Value, so
     * each child is re-dispatched by its runtime class. ConstString is tested before ConstValue,
     * so a node matching both gets the string form. Other classes print their toString and their
     * children one level deeper; a null node prints "null".
     */
    @SuppressWarnings({"unchecked"})
    public synchronized void dump(Value val){
        if( val instanceof AssignVar ){
            dump((AssignVar)val);
        }else if( val instanceof LambdaCall ){
            dump((LambdaCall)val);
        }else if( val instanceof Block ){
            dump((Block)val);
        }else if( val instanceof ReadVar ){
            dump((ReadVar)val);
        }else if( val instanceof ConstString){
            dump((ConstString)val);
        }else if( val instanceof ConstValue ){
            dump((ConstValue)val);
        }else if( val instanceof Sequence ){
            dump((Sequence)val);
        }else if( val instanceof TypeCastValue ){
            dump((TypeCastValue)val);
        }else if( val instanceof FunctionCall ){
            dump((FunctionCall)val);
        }else if( val!=null ){
            Value[] childrn = val.getChildren();
            out.println(val.toString());
            for( Value vc : childrn ){
                level++;
                dump(vc);
                level--;
            }
        }else{
            out.println("null");
        }

        // Runs after every node, nested ones included, so text reaches the destination node by
        // node.
        out.flush();
    }

    /**
     * Name table for dump(FunctionCall); setting null lets getMemory create a fresh one on next
     * use.
     */
    private Memory memory;
    public Memory getMemory() {
        if(memory!=null)return memory;
        memory = new Memory();
        return memory;
    }
    public void setMemory( Memory memory ) {
        this.memory = memory;
    }

    /**
     * Prints argument names numbered from 0, as "  0. x", and the body as the matched text of its
     * tokens joined by single spaces, skipping null tokens. "body:" appears whenever the lambda
     * exists, "arguments:" only when it has an argument list. Nothing here recurses or changes
     * level.
     */
    protected synchronized void dump(LambdaCall lc){
        if(lc==null)throw new IllegalArgumentException( "lc==null" );
        out.println("lambda call:");
        if(lc.lambda!=null) {
            if (lc.lambda.args != null) {
                int argi = -1;

                out.println("arguments:");
                for(String arg : lc.lambda.args){
                    argi++;
                    out.print("  ");
                    out.print(argi);
                    out.print(". ");
                    out.println(arg);
                }
            }

            out.println("body:");
            if(lc.lambda.body!=null){
                List<String> toks = new ArrayList<String>();
                for(Token t : lc.lambda.body){
                    if(t!=null)toks.add(t.getMatchedText());
                }
                out.println("  "+Text.join(toks," "));
            }
        }

    }
    
    /**
     * Shows the name and, when known, the class name, as "read variable x : java.lang.String";
     * without a definition only "read variable ..." is printed.
     */
    protected synchronized void dump(ReadVar rval){
        if(rval==null)throw new IllegalArgumentException( "rval==null" );
        DefineVar defvar = rval.getData();
        if(defvar==null){
            out.println("read variable ...");
            return;
        }

        String varn = defvar.getVarName();
        Class vart = defvar.getVarType();
        out.println("read variable "+varn+(vart==null ? "" : " : "+vart.getName()));
    }

    /**
     * Prints "block", then each child one level deeper.
     */
    protected synchronized void dump(Block bval){
        if( bval==null )throw new IllegalArgumentException("bval==null");
        out.println("block");
        Value[] childrn = bval.getChildren();
        for( Value vc : childrn ){
            level++;
            dump(vc);
            level--;
        }
    }

    /**
     * Header is "assign " plus the field access text, or "assign null" with no field; the assigned
     * children follow one level deeper.
     */
    protected synchronized void dump(AssignVar avar){
        if( avar==null )throw new IllegalArgumentException("avar==null");
        FieldAccess fa = avar == null ? null : avar.getField();
        String varn = fa == null ? null : fa.toString();
        out.println("assign "+varn);
        Value[] childrn = avar.getChildren();
        for( Value vc : childrn ){
            level++;
            dump(vc);
            level--;
        }
    }

    protected synchronized void dump(Sequence sval){
        if(sval==null)throw new IllegalArgumentException( "sval==null" );
        out.println("sequence");
        Value[] childrn = sval.getChildren();
        for( Value vc : childrn ){
            level++;
            dump(vc);
            level--;
        }
    }

    /**
     * Null prints "null"; a String prints its encoded literal with " : String"; any other constant
     * is printed as is.
     */
    protected synchronized void dump(ConstString constval){
        if( constval==null )throw new IllegalArgumentException("cval==null");
        Object cval = constval.getConst();
        if( cval==null ){
            out.println("null");
            return;
        }

        if(cval instanceof String){
            out.println(Text.encodeStringConstant((String)cval)+" : String");
            return;
        }

        out.println(cval);
    }

    /**
     * Same rules as for ConstString, plus Booleans, which print "true : Boolean" or "false :
     * Boolean".
     */
    protected synchronized void dump(ConstValue constval){
        if( constval==null )throw new IllegalArgumentException("cval==null");
        Object cval = constval.getConst();
        if( cval==null ){
            out.println("null");
            return;
        }

        if(cval instanceof String){
            out.println(Text.encodeStringConstant((String)cval)+" : String");
            return;
        }

        if(cval instanceof Boolean){
            if( (Boolean) cval )out.println("true : Boolean");
            else out.println("false : Boolean");
            return;
        }

        out.println(cval);
    }

    /**
     * A missing value or target type prints a marker line and stops. A Void target prints "cast as
     * void"; other targets print the type name from Declaration, with " implicit" for implicit
     * casts. The value follows one level deeper.
     */
    protected synchronized void dump(TypeCastValue tc){
        if(tc==null)throw new IllegalArgumentException( "tc==null" );
        Value val = tc.getValue();
        if( val==null ){
            out.println("!cast(null)");
            return;
        }

        Class<?> ftype = tc.getFromType();
        if( ftype==null && val instanceof ConstValue ){
            ftype = ((ConstValue)val).getType();
        }
        Class ttype = tc.getType();
        if(ttype==null){
            out.println("!cast(target=null)");
            return;
        }

        if( ttype==Void.class ){
            out.println("cast as void");
            level++;
            dump(val);
            level--;
            return;
        }
        
        String ttname = new Declaration().getTypeName(ttype);
        out.println("cast as "+ttname+(tc.isImplicit() ? " implicit" : ""));
        level++;
        dump(val);
        level--;
    }

    /**
     * Builds one line: the name found in memory or "undefined", then for a known function its
     * parameters as argN:type and its return type. Parameter types T0, T1 and return R give "(
     * arg0:T0, arg1:T1 ):R"; no parameters give "():R"; no function gives the name alone.
     */
    protected synchronized void dump(FunctionCall fcall){
        if(fcall==null)throw new IllegalArgumentException("fcall==null");

        Function fun = fcall.getFunction();
        String funNameR = getMemory().getNameOf(fun);
        String funName = funNameR!=null ? funNameR : "undefined";
        @SuppressWarnings({"StringBufferReplaceableByString"})
        StringBuilder fundecl = new StringBuilder();
        if(fun!=null) {
            fundecl.append("(");
            Class[] paramTypes = fun.getParameters();
            if(paramTypes.length>0) {
                fundecl.append(" ");
                for(int pi = 0; pi<paramTypes.length; pi++) {
                    if(pi>0)fundecl.append(", ");
                    String argName = "arg"+pi;
                    String argTypeName = new Declaration().getTypeName(paramTypes[pi]);
                    fundecl.append(argName).append(":").append(argTypeName);
                }
                fundecl.append(" ");
            }
            fundecl.append(")");

            Class retType = fun.getReturn();
            fundecl.append(":").append(new Declaration().getTypeName(retType));
        }
        out.println("call function "+funName + fundecl.toString());

        // The cast count sits one level deeper and shows only when positive.
        level++;
        int c = fcall.evalImplicitCastCount();
        if(c>0)out.println("implicit cast count = "+c);
        level--;

        // Each argument line starts "arg N: " one level deeper; since that line already has its
        // indent, the child's first line continues on it, and the child's own children go one
        // level further.
        int pi = -1;
        for(Value cval : fcall.getChildren()){
            pi++;
            level++;
            out.print("arg ");
            out.print(pi);
            out.print(": ");
            dump(cval);
            level--;
        }
    }
}
