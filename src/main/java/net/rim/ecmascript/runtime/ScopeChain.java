package net.rim.ecmascript.runtime;

//  Link in a scope chain: the scope object and the associated this value.
final class ScopeChain implements DebugScope
{
    ScopeChain    outer;
    
    ESObject      object;
    ESObject      thisObject;
    
    ScopeChain(ScopeChain o, ESObject obj, ESObject _this) 
    {
        outer = o;
        object = obj;
        thisObject = _this;
    }

    public final DebugScope getOuter()
    {
        return outer;
    }
    public final ESObject getObject() 
    {
        return object;
    }
    
    /**
     * A null thisObject is reported as the script null value, not as a Java null.
     */
    public final long getThis() 
    {
        return thisObject == null ? Value.NULL : Value.makeObjectValue(thisObject);
    }
}
