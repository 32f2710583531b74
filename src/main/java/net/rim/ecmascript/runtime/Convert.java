/*
 * Implements the ECMAScript type conversions on tagged long values, choosing by Value.getType:
 * type 0 is an int, 9 a double, 5, 7 and 8 strings, 4 a boolean, 6 an object, 3 null and 2
 * undefined. Objects are first reduced through their default-value methods, and the result is
 * converted again by the same routine. toString, toObject and toElementString share numberToString
 * and stringToNumber, and toInt32 is built on toUint32.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The type conversions of ECMA-262 3rd edition, section 9.
 */
public final class Convert {

    private Convert() {
    }

    /**
     * @return whether the value is a number (an int or a double)
     */
    static boolean isNumber(long v) {
        int type = Value.getType(v);
        return type == 0 || type == 9;
    }

    /**
     * @return whether the value is a string (a String, a FragmentedString or a char)
     */
    static boolean isString(long v) {
        int type = Value.getType(v);
        return type == 5 || type == 7 || type == 8;
    }

    /**
     * ToPrimitive: an object gives its default value, anything else itself.
     */
    static long toPrimitive(long v) throws ThrownValue {
        ESObject o = Value.getObjectValue(v);
        return o == null ? v : o.defaultValue();
    }

    public static boolean toBoolean(long v) {
        switch (Value.getType(v)) {
        case 0:
            return v != 0;
        case 4:
            return Value.getBooleanValue(v);
        case 5:
        case 7:
            return Value.getStringValue(v).length() != 0;
        case 6:
        case 8:
            return true;
        case 9:
            double d = Value.getDoubleValue(v);
            // d == d is false only for NaN, so NaN, 0 and -0 all give false.
            return d == d && d != 0;
        default:
            return false;
        }
    }

    /**
     * ToNumber, as a double.
     */
    public static double toDouble(long v) throws ThrownValue {
        switch (Value.getType(v)) {
        case 0:
            // Null converts to 0; undefined and any other unlisted type reach the default and give
            // NaN.
            return (int) v;
        case 3:
            return 0;
        case 4:
            return Value.getBooleanValue(v) ? 1 : 0;
        case 5:
        case 7:
        case 8:
            return stringToNumber(Value.getStringValue(v));
        case 6:
            return toDouble(Value.getObjectValue(v).defaultNumberValue());
        case 9:
            return Value.getDoubleValue(v);
        default:
            return Double.NaN;
        }
    }

    /**
     * ToNumber, as a value.
     */
    public static long toNumber(long v) throws ThrownValue {
        // A number is returned unchanged, so an int stays an int and is not widened to a double.
        return isNumber(v) ? v : Value.makeDoubleValue(toDouble(v));
    }

    private static boolean isWhiteSpace(char c) {
        // Beyond the listed characters, any Unicode space separator also counts as white space.
        return c == '\t' || c == '\n' || c == 0x0B || c == '\f' || c == '\r' || c == ' ' || c == 0xA0
                || c == 0x2028 || c == 0x2029 || Character.getType(c) == Character.SPACE_SEPARATOR;
    }

