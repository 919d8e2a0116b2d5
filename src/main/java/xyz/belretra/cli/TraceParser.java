/*
 * Wraps each overridden parser step with entry and exit tracing, so a parse can be followed as an
 * indented log. Every step pushes its name on callStack through traceMethodEnter, calls the
 * superclass, then pops through traceMethodExit, so the stack depth mirrors the nesting of steps.
 * Lines are written only when the trace Options have an output and the step name is in
 * Options.getMethods(). The tokens at the current pointer and each step's result are shown in
 * shortened form. Options are created lazily and guarded by the inherited lock.
 */
package xyz.belretra.cli;

import java.io.StringWriter;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import xyz.belretra.collection.Pointer;
import xyz.belretra.text.Output;
import xyz.belretra.text.Text;
import xyz.belretra.text.parser.Token;

@SuppressWarnings({"StringConcatenation"})
public class TraceParser extends Parser {
    private static final Logger logger = Logger.getLogger(TraceParser.class.getName());
    // Read once at class load; a null level means an inherited level, and the flags then count
    // every level as enabled.
    private static final Level logLevel = logger.getLevel();
    private static final boolean isLogSevere = logLevel==null ? true : logLevel.intValue() <= Level.SEVERE.intValue();
    private static final boolean isLogWarning = logLevel==null ? true : logLevel.intValue() <= Level.WARNING.intValue();
    private static final boolean isLogInfo = logLevel==null ? true : logLevel.intValue() <= Level.INFO.intValue();
    private static final boolean isLogFine = logLevel==null ? true : logLevel.intValue() <= Level.FINE.intValue();
    private static final boolean isLogFiner = logLevel==null ? true : logLevel.intValue() <= Level.FINER.intValue();
    private static final boolean isLogFinest = logLevel==null ? true : logLevel.intValue() <= Level.FINEST.intValue();

    // Thin wrappers that log a message and its parameters at a fixed level; logException logs at
    // SEVERE with no message.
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

    public TraceParser(){
    }

    // Copies parser state through the superclass and takes a clone of the source's trace options;
    // a null source leaves the options to be created on first use.
    @SuppressWarnings({"CopyConstructorMissesField"})
    public TraceParser(TraceParser source){
        super(source);
        if(source!=null){
            options = source.getTraceOptions().clone();
        }
    }

    @Override
    public TraceParser clone(){
        return new TraceParser(this);
    }

    // Trace settings: where to print, how many tokens to show per pointer, and which step names
    // are traced.
    public class Options {
        public Options(){
        }

        /**
         * The output reference is shared, so both copies print to the same Output; the method set
         * is copied into a new set only if the source has one, otherwise the defaults load lazily.
         */
        public Options(Options source){
            if( source==null )throw new IllegalArgumentException("source==null");
            output = source.output;
            closeOutput = source.closeOutput;
            ptrLookupCount = source.ptrLookupCount;
            if(source.methods!=null){
                methods = new LinkedHashSet<String>();
                methods.addAll(source.methods);
            }
        }

        @Override
        public Options clone(){
            return new Options(this);
        }

        protected Output output = null;
        public Output getOutput(){
            try{
                lock.lock();
                return output;
            }finally{
                lock.unlock();
            }
        }
        public void setOutput(Output output){
            try{
                lock.lock();
                this.output = output;
            }finally{
                lock.unlock();
            }
        }

        private boolean closeOutput = false;

        public boolean isCloseOutput(){
            return closeOutput;
        }

        public void setCloseOutput(boolean closeOutput){
            this.closeOutput = closeOutput;
        }

        /**
         * Tokens shown from each pointer; values below 1 turn the token display off.
         */
        protected int ptrLookupCount = 3;
        public int getPtrLookupCount(){
            try{
                lock.lock();
                return ptrLookupCount;
            }finally{
                lock.unlock();
            }
        }

        public void setPtrLookupCount(int ptrLookupCount){
            try{
                lock.lock();
                this.ptrLookupCount = ptrLookupCount;
            }finally{
                lock.unlock();
            }
        }

        /**
         * The returned set is live, so adding or removing names changes what is traced. When unset
         * it is filled, in insertion order, with the twelve step names overridden below.
         */
        protected Set<String> methods;
        public Set<String> getMethods(){
            if(methods==null){
                methods = new LinkedHashSet<String>();
                methods.add( "parse" );
                methods.add( "bracket" );
                methods.add( "callValue" );
                methods.add( "functionCall" );
                methods.add( "stringConst" );
                methods.add( "numberConst" );
                methods.add( "readMemValue" );
                methods.add( "writeMemValue" );
                methods.add( "val" );
                methods.add( "postfixVal" );
                methods.add( "operator" );
                methods.add( "statements" );
            }
            return methods;
        }
    }

    private Options options;
    // Created on first use under the lock, so concurrent callers get one instance.
    public Options getTraceOptions() {
        try{
            lock.lock();
            if(options==null)options = new Options();
            return options;
        }finally{
            lock.unlock();
        }
    }

