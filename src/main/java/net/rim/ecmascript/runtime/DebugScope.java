package net.rim.ecmascript.runtime;

/**
 * A link of a scope chain as a debugger sees it.
 */
public interface DebugScope {

    /**
     * @return the next link outward, null at the end of the chain
     */
    DebugScope getOuter();

    /**
     * @return the object whose fields are the variables of this scope
     */
    ESObject getObject();

    /**
     * @return the this value of this scope
     */
    long getThis();
}
