/*
 * Host function that returns the getter stored on a named field of its this object. The field is
 * read raw, so the AccessorPair itself is seen rather than the result of calling its getter.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

final class LookupGetterFunction extends HostFunction
{
    LookupGetterFunction( ObjectBuiltins builtins, String className,
                          String objName, int  length,
                          GlobalObject  owner)
        throws ThrownValue
    {
        super( className, objName, 1, owner);
    }


    @Override
    public final long run( GlobalObject  owner)
        throws ThrownValue
    {
        ESObject    obj, pair;
        long        elementVal;
        String      elementName;

        // Shares error message runtimeInvalidGetterUsage with defineGetter when the name cannot be converted.
        if ((elementName = Convert.toString(getParm(0))) == null)
            throw ThrownValue.error( Resources.getString(J2SEConstants.runtimeInvalidGetterUsage));

        obj = getThis();
        // A field holding no AccessorPair, or a pair whose getter was never set, gives undefined
        // rather than an error.
        elementVal = obj.getRawField(elementName);
        if ((pair = Value.checkIfObjectValue(elementVal)) != null &&
            pair instanceof AccessorPair) {
            ESFunction  getter;
            if ((getter = ((AccessorPair )pair).getGetter()) != null)
                return Value.makeObjectValue(getter);
            else
                return Value.UNDEFINED;
        }
        else
            return Value.UNDEFINED;
    }
}
