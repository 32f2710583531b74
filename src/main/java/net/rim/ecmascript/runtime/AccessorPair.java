package net.rim.ecmascript.runtime;

/**
 * Holds a getter/setter pair that is stored as a field value.
 */
final class AccessorPair extends ESObject
{
    /**
     * Either function may be null. defineGetter and defineSetter each fill only one side, so a
     * pair can hold just a getter or just a setter.
     */
    private ESFunction      getterFunction;
    private ESFunction      setterFunction;

    final void setGetter( ESFunction getter) {
        getterFunction = getter;
    }

    final void setSetter( ESFunction setter) {
        setterFunction = setter;
    }

    final ESFunction getGetter() {
        return getterFunction;
    }

    final ESFunction getSetter() {
        return setterFunction;
    }

    /**
     * Calls registered getter function
     * @throws ThrownValue 
     */
    public final long callGetter( ESObject that)
        throws ThrownValue
    {
        // Invoke getter function
        if (getterFunction != null) {
            // Use the outermost object in the chain as 'this'
            ESObject obj = that;

            // Follows outer links to the last object. For a.outer = b and b.outer = c, with
            // c.outer null, the getter runs with c as 'this'. It receives no arguments.
            while ((obj = obj.outer) != null)
                that = obj;

            return GlobalObject.getInstance().callFunction(getterFunction,
                                                           that, new long[0]);
        }
        else
            return Value.UNDEFINED;
    }


    /**
     * Calls registered setter function
     * @throws ThrownValue 
     */
    public final void callSetter( ESObject that, long value)
        throws ThrownValue
    {
        // Invoke setter function
        if (setterFunction != null) {
            // Unlike callGetter, 'that' is passed without walking outer links. The value is the
            // only argument and the setter's result is discarded.
            GlobalObject.getInstance().callFunction( setterFunction, that,
                                                     new long[] { value });
        }
    }
}
