package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Binary operator.
 */
final class BinaryOpNode extends OperandNode {

    /** The accumulated opcode */
    private int operator;

    /**
     * Create a binary operation expression.
     * 
     * @param op
     *            the expression type
     * @param left
     *            the left side of the expression
     * @param right
     *            the right side of the expression
     */
    BinaryOpNode(final int op, final Node left, final Node right) {
        // Node type 10. operator is emitted as is after both operands.
        super(10, left, right);
        operator = op;
    }

    /**
     * Emit an arithmetic expression.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     */
    final void emit(final CodeEmitter emitter) {
        // Left is emitted before right. Swapping them would reverse the operand order for operator.
        left.emit(emitter);
        right.emit(emitter);
        emitter.emitOp(operator, -1);
    }

    /**
     * Fold a binary operation.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     * @return a Node object, the folded node or this node
     */
    final Node unwrap(final CodeEmitter emitter) {
        // foldArithmetic returns null when it cannot fold. The node is then kept unchanged.
        final Node temp = ConstantFolder.foldArithmetic(emitter, operator, left, right);
        if (temp != null) {
            return temp;
        } else {
            return this;
        }
    }

    /**
     * Reset the binary operation.
     * 
     * @param pool
     *            The <code>ESObjectCache</code> object
     * @param op
     *            the binary operation opcode
     * @param left
     *            the left side of the expression
     * @param right
     *            the right side of the expression
     */
    final void reset(final ESObjectCache pool, final int op, final Node left, final Node right) {
        // Releases the old state first, then installs the new operands and opcode.
        release(pool);
        super.setOperands(left, right);
        operator = op;
    }
}
