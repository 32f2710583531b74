package net.rim.ecmascript.util;

import java.util.TimeZone;

/**
 * Small helpers shared by the compiler and the runtime.
 */
public final class Misc {

    private Misc() {
    }

    /**
     * @return an array of <code>size</code> script values, all 0
     */
    public static long[] newMixedArray(int size) {
        return new long[size];
    }

    /**
     * Gives back an array from newMixedArray; its values may be dropped.
     */
    public static void freeMixedArray(long[] array) {
        if (array != null)
            java.util.Arrays.fill(array, 0);
    }

    /**
     * Orders doubles as Double.compare does: -0 before +0, NaN after everything.
     */
    public static int compareDouble(double a, double b) {
        return Double.compare(a, b);
    }

    /**
     * @return tmpl with %1 replaced by a1 and %2 by a2 (a null argument leaves its marker)
     */
    public static String replace(String tmpl, String a1, String a2) {
        StringBuffer buffer = new StringBuffer(tmpl.length() + 16);
        int len = tmpl.length();
        for (int i = 0; i < len; i++) {
            char c = tmpl.charAt(i);
            if (c == '%' && i + 1 < len) {
                char n = tmpl.charAt(i + 1);
                String a = n == '1' ? a1 : n == '2' ? a2 : null;
                if (a != null) {
                    buffer.append(a);
                    i++;
                    continue;
                }
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * @return a starting buffer size for n items joined by a separator of sepLen characters
     */
    public static int separatedArraySize(long n, int sepLen) {
        long size = n * (sepLen + 4) + 2;
        return size > 4096 ? 4096 : (int) size;
    }

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * @return the local time zone adjustment in milliseconds, without daylight saving
     */
    public static long getLocalTZA(TimeZone zone) {
        return zone.getRawOffset();
    }

    public static String stringIntern(String s) {
        return s == null ? null : s.intern();
    }

    /**
     * @return whether the thread has been asked to stop its work
     */
    public static boolean hasSoftInterrupt(Thread thread) {
        return thread != null && thread.isInterrupted();
    }
}
