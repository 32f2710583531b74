package net.rim.ecmascript.runtime;

import java.util.Random;

import net.rim.ecmascript.util.Misc;

/**
 * Implement built-in properties of the ECMA Math object.
 */
 
final class MathObject extends ESObject
{
///////////////////////////////////////////////////////////////////////////////
//
    MathObject(GlobalObject go) throws ThrownValue
    {
        // The superclass call must come first. It sets the object's name and uses the global
        // object's object prototype before any member is added below.
        super(Names.Math, go.objectPrototype);

        // Each function is an anonymous HostFunction subclass built from a number that differs per
        // function (10 through 27 here), the owner name, the property name, the declared argument
        // count and the global object.
        addHostFunction(new HostFunction(10, 
                                         Names.Math,
                                         Names.abs, 1, go){
            // run computes the result from the current call's parameters and returns it in the
            // long encoding. This body does not use its go argument.
            public final long run(GlobalObject go)throws ThrownValue {
                // Handle Int values as a shortcut to better performance.
                long value = getParm(0);
                // A type code of 0 is read as an integer, since the next line extracts it with
                // getIntegerValue. Any other type skips the shortcut and goes to the double path
                // below.
                if (Value.getType(value) == 0) {
                    int i = Value.getIntegerValue(value);
                    // Non-negative integers skip this branch and are converted to double below, so
                    // abs(5) comes back through makeDoubleValue rather than as an integer.
                    if (i < 0) {
                        int j = -i;
                        // Negating Integer.MIN_VALUE wraps back to Integer.MIN_VALUE, so equal
                        // values here mean the int result would overflow.
                        if (i != j) {
                            // Example: i = -7 gives j = 7, which differs from i, so the integer 7
                            // is returned without touching doubles.
                            return Value.makeIntegerValue(j);
                        }
                        // Integer.MIN_VALUE has no int negation; handled below as a double.
                    }
                }
                
                // Integers that skipped the shortcut arrive here, Integer.MIN_VALUE among them, so
                // abs(-2147483648) comes back as the double 2147483648.
                double v = Convert.toDouble(value);
                // These branches return shared constants: NaN for NaN, +Infinity for -Infinity,
                // and the same Value.ZERO for both signed zeros, so abs(-0) and abs(+0) give one
                // value.
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == 0.0) {
                    return Value.ZERO;
                }
                else if (v < 0.0) {
                    // Negation flips a finite negative value, e.g. -3.5 becomes 3.5. Positive
                    // values and +Infinity reach the final return unchanged.
                    return Value.makeDoubleValue(-v);
                }
                return Value.makeDoubleValue(v);
            }
        });
        
