package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Expr;
import net.rim.ecmascript.runtime.ThrownValue;
import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * Compile-time constant folder. An operation whose operands are constant
 * values is evaluated with the runtime's {@link net.rim.ecmascript.runtime.Expr}
 * helpers and replaced with a constant node.
 *
 * <p>Any {@link ThrownValue} raised during folding makes the fold decline,
 * so the error surfaces at runtime.
 */
final class ConstantFolder implements OpcodeConstants {

  /**
   * Must map true and false to the same two factory nodes as the boolean case in constantOf, so
   * folded comparisons and folded values produce identical nodes.
   */
  private static Node boolConstant (boolean b) {
    return b ? NodeFactory.obtainTrue (ESObjectCache.getInstance ()) : NodeFactory.obtainFalse (ESObjectCache.getInstance ());
  }

  /**
   * Produce a constant-push node from an evaluated value. Only handles the
   * value kinds int, double, string and boolean. Returns
   * {@code null} for values that can't be inlined at compile time.
   *
   * @param emitter the code emitter (needed for double constants)
   * @param value the evaluated value
   * @return a constant node, or null if the value is not inlinable
   */
  private static Node constantOf (CodeEmitter emitter, long value) {
    switch (Value.getType (value)) {
    case 9: // double
      return NodeFactory.obtainDouble (ESObjectCache.getInstance (), emitter, Value.getDoubleValue (value));
    case 0: // integer
      return NodeFactory.obtainInt (ESObjectCache.getInstance (), Value.getIntegerValue (value));
    case 5: // string
      return NodeFactory.obtainString (ESObjectCache.getInstance (), Value.getStringValue (value));
    case 4: // boolean
        if (Value.getBooleanValue (value)) {
            return NodeFactory.obtainTrue (ESObjectCache.getInstance ());
        }
        else  {
            return NodeFactory.obtainFalse (ESObjectCache.getInstance ());
        }
    // Any other value type gives null, and every fold method passes that null on as "not folded".
    default:
      return null;
    }
  }

  /**
   * Fold a unary operation (negation, bitwise not) whose operand is a constant.
   *
   * @param emitter the code emitter
   * @param opcode instruction opcode
   * @param operand the operand node
   * @return a constant node, or null if the fold could not be applied
   */
  static Node foldUnary (CodeEmitter emitter, int opcode, Node operand) {
    // Unwrapping first lets an operand that is itself foldable, such as a constant comparison, be
    // replaced by its constant before the test below.
    Node realOperand = operand.unwrap (emitter);
    long op_val = realOperand.constantValue ();
    // Value.UNDEFINED doubles as the "not a constant" marker, so an operand whose constant value
    // is undefined is never folded.
    if (op_val == Value.UNDEFINED) {
      return null;
    }

    // Stays UNDEFINED for any opcode other than neg and bitnot.
    long result = Value.UNDEFINED;
    try {
      switch (opcode) {
      case 90: // neg
        result = Expr.neg (op_val);
        break;
      case 2: // bitnot
        result = Expr.bitnot (op_val);
        break;
      default:
        break;
      }
    }
    catch (ThrownValue t) {
      // Leave the operation to be evaluated at runtime.
      result = Value.UNDEFINED;
    }
    // An unknown opcode or a thrown value reaches here as Value.UNDEFINED rather than an early
    // null, so constantOf's type switch alone decides the result.
    return constantOf (emitter, result);
  }

