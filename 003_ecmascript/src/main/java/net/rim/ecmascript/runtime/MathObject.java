package net.rim.ecmascript.runtime;

import java.util.Random;

import net.rim.ecmascript.util.Misc;

/**
 * The global Math object: one host function per method and read-only style numeric fields for the
 * constants.
 */
final class MathObject extends ESObject {

    /**
     * Each host function checks the special inputs (NaN, infinities, signed zeros) before calling
     * java.lang.Math.
     */
    MathObject(GlobalObject global) throws ThrownValue {
	    super(Names.Math, global.eN);

	    addHostFunction(
	            new HostFunction(10, Names.Math, Names.abs, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    long arg = getParm(0);

	                    // Type 0 is tested as an integer value; the int path only handles
	                    // negatives that can be negated, every other input goes through double.
	                    if (Value.getType(arg) == 0) {
                		
	                        //
	                        // Argument is an integer.  n.b., negating the minimum
	                        // int value gives back the same (negative) value, so
	                        // that case falls through to the general case below.
	                        //
	                        int i = Value.getIntegerValue(arg);
	                        if (i < 0) {
	                            i = -i;
	                            if (i != -i)
	                                return Value.makeIntegerValue(i);
	                        }
	                    }

	                    //
	                    // General case.
	                    //
	                    double d = Convert.toDouble(arg);
	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    // Covers -0 too, so abs(-0) gives positive zero.
	                    if (d == 0.0)
	                        return Value.ZERO;
	                    return Value.makeDoubleValue(d < 0 ? -d : d);
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(11, Names.Math, Names.acos, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));
	                    // Out-of-domain inputs give NaN before Math.acos is reached.
	                    if (Double.isNaN(d) || d > 1.0 || d < -1.0)
	                        return Value.NaN;
	                    // acos(1) is returned as an exact zero.
	                    if (d == 1)
	                        return Value.makeDoubleValue(0.0);
	                    return Value.makeDoubleValue(Math.acos(d));
	                }
	            }
	    );


	    addHostFunction(
	            new HostFunction(12, Names.Math, Names.asin, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));
	                    // Out-of-domain inputs give NaN before Math.asin is reached.
	                    if (Double.isNaN(d) || d > 1.0 || d < -1.0)
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    return Value.makeDoubleValue(Math.asin(d));
	                }

	            }
	    );



	    addHostFunction(
	            new HostFunction(13, Names.Math, Names.atan, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));
	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0.0)
	                        return Value.makeDoubleValue(d);
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.makeDoubleValue(Math.PI / 2);
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.makeDoubleValue(-Math.PI / 2);
	                    return Value.makeDoubleValue(Math.atan(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(14, Names.Math, Names.atan2, 2, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    // x holds the first argument and y the second; Java's Math.atan2 takes the
	                    // same order, so the final call passes them unchanged.
	                    double x = Convert.toDouble(getParm(0)), y = Convert.toDouble(getParm(1));
	                    if (Double.isNaN(y) || Double.isNaN(x))
	                        return Value.NaN;
	                    if (x > 0 && y == 0)
	                        return Value.makeDoubleValue(Math.PI / 2);
	                    // The two signed zeros of the first argument are told apart here; a plain
	                    // == would treat them as equal.
	                    if (Misc.compareDouble(x, 0.0) == 0) {
	                        if (Misc.compareDouble(y, 0.0) >= 0)
	                            return Value.ZERO;
	                        else
	                            return Value.makeDoubleValue(Math.PI);
	                    } else if (Misc.compareDouble(x, -0.0) == 0) {
	                        if (Misc.compareDouble(y, 0.0) >= 0)
	                            return Value.MINUS_ZERO;
	                        else
	                            return Value.makeDoubleValue(-Math.PI);
	                    } else if (x < 0.0 && y == 0.0)
	                        return Value.makeDoubleValue(-Math.PI / 2);
	                    if (x == Double.POSITIVE_INFINITY) {
	                        if (y == Double.POSITIVE_INFINITY)
	                            return Value.makeDoubleValue(Math.PI / 4);
	                        else if (y == Double.NEGATIVE_INFINITY)
	                            return Value.makeDoubleValue(3 * Math.PI / 4);
	                        else
	                            return Value.makeDoubleValue(Math.PI / 2);
	                    } else if (x == Double.NEGATIVE_INFINITY) {
	                        if (y == Double.POSITIVE_INFINITY)
	                            return Value.makeDoubleValue(-Math.PI / 4);
	                        else if (y == Double.NEGATIVE_INFINITY)
	                            return Value.makeDoubleValue(-3 * Math.PI / 4);
	                        else
	                            return Value.makeDoubleValue(-Math.PI / 2);
	                    } else if (y == Double.POSITIVE_INFINITY) {
	                        if (x > 0)
	                            return Value.ZERO;
	                        else
	                            return Value.MINUS_ZERO;
	                    } else if (y == Double.NEGATIVE_INFINITY) {
	                        if (x > 0)
	                            return Value.makeDoubleValue(Math.PI);
	                        else
	                            // 
	                            // No negative zero for Math.PI.
	                            //
	                            return Value.makeDoubleValue(-Math.PI);
	                    }
	                    return Value.makeDoubleValue(Math.atan2(x, y));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(15, Names.Math, Names.ceil, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.NEGATIVE_INFINITY;
                	
	                    // Results in (-1, 0) are negative zero, e.g. ceil(-0.5) is -0.
	                    if (d > -1 && d < 0)
	                        return Value.MINUS_ZERO;
                	
	                    return Value.makeDoubleValue(Math.ceil(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(16, Names.Math, Names.cos, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));
	                    // Infinite arguments have no cosine, so they give NaN.
	                    if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY
	                            || d == Double.NEGATIVE_INFINITY)
	                        return Value.NaN;
	                    if (d == 0)
	                        return Value.makeDoubleValue(1.0);
	                    return Value.makeDoubleValue(Math.cos(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(17, Names.Math, Names.exp, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    if (d == 0)
	                        return Value.ONE;
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    // exp(-Infinity) is positive zero.
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.ZERO;
	                    return Value.makeDoubleValue(Math.exp(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(18, Names.Math, Names.floor, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.NEGATIVE_INFINITY;
	                    return Value.makeDoubleValue(Math.floor(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(19, Names.Math, Names.log, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d))
	                        return Value.NaN; 
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    // -0 < 0 is false, so both zeros reach the next test and give -Infinity.
	                    if (d < 0)
	                        return Value.NaN;
	                    if (d == 0)
	                        return Value.NEGATIVE_INFINITY;
	                    if (d == 1)
	                        return Value.ZERO;
	                    return Value.makeDoubleValue(Math.log(d));
	                }
	            }
	    );

	    //
	    // A NaN in any argument makes the result NaN.
	    //
	    addHostFunction(
	            new HostFunction(20, Names.Math, Names.max, 2, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double ret = Double.NEGATIVE_INFINITY;
	                    // With no arguments the loop does not run and -Infinity is returned. The
	                    // loop stops at the first NaN, so arguments after it are not converted.
	                    for (int i = 0, n = getNumParms(); i < n; ++i) {
	                        double p = Convert.toDouble(getParm(i));
	                        if (Double.isNaN(p)) {
	                            ret = Double.NaN;
	                            break;
	                        } else if (Misc.compareDouble(p, ret) > 0)
	                            ret = p;
	                    }
	                    return Value.makeDoubleValue(ret);
	                }
	            }
	    );

	    //
	    // A NaN in any argument makes the result NaN.
	    //
	    addHostFunction(
	            new HostFunction(21, Names.Math, Names.min, 2, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double ret = Double.POSITIVE_INFINITY;
	                    // With no arguments the loop does not run and +Infinity is returned. The
	                    // loop stops at the first NaN, so arguments after it are not converted.
	                    for (int i = 0, n = getNumParms(); i < n; ++i) {
	                        double p = Convert.toDouble(getParm(i));
	                        if (Double.isNaN(p)) {
	                            ret = Double.NaN;
	                            break;
	                        } else if (Misc.compareDouble(p, ret) < 0)
	                            ret = p;
	                    }
	                    return Value.makeDoubleValue(ret);
	                }
	            }
	    );		

	    addHostFunction(
	            new HostFunction(22, Names.Math, Names.pow, 2, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double x = Convert.toDouble(getParm(0)), y = Convert.toDouble(getParm(1));
	                    // Order matters: y of zero gives 1 even when x is NaN, so the NaN test on
	                    // x must come after the y == 0 test.
	                    if (Double.isNaN(y))
	                        return Value.NaN;
	                    if (y == 0)
	                        return Value.ONE;
	                    if (Double.isNaN(x))
	                        return Value.NaN;
	                    if (y == Double.POSITIVE_INFINITY) {
	                        x = Math.abs(x);
	                        if (x > 1)
	                            return Value.POSITIVE_INFINITY;
	                        if (x == 1)
	                            return Value.NaN;
	                        return Value.ZERO;
	                    } else if (y == Double.NEGATIVE_INFINITY) {
	                        x = Math.abs(x);
	                        if (x > 1)
	                            return Value.ZERO;
	                        if (x == 1)
	                            return Value.NaN;
	                        return Value.POSITIVE_INFINITY;
	                    } else if (x == Double.POSITIVE_INFINITY) {
	                        if (y > 0)
	                            return Value.POSITIVE_INFINITY;
	                        return Value.ZERO;
	                    } else if (x == Double.NEGATIVE_INFINITY) {
	                        if (y > 0)
	                            if (isOddInteger(y))
	                                return Value.NEGATIVE_INFINITY;
	                            else
	                                return Value.POSITIVE_INFINITY;
	                        else if (isOddInteger(y))
	                            return Value.MINUS_ZERO;
	                        else
	                            return Value.ZERO;
	                    } else if (Misc.compareDouble(x, -0.0) == 0) {
	                        if (y > 0)
	                            if (isOddInteger(y))
	                                return Value.MINUS_ZERO;
	                            else
	                                return Value.ZERO;
	                        else if (isOddInteger(y))
	                                return Value.NEGATIVE_INFINITY;
	                        else
	                            return Value.POSITIVE_INFINITY;
	                    } else if (x == 0) {
                		
	                        //
	                        // X can only be +ve zero here.
	                        //
	                        if (y > 0)
	                            return Value.ZERO;
	                        else
	                            return Value.POSITIVE_INFINITY;
	                    } else if (x < 0 && y != (long)y)
	                        return Value.NaN;
                	
	                    // Whole exponents that fit in a long use repeated squaring; a negative one
	                    // takes the reciprocal, e.g. pow(2, -3) = 1 / 8.
	                    long yL = (long)y;
	                    if (yL == y) {
	                        if (yL == 0)
	                            return Value.ONE;
	                        else if (yL > 0)
	                            return Value.makeDoubleValue(powerBySquaring(x, yL));
	                        else if (yL < 0)
	                            return Value.makeDoubleValue(1 / powerBySquaring(x, -yL));
	                    }
	                    return Value.makeDoubleValue(Math.pow(x, y));
	                }

	            }
	    );		

	    addHostFunction(
	            new HostFunction(23, Names.Math, Names.random, 0, global) {
	    		
	                // One generator per MathObject, created with the host function and reused for
	                // every call.
	                private Random generator = new Random();
	    		
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double doubleRnd;
	                    int intRnd, MIN_VALUE = (int)-((double)Integer.MAX_VALUE+1);
                	
	                    intRnd = generator.nextInt();
                	
	                    //
	                    // We want an unsigned value for some later arithmetic.
	                    // So shift the entire range up by MAX_VALUE+1.  This will
	                    // preserve the order, and will move -ve into +ve.
	                    // We do this on the double range to avoid having to
	                    // actually generate the larger int range.
	                    //
	                    doubleRnd = intRnd - (double)MIN_VALUE;
                	
	                    //
	                    // Now divide by ((double)Integer.MAX_VALUE+1.0) * 2.0,
	                    // which will shift everything into the range 0 <= x < 1
	                    // preserving the order.
	                    //
	                    doubleRnd = doubleRnd / (((double)Integer.MAX_VALUE + 1.0) * 2.0);
                	
	                    return Value.makeDoubleValue(doubleRnd);
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(24, Names.Math, Names.round, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d))
	                        return Value.NaN;
	                    if (d == 0)
	                        return Value.makeDoubleValue(d); // I.e., +ve or -ve depending on input.
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    if (d == Double.NEGATIVE_INFINITY)
	                        return Value.NEGATIVE_INFINITY;
                	
	                    if (d < 0 && d >= -0.5)
	                        return Value.MINUS_ZERO;
	                    if (d > 0 && d < 0.5)
	                        return Value.ZERO;

	                    // Math.floor(d + 0.5) rounds halves up: 2.5 gives 3 and -2.5 gives -2. The
	                    // two checks above keep the sign and the tie rule that this sum would
	                    // lose: floor(-0.4 + 0.5) is +0 but the result must be -0, and
	                    // 0.49999999999999994 + 0.5 rounds to 1.0 in double arithmetic.
	                    return Value.makeDoubleValue(Math.floor(d + 0.5));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(25, Names.Math, Names.sin, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY
	                            || d == Double.NEGATIVE_INFINITY)
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    return Value.makeDoubleValue(Math.sin(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(26, Names.Math, Names.sqrt, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    // -0 < 0 is false, so negative zero passes on and is returned unchanged
	                    // below.
	                    if (Double.isNaN(d) || d < 0)
	                        return Value.NaN;
	                    if (d == Double.POSITIVE_INFINITY)
	                        return Value.POSITIVE_INFINITY;
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    return Value.makeDoubleValue(Math.sqrt(d));
	                }
	            }
	    );

	    addHostFunction(
	            new HostFunction(27, Names.Math, Names.tan, 1, global) {
	                public final long run(GlobalObject global) throws ThrownValue {
	                    double d = Convert.toDouble(getParm(0));

	                    if (Double.isNaN(d) || d == Double.POSITIVE_INFINITY
	                            || d == Double.NEGATIVE_INFINITY)
	                        return Value.NaN;
	                    // Returning d keeps the sign of a zero argument.
	                    if (d == 0)
	                        return Value.makeDoubleValue(d);
	                    return Value.makeDoubleValue(Math.tan(d));
	                }
	            }
	    );

	    addField(Names.E, 7, Value.makeDoubleValue(Math.E));
	    addField(Names.LN10, 7, Value.makeDoubleValue(2.302585092994046));
	    addField(Names.LN2, 7, Value.makeDoubleValue(0.6931471805599453));
	    addField(Names.LOG2E, 7, Value.makeDoubleValue(1.4426950408889634));
	    addField(Names.LOG10E, 7, Value.makeDoubleValue(0.4342944819032518));
	    addField(Names.PI, 7, Value.makeDoubleValue(Math.PI));
	    addField(Names.SQRT2, 7, Value.makeDoubleValue(1.4142135623730951));
	    addField(Names.SQRT1_2, 7, Value.makeDoubleValue(0.7071067811865476));
    }

    protected final int getNumInitialFields() {
	    return 2 + 28;
    }

    //
    // Floor(a / b) function.  Returned result is rounded to the nearest
    // integer less than or equal to the true result.
    //
    // n.b., this routine assumes that b is positive.
    //
    static long floorDivide(long a, long b) {
	// Rounds towards negative infinity for b > 0: a = -7, b = 2 gives q = -3, and since -3 * 2 !=
	// -7 and a < 0 the result is -4. Exact quotients such as -6 / 2 stay at -3.
	long q;
	if (((q = a / b) * b != a) && a < 0)
	    --q;
	return q;
    }

    //
    // Non-negative remainder of x / y, using integer arithmetic.
    // n.b., y is assumed to be +ve.
    //
    static int positiveModulo(long x, long y) {
	long r = x % y;
	// Java's % keeps the sign of x, so x = -7, y = 3 gives -1, which is moved to 2. The result is
	// in [0, y), so the int cast holds only when y fits in an int.
	if (r < 0)
	    r += y;
	return (int)r;
    }

    /**
     * True only for whole values; (l & 1) also works on negatives, e.g. -3 gives 1.
     */
    private static boolean isOddInteger(double d) {
	long l;
	return d == (l = (long)d) && (l & 1) != 0;
    }

    /**
     * Binary exponentiation on the bits of n, which must be non-negative. For x = 3, n = 5 (binary
     * 101): s becomes 3, x goes 9, 81, then s = 3 * 81 = 243. The test for n == 0 comes after the
     * multiply so the last squaring is skipped.
     */
    private static double powerBySquaring(double x, long n) {
	double s = 1;
	for (;; n >>>= 1) {
	    if ((n & 1) != 0)
		s *= x;
	    if (n == 0)
		break;
	    x *= x;
	}
	return s;
    }
}