        addHostFunction(new HostFunction(11, 
                                         Names.Math,
                                         Names.acos, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                // The range check comes first, so any argument outside [-1, 1], or NaN, yields NaN
                // before Math.acos is called. For example, acos(1.5) is NaN.
                if (Double.isNaN(v) || v > 1 || v < -1) {
                    return Value.NaN;
                }
                // acos(1) is returned as an exact +0.
                if (v == 1) {
                    return Value.makeDoubleValue(0);
                }
                return Value.makeDoubleValue(Math.acos(v));
            }
        });
        
        addHostFunction(new HostFunction(12, 
                                         Names.Math,
                                         Names.asin, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v) || v > 1 || v < -1) {
                    // asin uses the same range check as acos, so asin(-2) is NaN.
                    return Value.NaN;
                }
                // Returning v itself keeps the sign, so asin(-0) is -0.
                if (v == 0) {
                    return Value.makeDoubleValue(v);
                }
                // Only nonzero values inside [-1, 1] reach Math.asin.
                return Value.makeDoubleValue(Math.asin(v));
            }
        });         
                      
        addHostFunction(new HostFunction(13, 
                                         Names.Math,
                                         Names.atan, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // Returning v keeps the zero's sign, so atan(-0) is -0.
                    return Value.makeDoubleValue(v);
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    // Both infinite inputs return fixed constants, equal in size and opposite in
                    // sign, without calling Math.atan.
                    return Value.makeDoubleValue(1.5707963267948966);
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.makeDoubleValue(-1.5707963267948966);
                }
                else {
                    return Value.makeDoubleValue(Math.atan(v));
                }
            }
        });
        
        addHostFunction(new HostFunction(14, 
                                         Names.Math,
                                         Names.atan2, 2, go){
            public final long run(GlobalObject go)throws ThrownValue {
                // Parameter 0 is y and parameter 1 is x. The names run opposite to the call order:
                // v2 holds y and v1 holds x, and Math.atan2 at the end takes y first.
                double v2 = Convert.toDouble(getParm(0));  // y
                double v1 = Convert.toDouble(getParm(1));  // x
                
                // The cases below follow the ECMA table for atan2 and must run before Math.atan2.
                // A NaN in either argument takes precedence over all of them.
                if (Double.isNaN(v1) || Double.isNaN(v2)) {
                    return Value.NaN;
                }
                
                else if (v2 > 0 && v1 == 0) {
                    // Positive y with x zero of either sign returns the same constant that atan
                    // gives for +Infinity. This test runs before the signed-zero tests on y.
                    return Value.makeDoubleValue(1.5707963267948966);
                }
                
                else if (Misc.compareDouble(v2, +0) == 0) {
                    // For y = +0, an x that compares at or above +0 gives +0, and anything smaller
                    // gives PI. Which side -0 falls on depends on how Misc.compareDouble orders -0
                    // against +0.
                    if (Misc.compareDouble(v1, +0) >= 0) {
                        return Value.ZERO;
                    }
                    else {
                        return Value.makeDoubleValue(Math.PI);
                    }
                }
                    
                else if (Misc.compareDouble(v2, -0.0) == 0) {
                    // For y = -0, the same comparison on x chooses between -0 and -PI.
                    if (Misc.compareDouble(v1, +0) >= 0) {
                        return Value.MINUS_ZERO;
                    }
                    else {
                        return Value.makeDoubleValue(-Math.PI);
                    }
                }
                
                else if (v2 < 0 && v1 == 0) {
                    // Negative y with x zero mirrors the positive case with the constant negated.
                    return Value.makeDoubleValue(-1.5707963267948966);
                }
                
                else if (v2 == Double.POSITIVE_INFINITY) {
                    // With y = +Infinity, the three results cover x = +Infinity, x = -Infinity and
                    // any finite x. Finite x reuses the constant from the positive-y, zero-x case.
                    if (v1 == Double.POSITIVE_INFINITY) {
                        return Value.makeDoubleValue(0.7853981633974483);
                    }
                    else if (v1 == Double.NEGATIVE_INFINITY) {
                        return Value.makeDoubleValue(2.356194490192345);
                    }
                    else {
                        return Value.makeDoubleValue(1.5707963267948966);
                    }
                }
                
                else if (v2 == Double.NEGATIVE_INFINITY) {
                    // y = -Infinity repeats that table with every sign flipped.
                    if (v1 == Double.POSITIVE_INFINITY) {
                        return Value.makeDoubleValue(-0.7853981633974483);
                    }
                    else if (v1 == Double.NEGATIVE_INFINITY) {
                        return Value.makeDoubleValue(-2.356194490192345);
                    }
                    else {
                        return Value.makeDoubleValue(-1.5707963267948966);
                    }
                }
                
                else if (v1 == Double.POSITIVE_INFINITY) {
                    // Here y is finite and nonzero, because earlier branches took the zero and
                    // infinite y values. Positive y gives +0 and negative y gives -0, e.g.
                    // atan2(3, Infinity) is +0.
                    if (v2 > 0) {
                        return Value.ZERO;
                    }
                    else {
                        return Value.MINUS_ZERO;
                    }
                }
                
                else if (v1 == Double.NEGATIVE_INFINITY) {
                    // With x = -Infinity, the sign of y picks PI or -PI, so atan2(-3, -Infinity)
                    // is -PI.
                    if (v2 > 0) {
                        return Value.makeDoubleValue(Math.PI);
                    }
                    else {
                        return Value.makeDoubleValue(-Math.PI);
                    }
                }
                    
                else {                  
                    // Only finite nonzero y with a finite nonzero x reach this call, because zero
                    // and infinite x were handled above.
                    return Value.makeDoubleValue(Math.atan2(v2, v1));
                }
            }
        });

        addHostFunction(new HostFunction(15, 
                                         Names.Math,
                                         Names.ceil, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // Returning v keeps the zero's sign, so ceil(-0) is -0.
                    return Value.makeDoubleValue(v);
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NEGATIVE_INFINITY;
                }
                else if (v > -1 && v < 0) {
                    // Any value strictly between -1 and 0 rounds up to a negative zero, so
                    // ceil(-0.3) is -0.
                    return Value.MINUS_ZERO;
                }
                // Remaining finite values go to Math.ceil, e.g. ceil(2.1) is 3 and ceil(-2.7) is
                // -2.
                return Value.makeDoubleValue(Math.ceil(v));
            }
        });
        
        addHostFunction(new HostFunction(16, 
                                         Names.Math,
                                         Names.cos, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    // An infinite angle has no cosine, so both infinities yield NaN before
                    // Math.cos is called.
                    return Value.NaN;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // Both +0 and -0 give exactly 1.
                    return Value.makeDoubleValue(1);
                }
                else {
                    return Value.makeDoubleValue(Math.cos(v));
                }
            }
        });
        
        addHostFunction(new HostFunction(17, 
                                         Names.Math,
                                         Names.exp, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // With these branches, exp(±0) is the shared Value.ONE, exp(+Infinity) is
                    // +Infinity and exp(-Infinity) is +0, so Math.exp sees only finite nonzero
                    // inputs.
                    return Value.ONE;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.ZERO;
                }
                else {
                    return Value.makeDoubleValue(Math.exp(v));
                }
            }
        });

        addHostFunction(new HostFunction(18, 
                                         Names.Math,
                                         Names.floor, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // Returning v keeps the zero's sign, so floor(-0) is -0.
                    return Value.makeDoubleValue(v);
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NEGATIVE_INFINITY;
                }
                // Math.floor rounds toward negative infinity, so floor(-0.5) is -1 and floor(2.9)
                // is 2.
                return Value.makeDoubleValue(Math.floor(v));
            }
        });
        
        addHostFunction(new HostFunction(19, 
                                         Names.Math,
                                         Names.log, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {

                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v < 0) {
                    // The sign test runs before the zero test. Because -0 < 0 is false, log(-0)
                    // falls to the zero branch and gives -Infinity, the same as log(+0).
                    return Value.NaN;
                }
                else if (v == 0) {
                    return Value.NEGATIVE_INFINITY;
                }
                else if (v == 1) {
                    // log(1) returns the shared zero rather than a computed value.
                    return Value.ZERO;
                }
                else {
                    return Value.makeDoubleValue(Math.log(v));
                }
            }
        });
        
        addHostFunction(new HostFunction(20, 
                                         Names.Math,
                                         Names.max, 2, go){
            public final long run(GlobalObject go)throws ThrownValue {
                
                // Starting at -Infinity makes max() with no arguments return -Infinity.
                double result = Double.NEGATIVE_INFINITY;
                
                // getNumParms reports the arguments of this call, so max reads every argument
                // passed even though it was registered with 2. max(4, 9, 7) walks all three and
                // returns 9.
                int argCount = getNumParms();
                double v;
                for (int argCtr = 0; argCtr < argCount; ++argCtr) {
                    v = Convert.toDouble(getParm(argCtr));
                    // A NaN ends the loop, so the arguments after it are never converted. max(1,
                    // NaN, 3) is NaN.
                    if (Double.isNaN(v)) {
                        result = Double.NaN;
                        break;
                    }
                    // A value replaces result only when compareDouble ranks it strictly higher, so
                    // on a tie the earlier argument is kept.
                    if (Misc.compareDouble(v, result) > 0){
                        result = v;
                    }
                }
                // The single return wraps the result as a double value, even when every argument
                // was an integer.
                return Value.makeDoubleValue(result);
            }
        });

        addHostFunction(new HostFunction(21, 
                                         Names.Math,
                                         Names.min, 2, go){
            public final long run(GlobalObject go)throws ThrownValue {
                
                // Starting at +Infinity makes min() with no arguments return +Infinity.
                double result = Double.POSITIVE_INFINITY;
                
                // Like max, min walks every argument passed regardless of its registered count of
                // 2, so min(4, 9, 7) returns 4.
                int argCount = getNumParms();
                double v ;
                for (int argCtr = 0; argCtr < argCount; ++argCtr) {
                    v = Convert.toDouble(getParm(argCtr));
                    // As in max, a NaN stops the loop before later arguments are converted.
                    if (Double.isNaN(v)) {
                        result = Double.NaN;
                        break;
                    }

                    // Only strictly lower values replace result. For min(3, -1), result moves from
                    // +Infinity to 3 and then to -1.
                    if (Misc.compareDouble(v, result) < 0){
                        result = v;
                    }
                }
                return Value.makeDoubleValue(result);
            }
        });
        
        addHostFunction(new HostFunction(22, 
                                         Names.Math,
                                         Names.pow, 2, go){
            public final long run(GlobalObject go)throws ThrownValue {
                
                // Both arguments are converted before any test, x first and then y.
                double v1 = Convert.toDouble(getParm(0));   //x
                
                double v2  = Convert.toDouble(getParm(1)); //y
                
                // The zero exponent is tested before the NaN checks, so pow(NaN, 0) is 1.
                if (v2 == 0)
                    return Value.ONE;
                
                else if (Double.isNaN(v2))
                    return Value.NaN;
                
                else if (Double.isNaN(v1))
                    return Value.NaN;
                
                else if (v2 == Double.POSITIVE_INFINITY) {
                    // With an infinite exponent, |x| == 1 gives NaN, |x| > 1 grows to Infinity,
                    // and |x| < 1 shrinks to +0.
                    double av1 = v1<0 ? -v1 : v1;
                    // The absolute value is taken by hand. For x = -0.5, av1 is 0.5, which is
                    // below 1, so pow(-0.5, Infinity) is +0.
                    if (av1 > 1)
                        return Value.POSITIVE_INFINITY;
                    else if (av1 == 1)
                        return Value.NaN;
                    else 
                        return Value.ZERO;
                }
                
                else if (v2 == Double.NEGATIVE_INFINITY) {
                    // This mirrors the +Infinity case: |x| > 1 gives +0 and |x| < 1 gives
                    // Infinity.
                    double av1 = v1<0 ? -v1 : v1;
                    // For example, pow(2, -Infinity) has av1 = 2 and returns +0, while pow(0.5,
                    // -Infinity) returns Infinity.
                    if (av1 > 1)
                        return Value.ZERO;
                    else if (av1 == 1)
                        return Value.NaN;
                    else
                        return Value.POSITIVE_INFINITY;
                }
                
                else if (v1 == Double.POSITIVE_INFINITY) {
                    // x = +Infinity gives +Infinity for a positive exponent and +0 for a negative
                    // one, since zero and NaN exponents have already returned.
                    if (v2 > 0)
                        return Value.POSITIVE_INFINITY;
                    else 
                        return Value.ZERO;
                }
                
                else if (v1 == Double.NEGATIVE_INFINITY) {
                    // For x = -Infinity, only an odd integer exponent keeps the sign negative.
                    // pow(-Infinity, 3) is -Infinity, pow(-Infinity, -3) is -0, and pow(-Infinity,
                    // 2) is +Infinity.
                    if (v2 > 0)
                        if (MathObject.isOddInteger(v2))
                            return Value.NEGATIVE_INFINITY;
                        else 
                            return Value.POSITIVE_INFINITY;
                    else
                        if (MathObject.isOddInteger(v2))
                            return Value.MINUS_ZERO;
                        else
                            return Value.ZERO;
                }
                
                else if (Misc.compareDouble(v1, -0.0) == 0){
                    // For x = -0, the cases mirror -Infinity: pow(-0, 3) is -0, pow(-0, -3) is
                    // -Infinity, and pow(-0, 2) is +0.
                    if (v2 > 0)
                        if (MathObject.isOddInteger(v2))
                            return Value.MINUS_ZERO;
                        else
                            return Value.ZERO;
                    else
                        if (MathObject.isOddInteger(v2))
                            return Value.NEGATIVE_INFINITY;
                        else
                            return Value.POSITIVE_INFINITY;
                }
                
                else if (v1 == 0){
                    // This is reached only for x = +0, since -0 was taken above.
                    if (v2 > 0)
                        return Value.ZERO;
                    else
                        return Value.POSITIVE_INFINITY;
                }

                else if (v1 < 0 && (long)v2 != v2)
                    return Value.NaN;

                // Integer exponents are computed by repeated squaring.
                long lv2 = (long)v2;
                // Integer exponents go through powerInt, so pow(2, -3) is 1 / powerInt(2, 3) = 1 /
                // 8 = 0.125. Non-integer exponents reach Math.pow only with a finite positive x,
                // because every other x has already returned.
                if (lv2 == v2) {
                    if (lv2 == 0) {
                        return Value.ONE;
                    }
                    else {
                        // The exponent's sign chooses between a direct power and the reciprocal of
                        // the power of its magnitude. For x = -2 and y = 3, powerInt gives -8,
                        // keeping the negative sign.
                        if (lv2 > 0) 
                            return Value.makeDoubleValue(MathObject.powerInt(v1, lv2));
                        else if (lv2 < 0)      
                            return Value.makeDoubleValue(1/MathObject.powerInt(v1, -lv2));
                    }
                }

                // For example, pow(4, 0.5) has a non-integer exponent and goes to Math.pow, giving
                // 2.
                return Value.makeDoubleValue(Math.pow(v1, v2));
            }
        });                

        // random is registered with an argument count of 0 and its run reads no parameters, so any
        // arguments passed are ignored.
        addHostFunction(new HostFunction(23, 
                                         Names.Math,
                                         Names.random, 0, go){
            // Each function object owns its own generator, seeded when the object is created.
            private Random generator = new Random();

            // nextInt spans -2^31 to 2^31 - 1. Subtracting -2^31 shifts that to 0 .. 2^32 - 1, and
            // dividing by 2^32 gives [0, 1). So -2147483648 maps to 0.0 and 2147483647 to about
            // 0.9999999998, and only 2^32 distinct results are possible.
            public final long run(GlobalObject go)throws ThrownValue {
                // Map a random int onto [0, 1).
                return Value.makeDoubleValue((generator.nextInt() - -2.147483648E9)/(4.294967296E9));
                
            }
        });                

        addHostFunction(new HostFunction(24, 
                                         Names.Math,
                                         Names.round, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // Returning v keeps the zero's sign, so round(-0) stays -0.
                    return Value.makeDoubleValue(v);
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NEGATIVE_INFINITY;
                }
                else if (v < 0 && v >= -.5 ) {
                    // Negatives from -0.5 up to but excluding zero round to -0, so round(-0.5) and
                    // round(-0.2) are both -0.
                    return Value.MINUS_ZERO;
                }
                else if (v > 0 && v < 0.5 ) {
                    // Positives below 0.5 give +0. An argument of exactly 0.5 falls to the final
                    // branch and yields 1.
                    return Value.ZERO;
                }
                else {
                    // Halves round upward, so round(2.5) is 3 and round(-2.5) is -2.
                    return Value.makeDoubleValue(Math.floor(v + 0.5));
                }
            }
        });
                
        addHostFunction(new HostFunction(25, 
                                         Names.Math,
                                         Names.sin, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    // As with cos, both infinite angles yield NaN before Math.sin is called.
                    return Value.NaN;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // sin(±0) returns v, so the zero keeps its sign.
                    return Value.makeDoubleValue(v);
                }
                else {
                    return Value.makeDoubleValue(Math.sin(v));
                }
            }
        });
        
                        
                              
        addHostFunction(new HostFunction(26, 
                                         Names.Math,
                                         Names.sqrt, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v < 0) {
                    // NaN and negative values yield NaN before the other checks.
                    return Value.NaN;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.POSITIVE_INFINITY;
                }
                else if (v == 0) {
                    // sqrt(-0) reaches this branch, because -0 < 0 is false, and returns -0.
                    return Value.makeDoubleValue(v);
                }
                else {
                    return Value.makeDoubleValue(Math.sqrt(v));
                }
            }
        });
        
        addHostFunction(new HostFunction(27, 
                                         Names.Math,
                                         Names.tan, 1, go){
            public final long run(GlobalObject go)throws ThrownValue {
                double v = Convert.toDouble(getParm(0));
                if (Double.isNaN(v)) {
                    return Value.NaN;
                }
                else if (v == Double.POSITIVE_INFINITY) {
                    return Value.NaN;
                }
                else if (v == Double.NEGATIVE_INFINITY) {
                    return Value.NaN;
                }
                else if (v == 0) {
                    // tan(±0) returns v, keeping the sign. The infinities already gave NaN above.
                    return Value.makeDoubleValue(v);
                }
                else {
                    // Math.tan handles every other finite angle.
                    return Value.makeDoubleValue(Math.tan(v));
                }
            }
        });
                                                 
         // The constants are added after all functions, each as a double value with the same
         // argument 7. E and PI come straight from java.lang.Math, the logarithm values are
         // literal doubles, and the two roots are computed at construction.
         addField(Names.E,       
                  7,
                  Value.makeDoubleValue(Math.E));

         addField(Names.LN10,
                  7, 
                  Value.makeDoubleValue(2.302585092994046)
                  );

         addField(Names.LN2,
                  7, 
                  Value.makeDoubleValue(0.6931471805599453)
                  );
         
         addField(Names.LOG2E,
                  7, 
                  Value.makeDoubleValue(1.4426950408889634)
                  );
         
         addField(Names.LOG10E,
                  7, 
                  Value.makeDoubleValue(0.4342944819032518)
                  );
     
         addField(Names.PI,       
                  7, 
                  Value.makeDoubleValue(Math.PI));
         
         // SQRT2 and SQRT1_2 are computed once here with Math.sqrt rather than written as
         // literals.
         addField(Names.SQRT2,
                  7, 
                  Value.makeDoubleValue(Math.sqrt(2))
                  );

         addField(Names.SQRT1_2,  
                  7, 
                  Value.makeDoubleValue(Math.sqrt(0.5))
                  );
    }

    protected final int getNumInitialFields()
    {
        // The constructor above adds eighteen host functions and eight constant fields.
        return 30;
    }
    
    
