package net.rim.ecmascript.compiler;

/**
 * The CompareNode class represents a binary operation of node type 12.
 */
final class CompareNode extends OperandNode {

    /**
     * Create a CompareNode.
     * 
     * @param left
     *            the left operand
     * @param right
     *            the right operand
     */
    CompareNode(final Node left, final Node right) {
        // Node type 12.
        super(12, left, right);
    }

    /**
     * Emit bytecodes for both operands followed by the operation.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     */
    final void emit(final CodeEmitter emitter) {
        left.emit(emitter);
        right.emit(emitter);
        // Always opcode 33. This node stores no operator, so every CompareNode emits the same
        // operation.
        emitter.emitOp(33, -1);
    }
}
