/*
 * Calls Math and Number.prototype functions directly through callFunction on a global object set
 * up by hand, with no script compiled. The tests check IEEE edge cases such as signed zero, NaN
 * and infinities, rounding in toFixed and toPrecision, radix conversion, and the errors for a bad
 * radix or a this value that is not a number.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Math and Number.prototype functions, called as the built-in functions they are.
 */
public class MathNumberTest {

    private GlobalObject g;
    private ESObject math;

    /**
     * Sets the object and number prototypes by hand and installs the Number members before
     * building Math.
     */
    @Before
    public void setUp() throws ThrownValue {
        g = GlobalObject.newInstance();
        g.objectPrototype = new ObjectBuiltins();
        g.numberPrototype = new NumberPrototype(g);
        g.numberPrototype.installMembers(g);
        math = new MathObject(g);
    }

    /**
     * Looks up the named function on holder and calls it with that as the this value.
     */
    private long call(ESObject holder, String name, ESObject that, long... args) throws ThrownValue {
        ESFunction f = Value.checkIfFunctionValue(holder.getField(name));
        return g.callFunction(f, that, args);
    }

    private double math(String name, double... args) throws ThrownValue {
        long[] values = new long[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = Value.makeDoubleValue(args[i]);
        return Value.getDoubleValue(call(math, name, math, values));
    }

    /**
     * Wraps d in an ESNumber to serve as this and converts the result to a string.
     */
    private String number(double d, String name, long... args) throws ThrownValue {
        return Convert.toString(call(g.numberPrototype, name, new ESNumber(d), args));
    }

    private static long i(int v) {
        return Value.makeIntegerValue(v);
    }

    @Test
    public void mathFunctions() throws ThrownValue {
        // pow(-0, y) is negative infinity for an odd negative y and positive infinity for an even
        // one, and any value to the power 0 is 1, NaN included.
        assertEquals(Double.NEGATIVE_INFINITY, math("pow", -0.0, -3), 0);
        assertEquals(Double.POSITIVE_INFINITY, math("pow", -0.0, -2), 0);
        assertEquals(1.0, math("pow", Double.NaN, 0), 0);
        assertEquals(0.125, math("pow", 2, -3), 0);
        // max with no arguments is negative infinity, and a NaN anywhere gives NaN.
        assertEquals(Double.NEGATIVE_INFINITY, math("max"), 0);
        assertTrue(Double.isNaN(math("max", 1, Double.NaN, 3)));
        // The bits are compared because a delta comparison treats -0.0 and 0.0 as equal;
        // round(-0.5) keeps the sign, and round(2.5) rounds up to 3.
        assertEquals(Double.doubleToLongBits(-0.0), Double.doubleToLongBits(math("min", 0.0, -0.0)));
        assertEquals(Double.doubleToLongBits(-0.0), Double.doubleToLongBits(math("round", -0.5)));
        assertEquals(3.0, math("round", 2.5), 0);
        // The absolute value of the smallest int, 2147483648, does not fit in an int.
        assertEquals(2147483648.0, math("abs", Integer.MIN_VALUE), 0);
        assertEquals(Math.PI, math("atan2", 0.0, -1), 0);
        assertEquals(-2.0, math("floor", -1.5), 0);
        assertTrue(Double.isNaN(math("sqrt", -1)));
        assertEquals(Math.E, Value.getDoubleValue(math.getField(Names.E)), 0);
        assertTrue(!math.putField(Names.PI, Value.ZERO) && !math.deleteField(Names.PI));
    }

    @Test
    public void toFixed() throws ThrownValue {
        assertEquals("3.14", number(3.14159, Names.toFixed, i(2)));
        assertEquals("0.00012", number(0.000123, Names.toFixed, i(5)));
        assertEquals("1234.6", number(1234.5678, Names.toFixed, i(1)));
        // Rounding 9.999 to 2 places carries all the way up, giving 10.00.
        assertEquals("10.00", number(9.999, Names.toFixed, i(2)));
        assertEquals("0", number(0, Names.toFixed, Value.UNDEFINED));
        // From 1e21 upward toFixed gives exponent form and ignores the digit count.
        assertEquals("1e+21", number(1e21, Names.toFixed, i(2)));
        assertEquals("-1e+22", number(-1e22, Names.toFixed, i(2)));
        assertEquals("-1.50", number(-1.5, Names.toFixed, i(2)));
    }

    /**
     * The whole test fails if it takes more than ten seconds.
     */
    @Test(timeout = 10000)
    public void toPrecisionAndRadix() throws ThrownValue {
        assertEquals("123.5", number(123.456, Names.toPrecision, i(4)));
        assertEquals("0.000012", number(0.00001234, Names.toPrecision, i(2)));
        assertEquals("1.2e+6", number(1234567, Names.toPrecision, i(2)));
        assertEquals("1.00", number(0.99999, Names.toPrecision, i(3)));
        assertEquals("ff", number(255, Names.toString, i(16)));
        assertEquals("-11111111", number(-255, Names.toString, i(2)));
        // 2^63 in base 2 is a 1 followed by 63 zeros.
        assertEquals("1" + "0".repeat(63), number(0x1p63, Names.toString, i(2)));
        assertEquals("0.1", number(0.5, Names.toString, i(2)));
        assertEquals("ff.8", number(255.5, Names.toString, i(16)));
        // a subnormal value, whose radix power would be below the smallest double
        assertEquals("0." + "0".repeat(268) + "4", number(Double.MIN_VALUE, Names.toString, i(16)));
        assertEquals("0.1", number(0.1, Names.toString, Value.UNDEFINED));
        try {
            // A radix of 1 throws a RangeError, read from the error's _type.
            number(1, Names.toString, i(1));
            throw new AssertionError("radix 1 accepted");
        } catch (ThrownValue e) {
            assertEquals(Names.RangeError, ((ESError) Value.getObjectValue(e.getValue()))._type);
        }
        try {
            // toFixed with a plain object as this throws a TypeError.
            call(g.numberPrototype, Names.toFixed, new ESObject(), i(1));
            throw new AssertionError("toFixed on a non-number accepted");
        } catch (ThrownValue e) {
            assertEquals(Names.TypeError, ((ESError) Value.getObjectValue(e.getValue()))._type);
        }
    }
}