    /**
     * ToNumber applied to the String type (9.3.1): white space around a decimal or hex literal,
     * or Infinity; the empty string gives 0, anything else NaN.
     */
    static double stringToNumber(String s) {
        int start = 0, end = s.length();
        while (start < end && isWhiteSpace(s.charAt(start)))
            start++;
        while (end > start && isWhiteSpace(s.charAt(end - 1)))
            end--;
        if (start == end)
            return 0;
        s = s.substring(start, end);
        int len = s.length();
        // Hex needs at least one digit after the prefix, and no sign is allowed: "0x1F" gives
        // 1*16+15 = 31. "0x" alone falls to the decimal scan, which stops at 'x' and gives NaN;
        // "-0x10" does the same.
        if (len > 2 && s.charAt(0) == '0' && (s.charAt(1) == 'x' || s.charAt(1) == 'X')) {
            double d = 0;
            for (int i = 2; i < len; i++) {
                int digit = Character.digit(s.charAt(i), 16);
                if (digit < 0)
                    return Double.NaN;
                d = d * 16 + digit;
            }
            return d;
        }
        int i = 0;
        char c = s.charAt(0);
        if (c == '+' || c == '-')
            i++;
        // Infinity must fill the rest of the string after an optional sign: "-Infinity" gives
        // negative infinity, "Infinityx" goes on to the digit scan and gives NaN.
        if (s.startsWith("Infinity", i) && i + 8 == len)
            return c == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        // digits counts the integer and fraction parts together, so ".5" and "5." are numbers but
        // "." alone is NaN.
        int digits = 0;
        while (i < len && (c = s.charAt(i)) >= '0' && c <= '9') {
            i++;
            digits++;
        }
        if (i < len && s.charAt(i) == '.') {
            i++;
            while (i < len && (c = s.charAt(i)) >= '0' && c <= '9') {
                i++;
                digits++;
            }
        }
        if (digits == 0)
            return Double.NaN;
        if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            i++;
            if (i < len && ((c = s.charAt(i)) == '+' || c == '-'))
                i++;
            int exponentDigits = 0;
            while (i < len && (c = s.charAt(i)) >= '0' && c <= '9') {
                i++;
                exponentDigits++;
            }
            // An exponent marker needs digits, so "1e" and "1e+" give NaN.
            if (exponentDigits == 0)
                return Double.NaN;
        }
        // Double.parseDouble runs only when the scan consumed the whole string. That keeps out
        // forms parseDouble would accept, such as "NaN" or a "1d" suffix.
        return i == len ? Double.parseDouble(s) : Double.NaN;
    }

    /**
     * ToInteger (9.4), held in an int: NaN gives 0, larger magnitudes give the int bounds.
     */
    public static int toInteger(long v) throws ThrownValue {
        if (Value.getType(v) == 0)
            return (int) v;
        // Java's double-to-int cast truncates toward zero: -2.7 gives -2, NaN gives 0, and
        // out-of-range values clamp to the int bounds.
        return (int) toDouble(v);
    }

    /**
     * ToInt32 (9.5).
     */
    public static int toInt32(long v) throws ThrownValue {
        if (Value.getType(v) == 0)
            return (int) v;
        // The narrowing cast maps the unsigned result onto the signed range: 4294967295 gives -1.
        return (int) toUint32(v);
    }

    /**
     * ToUint32 (9.6).
     */
    public static long toUint32(long v) throws ThrownValue {
        if (Value.getType(v) == 0)
            return v & 0xFFFFFFFFL;
        double d = toDouble(v);
        if (d != d || Double.isInfinite(d))
            return 0;
        // % keeps the sign of the dividend, and the mask then brings a negative remainder into
        // range. For -1.5: ceil gives -1, -1 % 2^32 is -1, and the mask gives 4294967295;
        // 4294967297.0 gives 1.
        d = d < 0 ? Math.ceil(d) : Math.floor(d);
        return (long) (d % 4294967296.0) & 0xFFFFFFFFL;
    }

    /**
     * ToString (9.8).
     */
    public static String toString(long v) throws ThrownValue {
        switch (Value.getType(v)) {
        case 0:
            return Integer.toString((int) v);
        case 2:
            return Names.undefined;
        case 3:
            return Names._null;
        case 4:
            return Value.getBooleanValue(v) ? Names._true : Names._false;
        case 5:
        case 7:
        case 8:
            return Value.getStringValue(v);
        case 6:
            return toString(Value.getObjectValue(v).defaultStringValue());
        case 9:
            return numberToString(Value.getDoubleValue(v));
        default:
            return "";
        }
    }

    /**
     * ToString applied to the Number type (9.8.1).
     */
    public static String numberToString(double d) {
        if (d != d)
            return "NaN";
        // -0.0 == 0 is true, so negative zero also gives "0".
        if (d == 0)
            return "0";
        if (Double.isInfinite(d))
            return d > 0 ? "Infinity" : "-Infinity";
        DecimalDigits dd = new DecimalDigits(d);
        int k = dd.digitCount, n = dd.exponent;
        StringBuffer buffer = new StringBuffer(k + 8);
        if (dd.negative)
            buffer.append('-');
        // k is the digit count and n the position of the decimal point counted from the first
        // digit. 1200 (k=2, n=4) pads zeros here; 123.45 (k=5, n=3) splits the digits below; 0.001
        // (n=-2) becomes "0." then two zeros then "1".
        if (k <= n && n <= 21) {
            buffer.append(dd.digits, 0, k);
            for (int i = k; i < n; i++)
                buffer.append('0');
        } else if (0 < n && n <= 21) {
            buffer.append(dd.digits, 0, n);
            buffer.append('.');
            buffer.append(dd.digits, n, k - n);
        } else if (-6 < n && n <= 0) {
            buffer.append("0.");
            for (int i = n; i < 0; i++)
                buffer.append('0');
            buffer.append(dd.digits, 0, k);
        } else {
            buffer.append(dd.digits[0]);
            if (k > 1) {
                buffer.append('.');
                buffer.append(dd.digits, 1, k - 1);
            }
            buffer.append('e');
            buffer.append(n - 1 < 0 ? '-' : '+');
            buffer.append(Math.abs(n - 1));
        }
        return buffer.toString();
    }

    /**
     * ToObject (9.9): undefined and null give a TypeError.
     */
    public static ESObject toObject(long v) throws ThrownValue {
        GlobalObject g;
        switch (Value.getType(v)) {
        case 0:
        case 9:
            // An int or a double is wrapped in an ESNumber.
            return new ESNumber(Value.getDoubleValue(v));
        case 4:
            return new ESBoolean(GlobalObject.getInstance(), Value.getBooleanValue(v));
        case 5:
        case 7:
        case 8:
            g = GlobalObject.getInstance();
            // A string becomes a plain object of class String on the object prototype. Its only
            // own field is length, holding the string's length.
            ESObject o = new ESObject(Names.String, g.objectPrototype);
            o.addField(Names.length, 7, Value.makeIntegerValue(Value.getStringValue(v).length()));
            return o;
        case 6:
            return Value.getObjectValue(v);
        default:
            // Undefined, null and any other unlisted type reach here; the message includes the
            // value's ToString.
            throw ThrownValue.typeError(Misc.replace(Resources.getString(J2SEConstants.runtimeCantConvertToObject), toString(v), null));
        }
    }

    /**
     * The text of an array element when joining: undefined and null give the empty string;
     * with locale an object is asked for its toLocaleString.
     */
    public static String toElementString(long v, boolean locale) throws ThrownValue {
        switch (Value.getType(v)) {
        case 1:
        case 2:
        case 3:
            return "";
        case 6:
            if (locale) {
                ESObject o = Value.getObjectValue(v);
                // The method is looked up through getField, and a non-function value is an error.
                // It is called with no arguments, and its result goes through toString.
                ESFunction f = Value.checkIfFunctionValue(o.getField(Names.toLocaleString));
                if (f == null)
                    throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction), Names.toLocaleString);
                return toString(GlobalObject.getInstance().callFunction(f, o, new long[0]));
            }
            // fall through
        default:
            return toString(v);
        }
    }

    /**
     * The text of a value as script source: a string is quoted with its specials escaped, any
     * other value gives its ToString.
     */
    public static String toSourceString(long v, boolean nested) throws ThrownValue {
        if (!isString(v))
            return toString(v);
        String s = Value.getStringValue(v);
        StringBuffer buffer = new StringBuffer(s.length() + 2);
        buffer.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':
            case '\\':
                buffer.append('\\').append(c);
                break;
            case '\n':
                buffer.append("\\n");
                break;
            case '\r':
                buffer.append("\\r");
                break;
            case '\t':
                buffer.append("\\t");
                break;
            default:
                // Other control characters become \x and two hex digits. For c below 32, c >> 4 is
                // 0 or 1, so char 1 gives "\x01". Characters from the space upward, non-ASCII
                // included, are copied as they are.
                if (c < ' ') {
                    buffer.append("\\x");
                    buffer.append(Character.forDigit(c >> 4, 16));
                    buffer.append(Character.forDigit(c & 15, 16));
                } else
                    buffer.append(c);
            }
        }
        return buffer.append('"').toString();
    }
}
