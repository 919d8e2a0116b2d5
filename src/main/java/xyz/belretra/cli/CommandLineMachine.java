/*
 * Interprets command-line input: the constructor reads the DUMP_CLI variable and registers this
 * object and every CommandsPackage found by ServiceLoader into a lazily created Memory. The start
 * overloads turn an argument array or a script string into tokens with a Lexer, parse them with a
 * Parser, or a TraceParser when tracing is switched on, evaluate the resulting Value and
 * optionally dump the source tree and result. shell points the shared Output at an
 * InteractiveShell. getHelp lists named non-operator functions and operators grouped by first
 * parameter type, using Declaration for signatures and BasicTemplate for layout.
 */
package xyz.belretra.cli;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.WeakHashMap;

import xyz.belretra.cli.spi.CommandsPackage;
import xyz.belretra.collection.Pointer;
import xyz.belretra.fs.File;
import xyz.belretra.fs.FileSystems;
import xyz.belretra.text.Output;
import xyz.belretra.text.Text;
import xyz.belretra.text.parser.Token;
import xyz.belretra.text.template.BasicTemplate;

/**
 * Интерпретатор командной строки
 */
public class CommandLineMachine
{
    /**
     * Each logging helper looks up the logger named after this class on every call and logs the
     * message with its argument array at one fixed level; logException logs only the throwable,
     * with no message.
     */
    private static void logFine(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.FINE, message, args
        );
    }

    private static void logFiner(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.FINER, message, args
        );
    }

    private static void logFinest(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.FINEST, message, args
        );
    }

    private static void logInfo(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.INFO, message, args
        );
    }

    private static void logWarning(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.WARNING, message, args
        );
    }

    private static void logSevere(String message, Object ... args)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.SEVERE, message, args
        );
    }

    private static void logException(Throwable ex)
    {
        java.util.logging.Logger.getLogger(CommandLineMachine.class.getName()).log(
            java.util.logging.Level.SEVERE, null, ex
        );
    }

    /**
     * DUMP_CLI changes the dump flag only when the variable is set: "true" in any case turns it
     * on, and any other value turns it off. loadCommands runs last, so getMemory and getOutput
     * create their defaults during construction, before a caller can call setMemory.
     */
    public CommandLineMachine(){
        String dump_cli_var = System.getenv("DUMP_CLI");
        if( dump_cli_var!=null ){
            dump = dump_cli_var.equalsIgnoreCase("true");
        }

        loadCommands();
    }

    /**
     * Weak keys let a package object be dropped from this map once nothing else references it; the
     * value is always true, so the map acts as a set of SetOutput packages.
     */
    private final WeakHashMap setOutputCommands = new WeakHashMap();

    /**
     * Cмотри также {@link SetOutput}
     */
    protected Output output;

    /**
     * Created on first use by getMemory; all commands registered by this machine and all parsers
     * it creates share it.
     */
    protected Memory memory;

    /**
     * Registers this machine's own callable members first, passing it as both the cli and the
     * command holder, then each service-loaded package through loadCommands(Object), so SetOutput
     * packages receive getOutput().
     */
    public void loadCommands(){
        registerCommands(getMemory(), getOutput(),this,this);

        // ServiceLoader.load builds a fresh loader on every call, so each call works with newly
        // created package instances.
        for( CommandsPackage cp : ServiceLoader.load(CommandsPackage.class) ){
            if( cp==null )continue;

            loadCommands(cp);

            if( cp instanceof SetOutput ){
                setOutputCommands.put(cp, true);
            }
        }
    }

    /**
     * Unlike the instance method, this neither registers the machine itself nor records SetOutput
     * packages; a null output means SetOutput packages receive no output.
     */
    public static void loadCommands(Memory memory, Output output, CommandLineMachine cli){
        if( memory==null )throw new IllegalArgumentException("memory==null");

        for( CommandsPackage cp : ServiceLoader.load(CommandsPackage.class) ){
            if( cp==null )continue;

            registerCommands(memory, output, cli, cp);
        }
    }

    /**
     * Same as the three-argument form, but Memory.inspect receives a null machine.
     */
    public static void loadCommands(Memory memory, Output output){
        if( memory==null )throw new IllegalArgumentException("memory==null");

        for( CommandsPackage cp : ServiceLoader.load(CommandsPackage.class) ){
            if( cp==null )continue;

            registerCommands(memory, output, null, cp);
        }
    }

    /**
     * Загрузить команды из объекта.<br>
     *
     * Поддерживается интерфейс {@link SetOutput}:
     * объекту передается вывод {@link #getOutput()}.
     * @param commands Содержит callable операторы
     */
    public void loadCommands( Object commands ) {
        // A null holder is ignored silently here, while registerCommands still rejects a null
        // memory.
        if( commands==null )return;
        registerCommands(getMemory(), getOutput(), this, commands);
    }

    /**
     * Загрузить команды из объекта в указанную память.<br>
     *
     * Поддерживается интерфейс {@link SetOutput}:
     * если <i>output</i> не равен <b>null</b>, он передается объекту.
     *
     * @param commands Содержит callable операторы
     */
    public static void registerCommands( Memory memory, Output output, CommandLineMachine cli, Object commands ) {
        // The output is handed over before inspect runs, so a SetOutput holder already has it by
        // the time its members are registered; a null holder passes this check and then registers
        // nothing.
        if( memory==null )throw new IllegalArgumentException("memory==null");

        if( commands instanceof SetOutput ){
            if( output!=null ){
                ((SetOutput) commands).setOutput(output);
            }
        }

        if( commands!=null ) memory.inspect(commands,cli);
    }

    /**
     * Created on first call around System.out and kept; shell later calls reset on it instead of
     * replacing it.
     */
    public Output getOutput(){
        if( output!=null )return output;
        output = new Output(System.out, true);
        return output;
    }

    public Memory getMemory(){
        if( memory!=null )return memory;
        memory = new Memory();
        return memory;
    }

    public void setMemory(Memory memory){
        this.memory = memory;
    }

    /**
     * Read by createLexer, start and shell; setDump affects only lexers and shells created
     * afterwards, plus later start calls.
     */
    private boolean dump = false;
    private Output dumpOutput;

    public boolean isDump(){
        return dump;
    }

    public void setDump(boolean dump){
        this.dump = dump;
    }

    /**
     * Kept separate from getOutput so dump lines can go to a different target; the default wraps
     * System.out.
     */
    public Output getDumpOutput(){
        if( dumpOutput!=null )return dumpOutput;
        dumpOutput = new Output(System.out);
        return dumpOutput;
    }

    public void setDumpOutput(Output dumpOutput){
        this.dumpOutput = dumpOutput;
    }

    public Parser createParser(){
        return createParser(null);
    }

    /**
     * A non-null argument decides the matter, so false disables tracing even when TRACE_CLI is
     * true. With null, TRACE_CLI is checked first, and the system property is consulted only when
     * that variable is missing or not "true"; for example, TRACE_CLI=false with the property set
     * to true still turns tracing on.
     */
    public Parser createParser(Boolean _trace){
        Parser parser = null;
        if( _trace==null ){
            String traceEnvVar = System.getenv("TRACE_CLI");
            if( traceEnvVar!=null && traceEnvVar.equalsIgnoreCase("true") ){
                _trace=true;
            }else{
                String tr = System.getProperty("xyz.belretra.cli.CommandLineMachine.trace");
                if( tr!=null && tr.equalsIgnoreCase("true") ){
                    _trace=true;
                }
            }
        }
        if( _trace!=null && _trace ) {
            // With TRACE_CLI_OUT set, missing parent directories are created, the file is opened
            // for writing and the close-output flag is set, so start closes the file after the
            // run. Without it, trace goes to System.out and is never closed.
            TraceParser tparser = new TraceParser();
            parser=tparser;
            Output tout = null;
            String traceOut = System.getenv("TRACE_CLI_OUT");
            if(traceOut!=null){
                File traceFile = FileSystems.get(traceOut);
                File tdir = traceFile.getParent();
                if( !tdir.isExists() )tdir.mkdirs();
                OutputStream outstrm = traceFile.openWrite();
                OutputStreamWriter outw = new OutputStreamWriter(outstrm);
                tout = new Output(outw,true);
                tparser.getTraceOptions().setCloseOutput(true);
            }else{
                tout = new Output(System.out, true);
            }
            tparser.getTraceOptions().setOutput(tout);

            // The list replaces the default traced method set. Names are split on commas with no
            // trimming, so "a, b" keeps " b" with its leading space.
            String methods = System.getenv("TRACE_CLI_METHODS");
            if( methods!=null ){
                String methods_arr[] = methods.split(",");
                tparser.getTraceOptions().getMethods().clear();
                tparser.getTraceOptions().getMethods().addAll(Arrays.asList(methods_arr));
            }

            // Exclusions run after the include list, so a name given in both variables ends up
            // untraced.
            String exclude_methods = System.getenv("TRACE_CLI_METHODS_EXCLUDE");
            if( exclude_methods!=null ){
                String methods_arr[] = exclude_methods.split(",");
                for( String m : methods_arr ){
                    tparser.getTraceOptions().getMethods().remove(m);
                }
            }
        }
        // Both branches end here so every parser shares this machine's memory.
        if( parser==null )parser=new Parser();
        parser.setMemory(getMemory());
        return parser;
    }

    public Lexer createLexer(){
        Lexer lexer = new Lexer();
        // In dump mode the lexer writes its tokens to the dump output; otherwise it gets no dump
        // target.
        if( dump ){
            lexer.setDumpOutput(getDumpOutput());
        }
        return lexer;
    }

    public Object start( String[] args ){
        if( args==null )throw new IllegalArgumentException("args==null");
        // Array arguments are lexed without skipWhitespace, while the script form below turns it
        // on, because a whole script string contains separating blanks.
        return start(createLexer().parse(args));
    }

    public Object start( String script ){
        if( script==null )throw new IllegalArgumentException("script==null");

        Lexer lexer = createLexer();
        lexer.setSkipWhitespace(true);
        return start(lexer.parse(script));
    }

    /**
     * A null Value from the parser skips evaluation and returns null. Any throwable from eval is
     * held so that the dump and the trace-file close still happen, then rethrown: an Error
     * unchanged, anything else wrapped in a new Error, so a RuntimeException from a command
     * reaches the caller as the cause of an Error.
     */
    public Object start(Pointer<Token> toks){
        if( toks==null )throw new IllegalArgumentException("toks==null");

        Parser parser = createParser();
        parser.setMemory(getMemory());

        Object res = null;
        Value v = parser.parse(toks);
        Throwable evalErr = null;
        if( v!=null ) {
            try {
                res = v.eval();
            }catch(Throwable err){
                evalErr = err;
            }

            // The dump prints the parsed tree rendered by SourceDump, then the result's type name
            // and its trimmed toString, each under its own label. When eval failed, res is still
            // null, so the dump reports a null result before the error is rethrown.
            if( isDump() ) {
                StringWriter sw = new StringWriter();
                SourceDump sdump = new SourceDump();
                sdump.setMemory(parser.getMemory());
                sdump.output(sw);
                sdump.dump(v);

                getDumpOutput().println(
                    Text.indent(sw.toString().trim(), "[dump source tree] ")
                );
                getDumpOutput().flush();

                if (res != null) {
                    getDumpOutput().println(
                        Text.indent(
                            new Declaration().getTypeName(res.getClass()), "[dump result type] "
                        )
                    );

                    getDumpOutput().println(
                        Text.indent(res.toString().trim(), "[dump result     ] ")
                    );

                    getDumpOutput().flush();
                } else {
                    getDumpOutput().println(
                        "[dump result     ] null"
                    );
                    getDumpOutput().flush();
                }
            }
        }

        // Only a trace file opened in createParser is closed here; System.out is left open.
        if( parser instanceof TraceParser && ((TraceParser)parser).getTraceOptions().isCloseOutput() ){
            ((TraceParser)parser).getTraceOptions().getOutput().close();
        }

        if(evalErr!=null){
            if( evalErr instanceof Error) throw (Error)evalErr;
            throw new Error(evalErr);
        }

        return res;
    }

    /**
     * The shared Output is reset to the shell's writer, so commands that received it through
     * SetOutput write into the shell; in dump mode lexer dumps go to a console writer with a "
     * lexer> " prefix. The shell is only built, not started.
     */
    public InteractiveShell shell(){
        InteractiveShell shell = new InteractiveShell(this);

        getOutput().reset(shell.getOutputWriter());

        if( dump ){
            getDumpOutput().reset(shell.createConsoleWriter("   lexer> "));
        }

        return shell;
    }

    public String getHelp(){
        return generateHelp();
    }

    /**
     * Keeps every function in memory that is not among the operator functions, so commands and
     * operators never overlap in the help text.
     */
    private Iterable<Function> getCommands(){
        FunctionSetHelper fshlp = new FunctionSetHelper(getMemory());

        // все функции, кроме операторов
        fshlp = new FunctionSetHelper(
            fshlp.filter(fshlp.functions(), fshlp.not(fshlp.in(fshlp.operators().functions())))
        );

        return fshlp.functions();
    }

    /**
     * Overloads share one name key, and the insertion order of the LinkedHashMap keeps the listing
     * order stable; functions without a registered name are left out of help.
     */
    private Map<String, Set<Function>> getCommandsMap(){
        LinkedHashMap<String,Set<Function>> m = new LinkedHashMap<String,Set<Function>>();
        for( Function f : getCommands() ){
            String name = getMemory().getNameOf(f);
            if( name==null )continue;

            Set<Function> sf = m.get(name);
            if( sf == null ){
                sf = new LinkedHashSet<Function>();
                m.put(name,sf);
            }
            sf.add(f);
        }
        return m;
    }

    /**
     * Operators are grouped by the type of their first parameter, so two operators whose first
     * parameter is String appear under one String heading; operators with no parameters are
     * skipped.
     */
    private Map<Class, Set<Function>> getOperatorsMap(){
        LinkedHashMap<Class,Set<Function>> m = new LinkedHashMap<Class, Set<Function>>();
        FunctionSetHelper fshlp = new FunctionSetHelper(getMemory());
        fshlp = fshlp.operators();
        for( Function fOP : fshlp.functions() ){
            Class opParams[] = fOP.getParameters();
            if( opParams.length<=0 )continue;

            Set<Function> sf = m.get(opParams[0]);
            if(sf==null){
                sf = new LinkedHashSet<Function>();
                m.put(opParams[0], sf);
            }
            sf.add(fOP);
        }
        return m;
    }

    private String generateHelp(){
        String commands = generateHelpOfCommands();
        String operators = generateHelpOfOperators();

        // The template is aligned before binding, and both sections are inserted as whole blocks.
        return BasicTemplate.template("Commands:\n${commands}\n\nOperators:\n${operators}")
            .align()
            .bind("commands",commands)
            .bind("operators",operators)
            .eval();
    }

    private String generateHelpOfOperators(){
        String fundescjoin = "\n\n";
        StringBuilder sb = new StringBuilder();

        // This Declaration gets its own empty Memory because it is only used for getTypeName,
        // which never reads memory.
        Declaration decl = new Declaration(new Memory());

        for (Map.Entry<Class, Set<Function>> me : getOperatorsMap().entrySet()) {
            Class cls = me.getKey();
            sb.append("  ");
            sb.append( decl.getTypeName(cls) );
            sb.append("\n");

            // i counts non-null operators, so a newline goes before every help block except the
            // first in a group.
            int i = -1;
            for( Function op : me.getValue() ){
                if( op==null )continue;

                i++;

                String help = generateHelpOfOperator(op);
                if (help != null) {
                    if( i>0 )sb.append("\n");
                    sb.append(help);
                }
            }
            sb.append(fundescjoin);
        }

        return sb.toString();
    }

    /**
     * Only operators implementing GetHelp add template lines; for any other operator the template
     * stays empty and the result is the evaluated empty template.
     */
    private String generateHelpOfOperator(Function operator) {
        Declaration declr = new Declaration(getMemory());

        LinkedHashMap help = new LinkedHashMap();
        StringBuilder stmpl = new StringBuilder();

        String name = getMemory().getNameOf(operator);
        // The operator prefix is removed so the name appears as the user types it.
        name = Text.trimStart(name, getMemory().getOperatorPrefix());

        String shortDesc = null;
        String longDesc = null;
        String retHelp = null;

        help.put("name", name);
        help.put("declare", declr.getDeclareOf(operator) );
        if( operator instanceof GetHelp) {
            GetHelp gh = (GetHelp) operator;

            shortDesc = gh.getShortHelp();

            help.put("short",shortDesc);

            stmpl.append("    ${help.declare}").append("\n");

            if( shortDesc!=null && shortDesc.length()>0 ){
                stmpl.append("      ${help.short:60}");
                stmpl.append("\n");
            }

            // Parameter rows use keys indexed by position and appear only where getParameterHelp
            // returns text; for two parameters with help only at index 1, only the param1 keys are
            // bound, and the "parameters:" header still appears because one row exists.
            Class[] paramTypes = operator.getParameters();
            if(paramTypes!=null && paramTypes.length>0){
                StringBuilder sptmpl = new StringBuilder();
                for( int pi=0; pi<paramTypes.length; pi++ ){
                    String paramHelp = gh.getParameterHelp(pi);
                    if( paramHelp!=null && paramHelp.length()>0){

                        help.put("param"+pi+"name", declr.getParamNameOf(operator,pi) );
                        help.put("param"+pi+"help", paramHelp);
                        help.put("param"+pi+"type", declr.getTypeName(paramTypes[pi]));

                        sptmpl.append("        ${help.param"+pi+"name}");
                        sptmpl.append(" : ${help.param"+pi+"type}");
                        sptmpl.append(" - ${help.param"+pi+"help:60}");
                        sptmpl.append("\n");
                    }
                }
                if( sptmpl.length()>0 ){
                    stmpl.append("      parameters:").append("\n");
                    stmpl.append(sptmpl);
                }
            }

            retHelp = gh.getReturnHelp();
            if( retHelp!=null && retHelp.length()>0 ){
                help.put("return",retHelp);
                stmpl.append("      return:").append("\n");
                stmpl.append("        ${help.return:70}").append("\n");
            }

            longDesc = gh.getLongHelp();
            if( longDesc!=null && longDesc.length()>0 ){
                help.put("long", longDesc);
                stmpl.append("      ${help.long:70}").append("\n");
            }

            String sample = gh.getSampleHelp();
            if( sample!=null && sample.length()>0 ){
                help.put("sample",sample);
                stmpl.append("      sample:").append("\n");
                stmpl.append("        ${help.sample:70}").append("\n");
            }
        }

        BasicTemplate.EasyTemplate templ = BasicTemplate.template(stmpl.toString());
        templ.bind("help",help);
        templ.align();
        return templ.eval();
    }

    /**
     * Entries are joined by a blank line, never before the first one, and trailing whitespace is
     * stripped from each entry first so the spacing stays even.
     */
    private String generateHelpOfCommands(){
        String fundescjoin = "\n\n";
        StringBuilder sb = new StringBuilder();
        for (String name : getCommandsMap().keySet()) {
            for( Function fun : getCommandsMap().get(name) ){
                if( name==null || fun==null)continue;

                String funhelp = generateHelpOfCommand(name, fun);
                if(funhelp!=null){
                    funhelp = funhelp.replaceAll("\\s+$", "");
                }
                if( funhelp!=null ){
                    if(sb.length()>0)sb.append(fundescjoin);
                    sb.append(funhelp);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The help is a heading line with the name and optional short text, then the name followed by
     * its declaration; GetHelp adds parameter, return, long and sample sections only where their
     * text is not empty. A function without GetHelp gets just the two lines.
     */
    private String generateHelpOfCommand(String name, Function fun) {
        LinkedHashMap help = new LinkedHashMap();
        StringBuilder stmpl = new StringBuilder();

        // No Memory is given here, so an operator among the commands would be named by its
        // toString rather than by its registered name.
        Declaration declaration = new Declaration();
        String decl = declaration.getDeclareOf(fun);

        help.put("name", name);
        help.put("declare",decl);

        String shortDesc = null;
        String longDesc = null;
        String retHelp = null;
        if( fun instanceof GetHelp ){
            GetHelp gh = (GetHelp)fun;
            shortDesc = gh.getShortHelp();
            longDesc = gh.getLongHelp();

            help.put("short",shortDesc);

            stmpl.append("  ${help.name}");
            if( shortDesc!=null && shortDesc.length()>0 ){
                stmpl.append(" -  ${help.short:50}");
            }
            stmpl.append("\n");
            stmpl.append("    ${help.name}${help.declare}").append("\n");

            Class[] paramTypes = fun.getParameters();
            if(paramTypes!=null && paramTypes.length>0){
                StringBuilder sptmpl = new StringBuilder();
                for( int pi=0; pi<paramTypes.length; pi++ ){
                    String paramHelp = gh.getParameterHelp(pi);
                    if( paramHelp!=null && paramHelp.length()>0){

                        help.put("param"+pi+"name", declaration.getParamNameOf(fun, pi) );
                        help.put("param"+pi+"help", paramHelp);
                        help.put("param"+pi+"type", declaration.getTypeName(paramTypes[pi]));

                        sptmpl.append("      ${help.param"+pi+"name}");
                        sptmpl.append(" : ${help.param"+pi+"type}");
                        sptmpl.append(" - ${help.param"+pi+"help:60}");
                        sptmpl.append("\n");
                    }
                }
                if( sptmpl.length()>0 ){
                    stmpl.append("    parameters:").append("\n");
                    stmpl.append(sptmpl);
                }
            }

            retHelp = gh.getReturnHelp();
            if( retHelp!=null && retHelp.length()>0 ){
                help.put("return",retHelp);
                stmpl.append("    return:").append("\n");
                stmpl.append("      ${help.return:70}").append("\n");
            }

            if( longDesc!=null && longDesc.length()>0 ){
                help.put("long", longDesc);
                stmpl.append("    ${help.long:70}").append("\n");
            }

            String sample = gh.getSampleHelp();
            if( sample!=null && sample.length()>0 ){
                help.put("sample",sample);
                stmpl.append("    sample:").append("\n");
                stmpl.append("      ${help.sample:70}").append("\n");
            }
        }else{
            stmpl.append("  ${help.name}").append("\n");
            stmpl.append("    ${help.name}${help.declare}").append("\n");
        }

        BasicTemplate.EasyTemplate templ = BasicTemplate.template(stmpl.toString());
        templ.bind("help",help);
        templ.align();
        return templ.eval();
    }
}
