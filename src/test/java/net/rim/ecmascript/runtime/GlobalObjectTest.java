/*
 * Checks that a host function called through the global object sees the right this value,
 * constructor flag and parameters, even when it calls itself again through the same global object.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Calls of host functions through the global object.
 */
public class GlobalObjectTest {

    @Test
    public void hostFunctionCalls() throws ThrownValue {
        final GlobalObject g = GlobalObject.newInstance();
        final Object[] seen = new Object[2];
        // Sums n down to 0 by recursion: with 4 it returns 4+3+2+1+0 = 10, and it records the this
        // value and the constructor flag in seen.
        HostFunction sum = new HostFunction(Names.Object, "sum", 1, g) {
            public long run(GlobalObject global) throws ThrownValue {
                seen[0] = getThis();
                seen[1] = Boolean.valueOf(calledAsConstructor());
                long n = getParm(0);
                if (n == 0)
                    return n;
                long rest = global.callFunction(this, null, new long[] { Expr.sub(n, Value.ONE) });
                // the inner call must not disturb this call's parameters
                return Expr.add(getParm(0), rest);
            }
        };
        // Offset 1 and count 1 pass only the 4, so getParm(0) is 4; the null this value arrives as
        // g itself.
        long[] parms = { Value.ZERO, Value.makeIntegerValue(4), Value.ZERO };
        assertEquals(10, g.callFunction(sum, null, parms, 1, 1));
        assertSame(g, seen[0]);
        assertEquals(Boolean.FALSE, seen[1]);

        ESObject made = new ESObject();
        g.callConstructor(sum, made, new long[] { Value.ZERO });
        assertSame(made, seen[0]);
        assertEquals(Boolean.TRUE, seen[1]);
        // After the calls, length is the declared count of 1, and getParm(0) gives UNDEFINED.
        assertEquals(1, sum.getField(Names.length));
        assertEquals(Value.UNDEFINED, sum.getParm(0));
    }
}
