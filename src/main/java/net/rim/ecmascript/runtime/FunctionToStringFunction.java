/*
 * Host function that returns the source text of its this function as a string value. A this that
 * is not an ESFunction fails the cast and becomes an error naming toString.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

final class FunctionToStringFunction extends HostFunction
{
    FunctionToStringFunction( FunctionObject builtins, String className, String objName,
                       int length, GlobalObject owner)
        throws ThrownValue
    {
        // The declared length is always 0, whatever length is passed.
        super(className, objName, 0, owner);
    }


    @Override
    public final long run( GlobalObject owner)
        throws ThrownValue
    {
        try {
            return Value.makeStringValue(((ESFunction )getThis()).getSource());
        }
        catch (ClassCastException e)
        {
            // Bail if our caller is not a function object
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis),
                                Names.toString);
        }
    }
}
