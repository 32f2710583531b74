/*
 * Host function that installs a getter on a named field of its this object. run converts parameter
 * 0 to the field name and checks that parameter 1 is a function. It then attaches the getter to an
 * AccessorPair and stores that pair raw in the field.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

final class DefineGetterFunction extends HostFunction
{
    DefineGetterFunction(ObjectBuiltins objBuiltins,
                         String className, String objName,
                         int length, GlobalObject object)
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
        ESFunction  getter;
        long        elementVal;
        String      elementName;

        elementName = Convert.toString(getParm(0));
        getter = Value.checkIfFunctionValue(getParm(1));

        if (elementName == null || getter == null) {
            // Create ThrownValue from ES error string
            throw ThrownValue.error(
                    Resources.getString(J2SEConstants.runtimeInvalidGetterUsage));
        }
        obj = getThis();
        elementVal = obj.getRawField(elementName);

        // If the field already holds an AccessorPair, that pair is reused, so a setter defined
        // earlier survives. Any other value in the field is replaced by a fresh pair.
        if ((pair = Value.checkIfObjectValue(elementVal)) == null ||
            !(pair instanceof AccessorPair)) {
            pair = new AccessorPair();
        }

        ((AccessorPair )pair).setGetter(getter);
        obj.setRawField(elementName, Value.makeObjectValue(pair));

        return Value.TRUE;
    }
}
