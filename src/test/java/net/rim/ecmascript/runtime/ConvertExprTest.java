/*
 * Builds script values as longs through Value and checks Convert and Expr on them directly,
 * without running a script. Each case pairs an input with its expected result and covers edge
 * values such as negative zero, NaN, the int boundary and wraparound at 2^32.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * ES3 conversions (section 9) and operators (section 11) on script values.
 */
public class ConvertExprTest {

    private GlobalObject g;

    @Before
    public void setUp() {
        // A new global for each test keeps prototype settings from carrying over between tests.
        g = GlobalObject.newInstance();
        g.objectPrototype = new ObjectBuiltins();
    }

    private static long d(double v) {
        return Value.makeDoubleValue(v);
    }

    private static long s(String v) {
        return Value.makeStringValue(v);
    }

    private static String str(long v) throws ThrownValue {
        return Convert.toString(v);
    }

    @Test
    public void numberToString() throws ThrownValue {
        assertEquals("0.1", str(d(0.1)));
        // At 1e21 the output switches to exponent form; 1e20 still prints all its digits.
        assertEquals("1e+21", str(d(1e21)));
        assertEquals("100000000000000000000", str(d(1e20)));
        // Negative zero prints as "0".
        assertEquals("0", str(Value.MINUS_ZERO));
        assertEquals("0.3333333333333333", str(d(1.0 / 3)));
        // Magnitudes below 1e-6 use exponent form, while 1e-6 itself stays decimal.
        assertEquals("-1.5e-7", str(d(-1.5e-7)));
        assertEquals("0.000001", str(d(1e-6)));
        assertEquals("123.456", str(d(123.456)));
        assertEquals("-2147483648", str(Value.makeIntegerValue(Integer.MIN_VALUE)));
        assertEquals("NaN", str(Value.NaN));
        assertEquals("-Infinity", str(Value.NEGATIVE_INFINITY));
    }

    @Test
    public void stringToNumber() throws ThrownValue {
        // Surrounding whitespace, a newline included, is ignored, and hex is read, so 0x1F gives
        // 31.
        assertEquals(31.0, Convert.toDouble(s(" 0x1F\n")), 0);
        assertEquals(125.0, Convert.toDouble(s("\t12.5e1 ")), 0);
        // A string of only whitespace converts to 0, not NaN.
        assertEquals(0.0, Convert.toDouble(s("  ")), 0);
        assertEquals(-0.5, Convert.toDouble(s("-.5")), 0);
        assertEquals(Double.NEGATIVE_INFINITY, Convert.toDouble(s("-Infinity")), 0);
        // Trailing letters, a bare exponent or prefix, an inner space and a signed hex value all
        // give NaN.
        for (String bad : new String[] { "abc", "1e", "0x", "1f", "NaN", "1 2", "+0x10", "." })
            assertTrue(bad, Double.isNaN(Convert.toDouble(s(bad))));
        assertEquals(1.0, Convert.toDouble(Value.TRUE), 0);
        assertEquals(0.0, Convert.toDouble(Value.NULL), 0);
        assertTrue(Double.isNaN(Convert.toDouble(Value.UNDEFINED)));
    }

    @Test
    public void integerConversions() throws ThrownValue {
        // Values wrap modulo 2^32: 4294967301 - 4294967296 = 5, and 2147483648 lands on
        // Integer.MIN_VALUE.
        assertEquals(5, Convert.toInt32(d(4294967301.0)));
        assertEquals(Integer.MIN_VALUE, Convert.toInt32(d(2147483648.0)));
        // The fraction is truncated toward zero before wrapping, so -1.9 gives -1.
        assertEquals(-1, Convert.toInt32(d(-1.9)));
        assertEquals(-1, Convert.toInt32(d(4294967295.0)));
        assertEquals(4294967295L, Convert.toUint32(Value.makeIntegerValue(-1)));
        // NaN and the infinities convert to 0.
        assertEquals(0, Convert.toUint32(Value.NaN));
        assertEquals(0, Convert.toInt32(Value.POSITIVE_INFINITY));
        assertEquals(-3, Convert.toInteger(d(-3.7)));
        // A non-numeric string becomes NaN and then 0.
        assertEquals(0, Convert.toInteger(s("x")));
    }

    @Test
    public void toBoolean() {
        assertFalse(Convert.toBoolean(s("")));
        assertFalse(Convert.toBoolean(Value.NaN));
        assertFalse(Convert.toBoolean(Value.MINUS_ZERO));
        assertFalse(Convert.toBoolean(Value.NULL));
        // Any non-empty string is true, "0" included.
        assertTrue(Convert.toBoolean(s("0")));
        assertTrue(Convert.toBoolean(d(0.5)));
        assertTrue(Convert.toBoolean(Value.makeObjectValue(new ESObject())));
    }

    @Test
    public void toObjectOfNullIsTypeError() {
        try {
            Convert.toObject(Value.NULL);
        } catch (ThrownValue e) {
            // The failure arrives as a ThrownValue that carries an ESError, whose _type names the
            // error.
            assertEquals(Names.TypeError, ((ESError) Value.getObjectValue(e.getValue()))._type);
            return;
        }
        throw new AssertionError("no TypeError");
    }

