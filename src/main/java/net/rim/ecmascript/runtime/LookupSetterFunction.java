/*
 * Host function that returns the setter stored on a named field of its this object, reading the
 * field raw so that the AccessorPair is seen rather than invoked.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

final class LookupSetterFunction extends HostFunction
{
    LookupSetterFunction(ObjectBuiltins objBuiltins, String className,
                         String objName, int length, GlobalObject object)
        throws ThrownValue
    {
        super(className, objName, 1, object);
    }


    @Override
    public final long run( GlobalObject object)
        throws ThrownValue
    {
        ESObject    obj, pair;
        long        elementVal;
        String      elementName;

        // Shares error message runtimeInvalidSetterUsage with defineSetter when the name cannot be converted.
        if ((elementName = Convert.toString(getParm(0))) == null)
            throw ThrownValue.error( Resources.getString(J2SEConstants.runtimeInvalidSetterUsage));

        obj = getThis();
        // A field holding no AccessorPair, or a pair with only a getter, gives undefined rather
        // than an error.
        elementVal = obj.getRawField(elementName);
        if ((pair = Value.checkIfObjectValue(elementVal)) != null &&
            pair instanceof AccessorPair) {
            ESFunction  setter;
            if ((setter = ((AccessorPair )pair).getSetter()) != null)
                return Value.makeObjectValue(setter);
            else
                return Value.UNDEFINED;
        }
        else
            return Value.UNDEFINED;
    }
}