    // Names of the steps being run, innermost on top.
    protected Stack<String> callStack = new Stack<String>();
    // Depth 1 prints the top name alone; deeper stacks print "|---" passed to Text.repeat with
    // depth minus one, then the top name. For [parse, statements, val] that is the repeat for 2
    // followed by "val". An empty stack prints nothing.
    protected void traceCallStack( Output out ){
        if(out==null)return;
        if(callStack==null)return;
        if(callStack.isEmpty())return;
        if(callStack.size()==1){
            out.print(callStack.get(0));
            return;
        }
        out.print(Text.repeat("|---", callStack.size() - 1));
        out.print(callStack.get(callStack.size() - 1));
    }

    // Shows up to getPtrLookupCount() tokens as "[index:text]", where index is the pointer's index
    // plus the offset; index 5 with count 3 covers 5, 6 and 7. It stops at the first absent token,
    // and text over 30 characters is cut to its first 30 and marked "...".
    protected void tracePointer( Output out, Pointer<Token> ptr ){
        if(out==null)return;
        if(ptr==null)return;
        Options opts = getTraceOptions();
        if(opts==null)return;
        int count = opts.getPtrLookupCount();
        if(count<1)return;

        for(int c=0; c<count; c++){
            Token t = ptr.lookup( c );
            if(t==null)break;
            out.print("[");
            out.print(ptr.getIndex()+c);
            out.print(":");
            if(t!=null){
                String s = t.getMatchedText();
                if(s.length()>30){
                    out.print(Text.encodeStringConstant(s.substring(0, 30))+"...");
                }else{
                    out.print(Text.encodeStringConstant(s));
                }
            }
            out.print("]");
        }
    }

    // The push comes before the output check, so the stack stays paired with traceMethodExit even
    // while nothing is printed. A line is printed only for names in the traced set; the output is
    // flushed either way.
    protected void traceMethodEnter( String method ){
        if(method!=null)callStack.push(method);

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out==null )return;

        if( method!=null && opts.getMethods().contains(method) ){
            traceCallStack(out);
            out.println();
        }