    @Test
    public void arithmetic() throws ThrownValue {
        // A string operand turns + into concatenation, so 1 + "2" gives "12".
        assertEquals("12", str(Expr.add(Value.ONE, s("2"))));
        assertEquals("anull", str(Expr.add(s("a"), Value.NULL)));
        // Small integer results compare equal to plain ints, so an int can serve directly as a
        // value, as the next line does with Integer.MAX_VALUE.
        assertEquals(2, Expr.add(Value.ONE, Value.TRUE));
        // MAX_VALUE + 1 leaves the int range, so the sum becomes the double 2147483648.
        assertEquals(2147483648.0, Value.getDoubleValue(Expr.add(Integer.MAX_VALUE, Value.ONE)), 0);
        assertTrue(Double.isNaN(Value.getDoubleValue(Expr.add(Value.ONE, Value.UNDEFINED))));
        // The remainder takes the sign of the dividend: -7 % 3 is -1.
        assertEquals(-1, Expr.mod(d(-7), d(3)));
        assertEquals(1.5, Value.getDoubleValue(Expr.mod(d(5.5), d(2))), 0);
        assertEquals(Value.MINUS_ZERO, Expr.neg(Value.ZERO));
        // Dividing by positive zero gives an infinity with the dividend's sign.
        assertEquals(Value.NEGATIVE_INFINITY, Expr.div(d(-1), Value.ZERO));
        assertEquals(-3, Expr.sub(s("2"), d(5)));
        assertEquals(6, Expr.mul(s("2"), d(3)));
    }

    @Test
    public void bitOperators() throws ThrownValue {
        // -1 >>> 0 is 4294967295, which is beyond the int range, so it comes back as a double.
        assertEquals(4294967295L, Value.getDoubleValue(Expr.ursh(d(-1), Value.ZERO)), 0);
        // The shift count is masked to five bits, so 33 acts as 1 and 1 << 1 is 2.
        assertEquals(2, Expr.lsh(Value.ONE, d(33)));
        assertEquals(-4, Expr.rsh(d(-8), Value.ONE));
        assertEquals(-1, Expr.bitnot(Value.ZERO));
        assertEquals(6, Expr.bitxor(d(5), d(3)));
        // 4294967297 wraps to 1 before the and, so 1 & 3 is 1.
        assertEquals(1, Expr.bitand(d(4294967297.0), d(3)));
        assertEquals(7, Expr.bitor(s("5"), d(2)));
    }

    @Test
    public void equality() throws ThrownValue {
        assertTrue(Expr.eq(Value.NULL, Value.UNDEFINED));
        assertTrue(Expr.eq(s("1"), Value.ONE));
        // true becomes 1 and "1" becomes 1, so the two are equal.
        assertTrue(Expr.eq(Value.TRUE, s("1")));
        assertTrue(Expr.eq(Value.MINUS_ZERO, Value.ZERO));
        assertFalse(Expr.eq(Value.NaN, Value.NaN));
        // null equals only null and undefined, not 0.
        assertFalse(Expr.eq(Value.NULL, Value.ZERO));
        assertFalse(Expr.eq(Value.UNDEFINED, s("")));
        assertFalse(Expr.stricteq(s("1"), Value.ONE));
        assertTrue(Expr.stricteq(Value.MINUS_ZERO, Value.ZERO));
        assertFalse(Expr.stricteq(Value.NaN, Value.NaN));
        // Strict equality compares string contents: the second string is built at run time and
        // still matches.
        assertTrue(Expr.stricteq(s("ab"), Value.makeStringValue("a" + "b".trim())));
        ESObject a = new ESObject(), b = new ESObject();
        assertTrue(Expr.eq(Value.makeObjectValue(a), Value.makeObjectValue(a)));
        assertFalse(Expr.eq(Value.makeObjectValue(a), Value.makeObjectValue(b)));
    }

    @Test
    public void relational() throws ThrownValue {
        // Two strings compare by character, so "10" < "9"; a number and a string compare
        // numerically, so 10 < 9 is false.
        assertTrue(Expr.lt(s("10"), s("9")));
        assertFalse(Expr.lt(d(10), s("9")));
        assertTrue(Expr.lt(s("a"), s("b")));
        assertTrue(Expr.ge(Value.ONE, Value.ONE));
        assertTrue(Expr.le(Value.NULL, Value.ZERO));
        assertTrue(Expr.gt(d(2.5), Value.TRUE));
        // A NaN operand, including undefined after it converts to NaN, makes every relation false.
        for (long other : new long[] { Value.ONE, Value.NaN, s("x") }) {
            assertFalse(Expr.lt(Value.NaN, other));
            assertFalse(Expr.le(Value.NaN, other));
            assertFalse(Expr.gt(other, Value.UNDEFINED));
            assertFalse(Expr.ge(other, Value.UNDEFINED));
        }
    }

    @Test
    public void objectsBecomePrimitivesThroughTheirMethods() throws ThrownValue {
        ESObject o = new ESObject();
        o.addHostFunction(new HostFunction(Names.Object, Names.valueOf, 0, g) {
            public long run(GlobalObject global) {
                return Value.makeIntegerValue(42);
            }
        });
        o.addHostFunction(new HostFunction(Names.Object, Names.toString, 0, g) {
            public long run(GlobalObject global) {
                return Value.makeStringValue("obj");
            }
        });
        long v = Value.makeObjectValue(o);
        // + uses valueOf, so 42 + 1 = 43, and == against "42" also goes through valueOf;
        // conversion to a string uses toString instead.
        assertEquals(43, Expr.add(v, Value.ONE));
        assertEquals("obj", Convert.toString(v));
        assertTrue(Expr.eq(v, s("42")));
        // The string is wrapped in double quotes, and the inner quote is escaped.
        assertEquals("\"a\\\"b\"", Convert.toSourceString(s("a\"b"), false));
        try {
            // An object with neither method cannot become a primitive, so the conversion throws.
            Convert.toString(Value.makeObjectValue(new ESObject()));
        } catch (ThrownValue e) {
            return;
        }
        throw new AssertionError("an object without conversion methods must throw");
    }
}
