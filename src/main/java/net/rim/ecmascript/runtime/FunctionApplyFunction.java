package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

final class FunctionApplyFunction extends HostFunction
{
    FunctionApplyFunction( FunctionObject builtins, String className,
                           String objName, int length, GlobalObject owner)
        throws ThrownValue
    {
        super( className, objName, 2, owner);
    }


    /**
     * Calls the function that 'this' refers to with the parameters provided
     * in the second argument by setting their order to be that of the array.
     * The first argument is the thisArg to set for the function.
     */
    @Override
    public final long run(GlobalObject owner)
        throws ThrownValue
    {
        long value, retVal;
        ESObject array;

        // Type codes 2 and 3 for the second argument call with no arguments. Only ESArray and
        // Arguments-class objects are accepted; anything else raises a TypeError.
        switch (Value.getType(value = getParm(1)))
        {
        case 2:
        case 3:
            retVal =  FunctionObject.applyFunction(owner, this, Names.NoParms);
            break;

        default:
            if ((array =  Value.checkIfObjectValue(value)) != null
                && (array instanceof ESArray
                    || array.getObjectClass() == Names.Arguments)) {
                int  length, index;

                // the second parm is treated as an array: read its
                // length field and fetch the elements by index
                length = Convert.toInt32(array.getField(Names.length));

                long[] fParms = Misc.newMixedArray(length);

                // Reads indices 0 to length-1 in order. A length field of 3 reads elements 0, 1
                // and 2.
                for (index=0; index < length; index++)
                    fParms[index] = array.getElement(Value.makeIntegerValue(index));

                retVal =  FunctionObject.applyFunction(owner, this, fParms);

                // Released after the call returns, because the callee reads its arguments from
                // fParms.
                Misc.freeMixedArray(fParms);
            }
            else {
                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeApplyWantsArray));
            }
            break;
        }

        return retVal;
    }
}