        out.flush();
    }

    // As above, with ": " and the tokens at ptr after the stack prefix.
    protected void traceMethodEnter( String method, Pointer<Token> ptr ){
        if(method!=null)callStack.push(method);

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out==null )return;

        if( method!=null && opts.getMethods().contains(method) ){
            traceCallStack(out);
            out.print(": ");
            tracePointer(out, ptr);
            out.println();
        }

        out.flush();
    }

    // Adds " fun=" and the function's printed form after the tokens.
    protected void traceMethodEnter( String method, Pointer<Token> ptr, Function fun ){
        if(method!=null)callStack.push(method);

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out==null )return;
        
        if( method!=null && opts.getMethods().contains(method) ){
            traceCallStack(out);
            out.print(": ");
            tracePointer(out, ptr);
            out.print( " fun=" );
            out.print( fun );
            out.println();
        }

        out.flush();
    }

    // Marks the step with ">> " before the tokens; v1 is not printed.
    protected void traceMethodEnter( String method, Pointer<Token> ptr, Value v1 ){
        if(method!=null)callStack.push(method);

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out==null )return;

        if( method!=null && opts.getMethods().contains(method) ){
            traceCallStack(out);
            out.print(">> ");
            tracePointer(out, ptr);
            out.println();
        }

        out.flush();
    }

    // Pops before printing, so the prefix is the caller's: leaving val from [parse, statements,
    // val] prints the prefix for [parse, statements], then "= ...". The popped name decides
    // whether the line appears; an empty stack leaves it null, so nothing is printed.
    protected void traceMethodExit( Object result ){
        String method = null;
        if(!callStack.isEmpty()) {
            method = callStack.pop();
        }

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out==null )return;

        if( method!=null && opts.getMethods().contains(method) ){
            traceCallStack(out);
            if( result!=null ) {
                out.print("= ");
                if(result instanceof Value){
                    Value v = (Value) result;
                    Class type = v.getClass();
                    String typeName = type.getName();
                    // Strips this package's prefix from the node's class name, then adds the
                    // simple name of the node's result type.
                    if( typeName.startsWith("xyz.belretra.cli.") )typeName = typeName.substring("xyz.belretra.cli.".length());
                    Class valResType = v.getType();
                    out.print(typeName+":"+valResType.getSimpleName());
                    if( v instanceof ConstValue ){
                        Object constval = ((ConstValue)v).getConst();
                        if( constval==null ) {
                            out.print(" (null)");
                        }else {
                            if (constval instanceof String) {
                                String strConstVal = (String) constval;
                                if( strConstVal.length()>30 ) {
                                    out.print(" (" +Text.encodeStringConstant(strConstVal.substring(0,30))+ "...)");
                                }else {
                                    out.print(" (" + Text.encodeStringConstant(strConstVal) + ")");
                                }
                            } else {
                                String str = constval.toString();
                                // CRLF and LFCR are listed before single CR and LF, so a
                                // two-character break becomes one space; tabs become spaces too,
                                // keeping the text on one line before it is cut at 30 characters.
                                str = str.replaceAll("\\r\\n|\\n\\r|\\r|\\n|\\t", " ");
                                if(str.length()>30)str = str.substring(0,30)+"...";
                                out.print(" (" + str + ")");
                            }
                        }
                    }
                }else {
                    // Results that are not Value nodes print through toString.
                    out.print(result.toString());
                }
            }else{
                out.print("= null");
            }
            out.println();
        }

        out.flush();
    }

    // The stack prefix is rendered into a StringWriter so it can be passed, with a trailing space,
    // to Text.indent for the message. Without an output the method returns before the superclass
    // trace; a null message goes only to the superclass.
    @Override
    protected void trace(String message){
        if(message!=null) {
            Options opts = getTraceOptions();
            Output out = opts == null ? null : opts.getOutput();
            if (out == null) return;

            StringWriter sw = new StringWriter();
            Output o = new Output(sw);
            traceCallStack(o);
            o.flush();
            String l = Text.indent(message, sw.toString() + " ");
            out.println(l);
        }

        super.trace(message);
    }

    // After entering "parse" it lists the token count and each token numbered from 1 with its
    // encoded text, through trace so the lines carry the "parse" prefix, then parses and prints
    // the result.
    @Override
    public Value parse(Pointer<Token> ptr){
        traceMethodEnter("parse",ptr);
        trace("tokens count="+ptr.getList().size());
        int ti = -1;
        for(Token t : ptr.getList()){
            ti++;
            trace(""+(ti+1)+": "+Text.encodeStringConstant(t.getMatchedText()));
        }
        Value val = super.parse(ptr);
        traceMethodExit(val);

        Options opts = getTraceOptions();
        Output out = opts==null?null:opts.getOutput();
        if( out!=null )out.flush();
        
        return val;
    }
    
    // Each override below runs in the same order: enter with its own name, delegate, exit with the
    // result. The name must match an entry in Options.getMethods() for lines to appear.
    @Override
    protected BracketValue bracket(Pointer<Token> ptr){
        traceMethodEnter("bracket",ptr);
        BracketValue val = super.bracket(ptr);
        traceMethodExit(val);
        return val;
    }
    
    @Override
    protected Value callValue(Pointer<Token> ptr){
        traceMethodEnter("callValue",ptr);
        Value val = super.callValue(ptr);
        traceMethodExit(val);
        return val;
    }
    
    // Passes fun to the enter overload that prints it.
    @Override
    protected FunctionCall functionCall(Pointer<Token> ptr,Function fun){
        traceMethodEnter("functionCall",ptr,fun);
        FunctionCall res = super.functionCall(ptr, fun);
        traceMethodExit(res);
        return res;
    }
    
    @Override
    protected Value stringConst(Pointer<Token> ptr){
        traceMethodEnter("stringConst",ptr);
        Value res = super.stringConst(ptr);
        traceMethodExit(res);
        return res;
    }
    
    @Override
    protected Value numberConst(Pointer<Token> ptr){
        traceMethodEnter("numberConst",ptr);
        Value res = super.numberConst(ptr);
        traceMethodExit(res);
        return res;
    }
    
    @Override
    protected Value readMemValue(Pointer<Token> ptr){
        traceMethodEnter("readMemValue",ptr);
        Value res = super.readMemValue(ptr);
        traceMethodExit(res);
        return res;
    }

    @Override
    protected Value writeMemValue(Pointer<Token> ptr){
        traceMethodEnter("writeMemValue",ptr);
        Value res = super.writeMemValue(ptr);
        traceMethodExit(res);
        return res;
    }

    @Override
    protected Value val(Pointer<Token> ptr){
        traceMethodEnter("val",ptr);
        Value res = super.val(ptr);
        traceMethodExit(res);
        return res;
    }

    @Override
    protected Value postfixVal(Pointer<Token> ptr){
        traceMethodEnter("postfixVal",ptr);
        Value res = super.postfixVal(ptr);
        traceMethodExit(res);
        return res;
    }

    // Passes the left operand to the enter overload that marks operator steps with ">> ".
    @Override
    protected Value operator(Pointer<Token> ptr,Value v1){
        traceMethodEnter("operator",ptr,v1);
        Value res = super.operator(ptr, v1);
        traceMethodExit(res);
        return res;
    }

    // Like the others, it leaves callStack as it found it when the superclass returns normally.
    @Override
    protected Value statements(Pointer<Token> ptr){
        traceMethodEnter("statements",ptr);
        Value res = super.statements(ptr);
        traceMethodExit(res);
        return res;
    }
}
