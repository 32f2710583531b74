/*
 * Implements the script operators on encoded values as static methods that convert their operands
 * through Convert and return an encoded value or a boolean. Type-0 operands take fast paths in
 * add, sub and less. Otherwise operands are reduced to primitives and then to doubles or strings.
 * All four relational operators share less, which reports NaN separately.
 */
package net.rim.ecmascript.runtime;

/**
 * The operators of ECMA-262 3rd edition, section 11, on script values.
 */
public final class Expr {

    private Expr() {
    }

    private static long number(double d) {
        return Value.makeDoubleValue(d);
    }

    /**
     * The + operator (11.6.1): string concatenation when either primitive is a string.
     */
    public static long add(long a, long b) throws ThrownValue {
        // Two type-0 operands are added as plain longs with no conversion, and the sum is
        // rewrapped by Value.makeLongValue.
        if (Value.getType(a) == 0 && Value.getType(b) == 0)
            return Value.makeLongValue(a + b);
        // Both sides become primitives before the string test, so an object whose default value is
        // a string concatenates; for example, 1 + "2" gives "12".
        a = Convert.toPrimitive(a);
        b = Convert.toPrimitive(b);
        if (Convert.isString(a) || Convert.isString(b))
            return Value.makeStringValue(Convert.toString(a).concat(Convert.toString(b)));
        return number(Convert.toDouble(a) + Convert.toDouble(b));
    }

    public static long sub(long a, long b) throws ThrownValue {
        if (Value.getType(a) == 0 && Value.getType(b) == 0)
            return Value.makeLongValue(a - b);
        return number(Convert.toDouble(a) - Convert.toDouble(b));
    }

    public static long mul(long a, long b) throws ThrownValue {
        return number(Convert.toDouble(a) * Convert.toDouble(b));
    }

    public static long div(long a, long b) throws ThrownValue {
        return number(Convert.toDouble(a) / Convert.toDouble(b));
    }

    public static long mod(long a, long b) throws ThrownValue {
        return number(Convert.toDouble(a) % Convert.toDouble(b));
    }

    public static long neg(long a) throws ThrownValue {
        return number(-Convert.toDouble(a));
    }

    public static long lsh(long a, long b) throws ThrownValue {
        // Only the low five bits of the count are used, so 1 << 33 shifts by 1 and gives 2.
        return Convert.toInt32(a) << (Convert.toUint32(b) & 31);
    }

    public static long rsh(long a, long b) throws ThrownValue {
        return Convert.toInt32(a) >> (Convert.toUint32(b) & 31);
    }

    public static long ursh(long a, long b) throws ThrownValue {
        return Value.makeLongValue(Convert.toUint32(a) >>> (Convert.toUint32(b) & 31));
    }

    public static long bitand(long a, long b) throws ThrownValue {
        return Convert.toInt32(a) & Convert.toInt32(b);
    }

    public static long bitor(long a, long b) throws ThrownValue {
        return Convert.toInt32(a) | Convert.toInt32(b);
    }

    public static long bitxor(long a, long b) throws ThrownValue {
        return Convert.toInt32(a) ^ Convert.toInt32(b);
    }

    public static long bitnot(long a) throws ThrownValue {
        return ~Convert.toInt32(a);
    }

    /**
     * The == operator (11.9.3).
     */
    public static boolean eq(long a, long b) throws ThrownValue {
        int ta = Value.getType(a), tb = Value.getType(b);
        // Numbers compare as doubles before any type test, so a type-0 value equals an equal
        // double, and NaN equals nothing, not even itself.
        if (Convert.isNumber(a) && Convert.isNumber(b))
            return Value.getDoubleValue(a) == Value.getDoubleValue(b);
        if (Convert.isString(a) && Convert.isString(b))
            return Value.getStringValue(a).equals(Value.getStringValue(b));
        // Other values of one type are equal only when their encodings match, so two objects are
        // equal only when they are the same object.
        if (ta == tb)
            return a == b;
        // Types 2 and 3 equal each other and nothing else.
        if ((ta == 2 || ta == 3) && (tb == 2 || tb == 3))
            return true;
        if (ta == 2 || ta == 3 || tb == 2 || tb == 3)
            return false;
        if (ta == 4)
            return eq(Convert.toNumber(a), b);
        if (tb == 4)
            return eq(a, Convert.toNumber(b));
        // A type-6 operand is reduced to a primitive and the comparison starts again.
        if (ta == 6)
            return tb != 6 && eq(Convert.toPrimitive(a), b);
        if (tb == 6)
            return eq(a, Convert.toPrimitive(b));
        // a number and a string
        return Convert.toDouble(a) == Convert.toDouble(b);
    }

    /**
     * The === operator (11.9.6).
     */
    public static boolean stricteq(long a, long b) {
        // No conversion happens here, so 1 === "1" is false, while numbers still compare by double
        // value.
        if (Convert.isNumber(a) && Convert.isNumber(b))
            return Value.getDoubleValue(a) == Value.getDoubleValue(b);
        if (Convert.isString(a) && Convert.isString(b))
            return Value.getStringValue(a).equals(Value.getStringValue(b));
        return a == b;
    }

    /**
     * The abstract relational comparison a &lt; b (11.8.5): 1 true, 0 false, -1 undefined (NaN).
     */
    private static int less(long a, long b) throws ThrownValue {
        if (Value.getType(a) == 0 && Value.getType(b) == 0)
            return (int) a < (int) b ? 1 : 0;
        a = Convert.toPrimitive(a);
        b = Convert.toPrimitive(b);
        if (Convert.isString(a) && Convert.isString(b))
            return Value.getStringValue(a).compareTo(Value.getStringValue(b)) < 0 ? 1 : 0;
        double x = Convert.toDouble(a), y = Convert.toDouble(b);
        // x != x holds only for NaN, which makes the result undefined.
        if (x != x || y != y)
            return -1;
        return x < y ? 1 : 0;
    }

    public static boolean lt(long a, long b) throws ThrownValue {
        return less(a, b) == 1;
    }

    public static boolean gt(long a, long b) throws ThrownValue {
        return less(b, a) == 1;
    }

    /**
     * a <= b is computed as not (b < a); the undefined result -1 is not 0, so le(1, NaN) is false.
     */
    public static boolean le(long a, long b) throws ThrownValue {
        return less(b, a) == 0;
    }

    /**
     * a >= b is not (a < b), with NaN likewise giving false.
     */
    public static boolean ge(long a, long b) throws ThrownValue {
        return less(a, b) == 0;
    }
}
