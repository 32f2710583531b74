/*
 * Host function that installs a setter on a named field of its this object. It mirrors the getter
 * definer but fills the setter half of the field's AccessorPair, which is stored raw.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

final class DefineSetterFunction extends HostFunction
{
    DefineSetterFunction(ObjectBuiltins objBuiltins, String className,
                         String objName, int length, GlobalObject object)
        throws ThrownValue
    {
        // The declared length is always 2, whatever length is passed.
        super(className, objName, 2, object);
    }


    @Override
    public final long run(GlobalObject object)
        throws ThrownValue
    {
        ESObject    obj, pair;
        ESFunction  setter;
        String      elementName;
        long        elementVal;

        elementName = Convert.toString(getParm(0));
        setter = Value.checkIfFunctionValue(getParm(1));

        if (elementName == null || setter == null) {
            throw ThrownValue.error(Resources.getString(J2SEConstants.runtimeInvalidSetterUsage));
        }

        obj = getThis();
        elementVal = obj.getRawField(elementName);

        // Reusing an existing AccessorPair keeps a getter defined earlier; any non-pair value in
        // the field is overwritten.
        if ((pair = Value.checkIfObjectValue(elementVal)) == null
                || !(pair instanceof AccessorPair))
            pair = new AccessorPair();

        ((AccessorPair) pair).setSetter(setter);
        obj.setRawField(elementName, Value.makeObjectValue(pair));

        return Value.TRUE;
    }
}
