package net.rim.ecmascript.runtime;

import java.io.PrintStream;

import net.rim.ecmascript.regexp.RegExp;

/**
 * The global object: the outermost scope of a script, the prototypes and constructors of the
 * built-ins, the state a run shares, and the entry points that run scripts and call functions.
 * The global object a thread works for is found through getInstance.
 */
public class GlobalObject extends ESObject {

    /** The global object made last. */
    private static GlobalObject instance;

    /** The global object each thread works for, when it has been set. */
    private static final ThreadLocal<GlobalObject> threadInstance = new ThreadLocal<GlobalObject>();

    /** The language version; 120 selects the JavaScript 1.2 behaviours. */
    public int version;

    /** Set to ask running code to stop. */
    public volatile boolean abortRequested;

    /** Where the compiler reports to, null for nowhere. */
    public PrintStream compileContext;

    public int compileFlags;

    private boolean allowDelayedCompilation;

    boolean forceMultiline;
    RegExp lastRegExp;
    RegExp.MatchResult lastMatch;
    ESFunction regExpExec;

    ESObject objectPrototype;
    ESObject functionPrototype;
    ESObject arrayPrototype;
    ESObject booleanPrototype;
    ESObject numberPrototype;
    ESObject datePrototype;
    ESObject regExpPrototype;
    ESObject namespacePrototype;
    ESObject errorPrototype;
    ESObject evalErrorPrototype;
    ESObject rangeErrorPrototype;
    ESObject referenceErrorPrototype;
    ESObject syntaxErrorPrototype;
    ESObject typeErrorPrototype;
    ESObject uriErrorPrototype;

    Constructor numberConstructor;
    Constructor errorConstructor;
    Constructor evalErrorConstructor;
    Constructor rangeErrorConstructor;
    Constructor referenceErrorConstructor;
    Constructor syntaxErrorConstructor;
    Constructor uriErrorConstructor;

    /** The depth of the script calls under way. */
    final ScopeState scopeState = new ScopeState();

    public GlobalObject() {
        super(Names.global, null);
    }

    /**
     * @return the global object of this thread, else the one made last
     */
    public static GlobalObject getInstance() {
        GlobalObject g = threadInstance.get();
        return g != null ? g : instance;
    }

    public static GlobalObject newInstance() {
        return newInstance(new GlobalObject());
    }

    /**
     * Makes global the one getInstance gives where no thread has its own.
     */
    public static GlobalObject newInstance(GlobalObject global) {
        instance = global;
        global.objectPrototype = new ObjectBuiltins();
        global.setPrototype(global.objectPrototype);
        global.functionPrototype = new FunctionObject(global);
        global.arrayPrototype = new ArrayPrototype(global);

        ErrorObject error = new ErrorObject(global);
        global.errorPrototype = error;
        ErrorObject evalError = new EvalErrorObject(global);
        ErrorObject rangeError = new RangeErrorObject(global);
        ErrorObject referenceError = new ReferenceErrorObject(global);
        ErrorObject syntaxError = new SyntaxErrorObject(global);
        ErrorObject typeError = new ErrorObject(Names.TypeError, error);
        ErrorObject uriError = new URIErrorObject(global);
        global.evalErrorPrototype = evalError;
        global.rangeErrorPrototype = rangeError;
        global.referenceErrorPrototype = referenceError;
        global.syntaxErrorPrototype = syntaxError;
        global.typeErrorPrototype = typeError;
        global.uriErrorPrototype = uriError;

        global.errorConstructor = new ErrorObject.ErrorConstructor(Names.Error, error, global);
        global.evalErrorConstructor = new EvalErrorObject.EvalErrorConstructor(global);
        global.rangeErrorConstructor = new RangeErrorObject.RangeErrorConstructor(global);
        global.referenceErrorConstructor = new ReferenceErrorObject.ReferenceErrorConstructor(global);
        global.syntaxErrorConstructor = new SyntaxErrorObject.SyntaxErrorConstructor(global);
        global.uriErrorConstructor = new URIErrorObject.URIErrorConstructor(global);
        Constructor typeErrorConstructor =
                new ErrorObject.ErrorConstructor(Names.TypeError, typeError, global);
        error.installMembers(global);
        evalError.installMembers(global);
        rangeError.installMembers(global);
        referenceError.installMembers(global);
        syntaxError.installMembers(global);
        typeError.addErrorFields(typeErrorConstructor);
        uriError.installMembers(global);

        global.addHostFunction(global.errorConstructor);
        global.addHostFunction(global.evalErrorConstructor);
        global.addHostFunction(global.rangeErrorConstructor);
        global.addHostFunction(global.referenceErrorConstructor);
        global.addHostFunction(global.syntaxErrorConstructor);
        global.addHostFunction(typeErrorConstructor);
        global.addHostFunction(global.uriErrorConstructor);
        global.addHostFunction(new Interpreter.EvalFunction(global));
        return global;
    }

    /**
     * Java objects are reached only through the host's extensions.
     */
    public static void disableLiveConnect() {
    }

    /**
     * Stops being the global object getInstance gives.
     */
    public void clearInstance() {
        if (instance == this)
            instance = null;
        if (threadInstance.get() == this)
            threadInstance.remove();
    }

    /**
     * Makes this the global object of the calling thread.
     */
    public void setInstanceReference() {
        threadInstance.set(this);
    }

    public void clearInstanceReference() {
        threadInstance.remove();
    }

    /**
     * Asks the running script to stop.
     */
    public void stop() {
        abortRequested = true;
    }

    public ESObject getObjectPrototype() {
        return objectPrototype;
    }

    public void setAllowDelayedCompilation(boolean allow) {
        allowDelayedCompilation = allow;
    }

    public boolean getAllowDelayedCompilation() {
        return allowDelayedCompilation;
    }

    /**
     * Keeps the global code of a compile whose function is run. The functions hold their own
     * code, so nothing more needs keeping here.
     */
    void retainCompiledCode(CompiledScript code) {
    }

    public void setCompilerFlags(int flags) {
        compileFlags = flags;
    }

    /**
     * Runs compiled global code with this object as scope and this.
     *
     * @return the value of the last expression statement
     */
    public long run(CompiledScript script) throws ThrownValue {
        GlobalObject previous = threadInstance.get();
        setInstanceReference();
        try {
            abortRequested = false;
            return Interpreter.run(this, script);
        } finally {
            threadInstance.set(previous);
        }
    }

    public long callFunction(ESFunction function, ESObject that, long[] parms) throws ThrownValue {
        return callFunction(function, that, parms, 0, parms == null ? 0 : parms.length);
    }

    /**
     * Calls a function with count parameters from parms starting at off; a null this is the
     * global object.
     */
    public long callFunction(ESFunction function, ESObject that, long[] parms, int off, int count)
            throws ThrownValue {
        return call(function, that, parms, off, count, false);
    }

    /**
     * Calls a function as a constructor, with that as the object being made.
     */
    public long callConstructor(ESFunction function, ESObject that, long[] parms) throws ThrownValue {
        return call(function, that, parms, 0, parms == null ? 0 : parms.length, true);
    }

    long call(ESFunction function, ESObject that, long[] parms, int off, int count,
            boolean construct) throws ThrownValue {
        if (that == null)
            that = this;
        if (function instanceof HostFunction)
            return ((HostFunction) function).call(this, that, parms, off, count, construct);
        return Interpreter.invoke(this, function, that, parms, off, count, construct, null);
    }
}