  /**
   * Fold an arithmetic, bitwise or shift operation whose operands are both constants.
   *
   * @param emitter the code emitter
   * @param opcode instruction opcode
   * @param firstOperand the left operand node
   * @param secondOperand the right operand node
   * @return a constant node, or null if the fold could not be applied
   */
  static Node foldArithmetic (CodeEmitter emitter, int opcode, Node firstOperand, Node secondOperand) {
    Node realFirstOperand = firstOperand.unwrap (emitter);
    long op_val1 = realFirstOperand.constantValue ();
    if (op_val1 == Value.UNDEFINED) {
      return null;
    }

    // The second operand is unwrapped only after the first has proved constant, so a non-constant
    // left side skips this work.
    Node realSecondOperand = secondOperand.unwrap (emitter);
    long op_val2 = realSecondOperand.constantValue ();
    if (op_val2 == Value.UNDEFINED) {
      return null;
    }

    try {
      switch (opcode) {
      case 0: // add
        return constantOf (emitter, Expr.add (op_val1, op_val2));
      // Opcodes above 127 are matched in signed byte form. -126 & 0xff is 130, the sub entry in
      // OpcodeStrings, and -118 (ursh below) maps to 138. Callers must pass these same negative
      // values.
      case -126: // sub
        return constantOf (emitter, Expr.sub (op_val1, op_val2));
      case 89: // mul
        return constantOf (emitter, Expr.mul (op_val1, op_val2));
      case 24: // div
        return constantOf (emitter, Expr.div (op_val1, op_val2));
      case 88: // mod
        return constantOf (emitter, Expr.mod (op_val1, op_val2));
      case 1: // bitand
        return constantOf (emitter, Expr.bitand (op_val1, op_val2));
      case 3: // bitor
        return constantOf (emitter, Expr.bitor (op_val1, op_val2));
      case 4: // bitxor
        return constantOf (emitter, Expr.bitxor (op_val1, op_val2));
      case 87: // lsh
        return constantOf (emitter, Expr.lsh (op_val1, op_val2));
      case 127: // rsh
        return constantOf (emitter, Expr.rsh (op_val1, op_val2));
      case -118: // ursh
        return constantOf (emitter, Expr.ursh (op_val1, op_val2));
      default:
        return null;
      }
    }
    catch (ThrownValue t) {
      // Declining leaves the original node in place, so the error is raised at runtime.
      return null;
    }
  }

  /**
   * Fold a comparison whose operands are both constants
   * (==, !=, ===, !==, &lt;, &lt;=, &gt;, &gt;=).
   *
   * @param emitter the code emitter
   * @param opcode instruction opcode
   * @param firstOperand the left operand node
   * @param secondOperand the right operand node
   * @return a boolean constant node, or null if the fold could not be applied
   */
  static Node foldCompare (CodeEmitter emitter, int opcode, Node firstOperand, Node secondOperand) {
    Node realFirstOperand = firstOperand.unwrap (emitter);
    long op_val1 = realFirstOperand.constantValue ();
    if (op_val1 == Value.UNDEFINED) {
      return null;
    }

    Node realSecondOperand = secondOperand.unwrap (emitter);
    long op_val2 = realSecondOperand.constantValue ();
    if (op_val2 == Value.UNDEFINED) {
      return null;
    }

    try {
      switch (opcode) {
      case 11: // cmpeq
        // Comparisons go through boolConstant because the Expr helpers return a Java boolean, not
        // an encoded value.
        return boolConstant (Expr.eq (op_val1, op_val2));
      case 16: // cmpne
        // Inequality folds as the negation of eq, and cmpstrictne likewise negates stricteq.
        return boolConstant (!Expr.eq (op_val1, op_val2));
      case 15: // cmplt
        return boolConstant (Expr.lt (op_val1, op_val2));
      case 14: // cmple
        return boolConstant (Expr.le (op_val1, op_val2));
      case 13: // cmpgt
        return boolConstant (Expr.gt (op_val1, op_val2));
      case 12: // cmpge
        return boolConstant (Expr.ge (op_val1, op_val2));
      case 17: // cmpstricteq
        return boolConstant (Expr.stricteq (op_val1, op_val2));
      case 18: // cmpstrictne
        return boolConstant (!Expr.stricteq (op_val1, op_val2));
      default:
        return null;
      }
    }
    catch (ThrownValue t) {
      return null;
    }
  }
}
