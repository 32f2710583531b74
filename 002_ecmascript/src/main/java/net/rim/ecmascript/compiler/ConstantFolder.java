package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Expr;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

final class ConstantFolder implements OpcodeConstants
{
    private static Node booleanConstant(final boolean b) {
        if (b) {
            return NodeFactory.trueLiteral(ESObjectCache.getInstance());
        }
        return NodeFactory.falseLiteral(ESObjectCache.getInstance());
    }
    
    /**
     * Converts a folded runtime value back into a literal node. Only the four value types handled
     * below are supported; any other type yields null, which means "do not fold".
     */
    private static Node constantFor(final CodeBuilder codeBuilder, final long n) {
        switch (Value.getType(n)) {
            case 5: {
                return NodeFactory.stringLiteral(ESObjectCache.getInstance(), Value.getStringValue(n));
            }
            case 0: {
                return NodeFactory.intLiteral(ESObjectCache.getInstance(), Value.getIntegerValue(n));
            }
            case 4: {
                if (Value.getBooleanValue(n)) {
                    return NodeFactory.trueLiteral(ESObjectCache.getInstance());
                }
                return NodeFactory.falseLiteral(ESObjectCache.getInstance());
            }
            case 9: {
                return NodeFactory.doubleLiteral(ESObjectCache.getInstance(), codeBuilder, Value.getDoubleValue(n));
            }
            default: {
                return null;
            }
        }
    }
    
    /**
     * Returns null when the operand is not a compile-time constant. Value.UNDEFINED serves as that
     * marker, so an operand that is literally undefined is never folded either.
     */
    static Node foldUnary(final CodeBuilder codeBuilder, final int i, final Node node) {
        long i2;
        if ((i2 = node.evaluate(codeBuilder).toValue()) == Value.UNDEFINED) {
            return null;
        }
        long result = Value.UNDEFINED;
        try {
            switch (i) {
                default: {
                    break;
                }
                case 2: {
                    result = Expr.bitnot(i2);
                    break;
                }
                case 90: {
                    result = Expr.neg(i2);
                    break;
                }
            }
        }
        catch (ThrownValue thrownValue) {
            result = Value.UNDEFINED;
        }
        return constantFor(codeBuilder, result);
    }
    
    /**
     * Opcode numbers are the signed byte forms, so -118 is ursh (138) and -126 is sub (130). The
     * right operand is evaluated only if the left one is constant. An unsupported opcode returns
     * null.
     */
    static Node foldArithmetic(final CodeBuilder codeBuilder, final int n, final Node node, final Node node2) {
        long i;
        if ((i = node.evaluate(codeBuilder).toValue()) == Value.UNDEFINED) {
            return null;
        }
        long i2;
        if ((i2 = node2.evaluate(codeBuilder).toValue()) == Value.UNDEFINED) {
            return null;
        }
        try {
            switch (n) {
                default: {
                    return null;
                }
                case -118: {
                    return constantFor(codeBuilder, Expr.ursh(i, i2));
                }
                case -126: {
                    return constantFor(codeBuilder, Expr.sub(i, i2));
                }
                case 0: {
                    return constantFor(codeBuilder, Expr.add(i, i2));
                }
                case 1: {
                    return constantFor(codeBuilder, Expr.bitand(i, i2));
                }
                case 3: {
                    return constantFor(codeBuilder, Expr.bitor(i, i2));
                }
                case 4: {
                    return constantFor(codeBuilder, Expr.bitxor(i, i2));
                }
                case 24: {
                    return constantFor(codeBuilder, Expr.div(i, i2));
                }
                case 87: {
                    return constantFor(codeBuilder, Expr.lsh(i, i2));
                }
                case 88: {
                    return constantFor(codeBuilder, Expr.mod(i, i2));
                }
                case 89: {
                    return constantFor(codeBuilder, Expr.mul(i, i2));
                }
                case 127: {
                    return constantFor(codeBuilder, Expr.rsh(i, i2));
                }
            }
        }
        catch (ThrownValue thrownValue) {
            return null;
        }
    }
    
    /**
     * The case keys are the cmp opcodes 11 to 18. The two "not equal" forms are folded as the
     * negation of eq and stricteq. Returns null when either side is not constant or the opcode is
     * not a comparison.
     */
    static Node foldComparison(final CodeBuilder codeBuilder, final int n, final Node node, final Node node2) {
        long i;
        if ((i = node.evaluate(codeBuilder).toValue()) == Value.UNDEFINED) {
            return null;
        }
        long i2;
        if ((i2 = node2.evaluate(codeBuilder).toValue()) == Value.UNDEFINED) {
            return null;
        }
        try {
            switch (n) {
                default: {
                    return null;
                }
                case 16: {
                    return booleanConstant(!Expr.eq(i, i2));
                }
                case 12: {
                    return booleanConstant(Expr.ge(i, i2));
                }
                case 13: {
                    return booleanConstant(Expr.gt(i, i2));
                }
                case 14: {
                    return booleanConstant(Expr.le(i, i2));
                }
                case 15: {
                    return booleanConstant(Expr.lt(i, i2));
                }
                case 11: {
                    return booleanConstant(Expr.eq(i, i2));
                }
                case 17: {
                    return booleanConstant(Expr.stricteq(i, i2));
                }
                case 18: {
                    return booleanConstant(!Expr.stricteq(i, i2));
                }
            }
        }
        catch (ThrownValue thrownValue) {
            return null;
        }
    }
}
