package net.rim.ecmascript.runtime;

/**
 * A function written in Java. A call sets the parameters, the this object and the constructor
 * flag, then runs run(GlobalObject); the getters read them during the run.
 */
public class HostFunction extends ESFunction {

    /** The name the function is installed under. */
    String _name;

    /** The declared number of parameters, the value of its length field. */
    private final int length;

    long[] parmArray;
    int parmOffset;
    int parmCount;

    private ESObject thisObject;
    private boolean constructing;

    public HostFunction(String className, String name, int length, GlobalObject global) {
        super(global == null ? null : global.functionPrototype);
        _name = name;
        this.length = length;
    }

    public HostFunction(int id, String className, String name, int length, GlobalObject global) {
        this(className, name, length, global);
    }

    HostFunction(String className, String name, int length, boolean unused, boolean bootstrap,
            GlobalObject global) {
        this(className, name, length, global);
    }

    protected HostFunction(String className, String name) {
        this(className, name, 0, GlobalObject.getInstance());
    }

    /**
     * Calls run with the given parameters, this object and constructor flag, keeping those of
     * a call already under way.
     */
    final long call(GlobalObject global, ESObject that, long[] parms, int off, int count,
            boolean construct) throws ThrownValue {
        long[] savedArray = parmArray;
        int savedOffset = parmOffset, savedCount = parmCount;
        ESObject savedThis = thisObject;
        boolean savedConstructing = constructing;
        parmArray = parms;
        parmOffset = off;
        parmCount = count;
        thisObject = that;
        constructing = construct;
        try {
            return run(global);
        } finally {
            parmArray = savedArray;
            parmOffset = savedOffset;
            parmCount = savedCount;
            thisObject = savedThis;
            constructing = savedConstructing;
        }
    }

    /**
     * The body of the function.
     *
     * @return the result of the call
     */
    public long run(GlobalObject global) throws ThrownValue {
        return Value.UNDEFINED;
    }

    /**
     * @return parameter i, undefined when fewer were passed
     */
    public long getParm(int i) {
        return getParm(i, Value.UNDEFINED);
    }

    /**
     * @return parameter i, dflt when fewer were passed
     */
    public long getParm(int i, long dflt) {
        return i >= 0 && i < parmCount ? parmArray[parmOffset + i] : dflt;
    }

    public int getNumParms() {
        return parmCount;
    }

    public ESObject getThis() {
        return thisObject;
    }

    public boolean calledAsConstructor() {
        return constructing;
    }

    public String getName() {
        return _name;
    }

    /**
     * @return the context of the call under way, for calls made from it (none is kept yet)
     */
    Object getContext() {
        return null;
    }

    @Override
    public String getSource() {
        return "function " + (_name == null ? "" : _name) + "() { [native code] }\n";
    }

    /**
     * The length field: the declared number of parameters, ReadOnly.
     */
    @Override
    public long requestFieldValue(String name)
            throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException {
        if (name.equals(Names.length))
            return Value.makeIntegerValue(length);
        return super.requestFieldValue(name);
    }

    @Override
    public boolean notifyFieldChanged(String name, long value) throws ThrownValue {
        return name.equals(Names.length) || super.notifyFieldChanged(name, value);
    }
}
