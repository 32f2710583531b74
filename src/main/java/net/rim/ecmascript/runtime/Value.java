package net.rim.ecmascript.runtime;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * A script value is a <code>long</code>; this class makes and reads them.
 * <ul>
 * <li>An int is the int itself, sign-extended, so a raw index or length below 2^31 is
 * also the int value of that number (type 0).</li>
 * <li>A double is its IEEE bits with NaN made canonical (type 9); integral doubles in
 * int range other than -0 are made ints.</li>
 * <li>Every other value sits in the negative-NaN space that no double uses: the bits
 * 0xFFF in the top twelve, the type in the next four and a payload below. Strings,
 * objects, fragmented strings and the few doubles whose bits would read as an int carry
 * a handle into a table of references there.</li>
 * </ul>
 * The types are 0 int, 1 the DEFAULT sentinel, 2 undefined, 3 null, 4 boolean, 5 string,
 * 6 object, 7 FragmentedString, 8 char and 9 double.
 */
public final class Value {

    private static final long TAG_BITS = 0xFFF0000000000000L;
    private static final int TAG_SHIFT = 48;
    private static final long PAYLOAD = (1L << TAG_SHIFT) - 1;

    private static long tag(int type, long payload) {
        return TAG_BITS | ((long) type << TAG_SHIFT) | payload;
    }

    public static final long ZERO = 0;
    public static final long ONE = 1;
    public static final long DEFAULT = tag(1, 0);
    public static final long UNDEFINED = tag(2, 0);
    public static final long NULL = tag(3, 0);
    public static final long FALSE = tag(4, 0);
    public static final long TRUE = tag(4, 1);
    public static final long NaN = 0x7FF8000000000000L;
    public static final long POSITIVE_INFINITY = 0x7FF0000000000000L;
    public static final long NEGATIVE_INFINITY = 0xFFF0000000000000L;
    public static final long MINUS_ZERO = 0x8000000000000000L;

    // The references that values point at. Entries are never released: a value is a plain
    // long that nothing can trace.
    private static volatile Object[] references = new Object[1024];
    private static int referenceCount;
    private static final HashMap<String, Integer> stringHandles = new HashMap<String, Integer>();
    private static final IdentityHashMap<Object, Integer> objectHandles = new IdentityHashMap<Object, Integer>();

    private Value() {
    }

    private static synchronized long handle(Object o, boolean byEquality) {
        Integer h = byEquality ? stringHandles.get(o) : objectHandles.get(o);
        if (h == null) {
            Object[] table = references;
            if (referenceCount == table.length) {
                Object[] bigger = new Object[table.length << 1];
                System.arraycopy(table, 0, bigger, 0, table.length);
                references = table = bigger;
            }
            table[referenceCount] = o;
            h = Integer.valueOf(referenceCount++);
            if (byEquality)
                stringHandles.put((String) o, h);
            else
                objectHandles.put(o, h);
        }
        return h.intValue();
    }

    // Whether a value that is not an int lies in the tagged space rather than being a double.
    private static boolean isTagged(long v) {
        return (v & TAG_BITS) == TAG_BITS && v != NEGATIVE_INFINITY;
    }

    private static Object reference(long v) {
        return references[(int) (v & PAYLOAD)];
    }

    /**
     * @return the type of a value: 0 int, 1 DEFAULT, 2 undefined, 3 null, 4 boolean, 5 string,
     * 6 object, 7 FragmentedString, 8 char, 9 double.
     */
    public static int getType(long v) {
        if (v == (int) v)
            return 0;
        if (isTagged(v))
            return (int) ((v >>> TAG_SHIFT) & 0xF);
        return 9;
    }

    public static long makeIntegerValue(int i) {
        return i;
    }

    public static long makeLongValue(long l) {
        if (l == (int) l)
            return l;
        return makeDoubleValue(l);
    }

    public static long makeDoubleValue(double d) {
        int i = (int) d;
        if (i == d && (i != 0 || 1 / d > 0))
            return i;
        if (d != d)
            return NaN;
        long bits = Double.doubleToRawLongBits(d);
        if (bits == (int) bits)
            return tag(9, handle(Double.valueOf(d), false));
        return bits;
    }

    public static long makeBooleanValue(boolean b) {
        return b ? TRUE : FALSE;
    }

    public static long makeStringValue(String s) {
        return s == null ? NULL : tag(5, handle(s, true));
    }

    public static long makeObjectValue(ESObject o) {
        return o == null ? NULL : tag(6, handle(o, false));
    }

    public static int getIntegerValue(long v) {
        return (int) v;
    }

    public static boolean getBooleanValue(long v) {
        return (v & 1) != 0;
    }

    public static char getCharValue(long v) {
        return (char) v;
    }

    public static double getDoubleValue(long v) {
        if (v == (int) v)
            return (int) v;
        if (isTagged(v))
            return ((Double) reference(v)).doubleValue();
        return Double.longBitsToDouble(v);
    }

    /**
     * @return the text of a string, fragmented string or char value.
     */
    public static String getStringValue(long v) {
        switch (getType(v)) {
        case 5:
            return (String) reference(v);
        case 7:
            return reference(v).toString();
        case 8:
            return String.valueOf(getCharValue(v));
        default:
            return null;
        }
    }

    public static FragmentedString getFragmentedStringValue(long v) {
        return (FragmentedString) reference(v);
    }

    /**
     * @return the object of an object value, null for any other value.
     */
    public static ESObject getObjectValue(long v) {
        return getType(v) == 6 ? (ESObject) reference(v) : null;
    }

    public static ESObject checkIfObjectValue(long v) {
        return getObjectValue(v);
    }

    public static ESFunction checkIfFunctionValue(long v) {
        ESObject o = getObjectValue(v);
        return o instanceof ESFunction ? (ESFunction) o : null;
    }

    public static ESArray checkIfArrayValue(long v) {
        ESObject o = getObjectValue(v);
        return o instanceof ESArray ? (ESArray) o : null;
    }
}
