package net.rim.ecmascript.runtime;

/**
 * Integer arithmetic that rounds toward negative infinity, for dates and array positions.
 */
final class Arithmetic
{
    /**
     * Divides rounding toward negative infinity for a positive divisor, so floorDivide(-7, 2)
     * gives -4 where x / y alone gives -3.
     */
    static long floorDivide(long x, long y)
    {
        long r = x / y;
        
        //  Integer division truncates toward zero. With a negative
        //  dividend and a non-zero remainder, step down by one so the
        //  result is rounded toward negative infinity.
        //
        if((x % y) != 0 && x < 0) {
            r -= 1;
        }
        
        return r;
    }

    /**
     * Brings the remainder into [0, k) for positive k. For positiveModulo(-7, 3), -7 % 3 is -1,
     * and adding 3 gives 2. The int cast holds the result only when k fits in an int.
     */
    static int positiveModulo(long j, long k)
    {
        long r = j % k;

        // Java's % takes the sign of the dividend, so a negative j leaves a negative remainder
        // here.
        if(r < 0) {
            r += k;
        }

        return (int) r;
    }
}
