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
    Constructor typeErrorConstructor;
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
     * Makes global the one getInstance gives where no thread has its own, and installs the
     * built-in objects in it.
     */
    public static GlobalObject newInstance(GlobalObject global) {
        instance = global;
        try {
            global.installBuiltins();
        } catch (ThrownValue e) {
            throw new IllegalStateException(e.getMessage());
        }
        return global;
    }

    /**
     * Installs the built-in objects: the object prototype first, then the other prototypes,
     * then the constructors that read them, then the members that read the constructors.
     */
    private void installBuiltins() throws ThrownValue {
        objectPrototype = new ObjectBuiltins();
        setPrototype(objectPrototype);
        functionPrototype = new FunctionObject(this);

        arrayPrototype = new ArrayPrototype(this);
        booleanPrototype = new BooleanObject(this);
        numberPrototype = new NumberPrototype(this);
        datePrototype = new ESDate(this, Double.NaN);
        datePrototype.setPrototype(objectPrototype);
        regExpPrototype = new RegExpObject(this);
        regExpPrototype.setPrototype(objectPrototype);
        namespacePrototype = new NamespaceObject(this);
        ErrorObject error = new ErrorObject(this);
        errorPrototype = error;
        ErrorObject evalError = new EvalErrorObject(this);
        ErrorObject rangeError = new RangeErrorObject(this);
        ErrorObject referenceError = new ReferenceErrorObject(this);
        ErrorObject syntaxError = new SyntaxErrorObject(this);
        ErrorObject typeError = new TypeErrorObject(this);
        ErrorObject uriError = new URIErrorObject(this);
        evalErrorPrototype = evalError;
        rangeErrorPrototype = rangeError;
        referenceErrorPrototype = referenceError;
        syntaxErrorPrototype = syntaxError;
        typeErrorPrototype = typeError;
        uriErrorPrototype = uriError;

        addConstructor(objectPrototype, new ObjectBuiltins.ObjectConstructor(this));
        addConstructor(functionPrototype, new FunctionObject.FunctionConstructor(this));
        addConstructor(arrayPrototype, new ArrayPrototype.ArrayConstructor(this));
        addConstructor(booleanPrototype, new BooleanObject.BooleanConstructor(this));
        addConstructor(regExpPrototype, new RegExpObject.RegExpConstructor(this));
        addConstructor(namespacePrototype, new NamespaceObject.NamespaceConstructor(this));
        numberConstructor = new NumberPrototype.NumberConstructor(this);
        errorConstructor = new ErrorObject.ErrorConstructor(Names.Error, error, this);
        evalErrorConstructor = new EvalErrorObject.EvalErrorConstructor(this);
        rangeErrorConstructor = new RangeErrorObject.RangeErrorConstructor(this);
        referenceErrorConstructor = new ReferenceErrorObject.ReferenceErrorConstructor(this);
        syntaxErrorConstructor = new SyntaxErrorObject.SyntaxErrorConstructor(this);
        typeErrorConstructor = new TypeErrorObject.TypeErrorConstructor(this);
        uriErrorConstructor = new URIErrorObject.URIErrorConstructor(this);
        addHostFunction(numberConstructor);
        addHostFunction(errorConstructor);
        addHostFunction(evalErrorConstructor);
        addHostFunction(rangeErrorConstructor);
        addHostFunction(referenceErrorConstructor);
        addHostFunction(syntaxErrorConstructor);
        addHostFunction(typeErrorConstructor);
        addHostFunction(uriErrorConstructor);

        objectPrototype.installMembers(this);
        functionPrototype.installMembers(this);
        arrayPrototype.installMembers(this);
        booleanPrototype.installMembers(this);
        numberPrototype.installMembers(this);
        error.installMembers(this);
        evalError.installMembers(this);
        rangeError.installMembers(this);
        referenceError.installMembers(this);
        syntaxError.installMembers(this);
        typeError.installMembers(this);
        uriError.installMembers(this);
        HostFunction exec = new RegExpObject.ExecFunction(this);
        regExpExec = exec;
        regExpPrototype.addHostFunction(exec);

        addField(Names.Math, 2, Value.makeObjectValue(new MathObject(this)));
        addField(Names.NaN, 6, Value.NaN);
        addField(Names.Infinity, 6, Value.POSITIVE_INFINITY);
        addField(Names.undefined, 6, Value.UNDEFINED);
        addHostFunction(new Interpreter.EvalFunction(this));
    }

    /**
     * Puts a constructor on this object under its name, and links its prototype back to it.
     */
    private void addConstructor(ESObject prototype, Constructor constructor) {
        prototype.addField(Names.constructor, 2, Value.makeObjectValue(constructor));
        addHostFunction(constructor);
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

    /**
     * A null this is the global object; a script function called as a constructor with no object
     * of its own (null or the global object) makes one, whose prototype is the function's.
     */
    long call(ESFunction function, ESObject that, long[] parms, int off, int count,
            boolean construct) throws ThrownValue {
        if (construct && (that == null || that == this) && !(function instanceof HostFunction)) {
            ESObject proto = Value.getObjectValue(function.getField(Names.prototype));
            that = new ESObject(Names.Object, proto == null ? objectPrototype : proto);
        } else if (that == null) {
            that = this;
        }
        if (function instanceof HostFunction)
            return ((HostFunction) function).call(this, that, parms, off, count, construct);
        return Interpreter.invoke(this, function, that, parms, off, count, construct, null);
    }
}