///////////////////////////////////////////////////////////////////////////////
    static boolean isOddInteger(double v)
    {
        // The round trip through long tests for an integer, and the low bit tests for oddness.
        // -3.0 counts as odd because -3 & 1 is 1 in two's complement. NaN is never odd, since
        // (long) NaN is 0 and 0.0 != NaN.
        return ((double)(long)v) == v && ((((long) v ) & 1)!= 0); 
    }
    
    /**
     * Square-and-multiply over the bits of l, which the >>> shift treats as unsigned. For x = 3, l
     * = 5 (binary 101), y picks up x at bits 0 and 2, so 3 * 81 = 243. With l = 0 the loop still
     * runs once and returns 1.
     */
    static double powerInt(double x, long l)
    {
        // y accumulates the product of the powers of x picked by the set bits of l, while x is
        // squared each round so that it holds x, x^2, x^4 and so on.
        double y = 1;
        
        for(;;) {
            // For x = 2 and l = 6 (binary 110): bit 0 is clear, so y stays 1. Then y picks up 4,
            // then 4 * 16 = 64, which is 2^6.
            if((l & 1) != 0) {
                y = x * y;
            }
            // The last squaring is computed even though its value is not used once l reaches zero.
            x = x * x;
            // The unsigned shift fills with zeros, so a negative l still reaches 0 within 64
            // rounds. This covers the Long.MIN_VALUE that stays negative after pow negates it.
            l >>>= 1;
            
            // The exit test follows the shift, so the loop body always runs at least once.
            if(l == 0) {
                return y;
            }
        }
    }

    
}
