package net.rim.ecmascript.runtime;

import net.rim.ecmascript.util.Misc;

final class FunctionCallFunction extends HostFunction
{
    FunctionCallFunction( FunctionObject builtins, String className,
                          String objName, int length,
                          GlobalObject owner)
        throws ThrownValue
    {
        super( className, objName, 1, owner);
    }


    /**
     * Calls the function that 'this' refers to. The first parameter is
     * thisArg, the remaining parameters are passed as arguments.
     */
    @Override
    public final long run( GlobalObject owner)
        throws ThrownValue
    {
        int i = 0, numParms;

        // Get # of parms after thisArg
        if ((numParms = getNumParms() - 1) < 0)
            numParms = 0;

        long[] pParms = Misc.newMixedArray(numParms);

        // Populate mixed array with parameter values
        // shift parm list beyond thisArg
        for (i = 0; i < numParms; i++)
            pParms[i] = getParm(i+1);

        long retVal = FunctionObject.applyFunction(owner, this, pParms);
        // The array is released only after applyFunction returns, since the invoked function reads
        // from it.
        Misc.freeMixedArray(pParms);

        return retVal;
    }
}
