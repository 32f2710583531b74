package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * The LogicalNode class represents a short-circuit logical operation.
 */
final class LogicalNode extends OperandNode {

    /** The compiler involved */
    private Compiler compiler;

    /**
     * Create a logical operator node.
     * 
     * @param compiler
     *            the compiler involved
     * @param left
     *            the left side of the logic operation
     * @param right
     *            the right side of the logic operation
     */
    LogicalNode(final Compiler compiler, final Node left, final Node right) {
        // Node type 33.
        super(33, left, right);
        this.compiler = compiler;
    }

    /**
     * Emit a logical operation for branching.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     * @param tblock
     *            the Label instance representing target label
     * @param fblock
     *            the Label instance representing the false label
     */
    final void emitBranch(final CodeEmitter emitter, final Label tblock, final Label fblock) {
        // Left false continues at intermediate, where right decides. Left true goes straight to
        // tblock, so right is skipped.
        final Label intermediate = new Label(compiler);
        left.emitBranch(emitter, tblock, intermediate);
        emitter.placeLabel(intermediate);
        right.emitBranch(emitter, tblock, fblock);
    }

    /**
     * Emit bytecodes to push the value of the logical expression onto the stack.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     */
    final void emit(final CodeEmitter emitter) {
        final Label endLabel = new Label(compiler);
        final Label rightLabel = new Label(compiler);

        // Both paths meet at endLabel. right is emitted only on the rightLabel path, after opcode
        // 92.
        left.emit(emitter);
        emitter.emitOp(25, -1);
        emitter.emitOp(-123, -1);
        emitter.addBranch(endLabel, rightLabel);

        emitter.placeLabel(rightLabel);
        emitter.emitOp(92, -1);
        right.emit(emitter);
        // The jump targets the label placed just after it.
        emitter.setBranch(endLabel);

        emitter.placeLabel(endLabel);
    }

    /**
     * Utility method recycling this logical node.
     * 
     * @param pool
     *            the object cache
     */
    final void release(final ESObjectCache pool) {
        super.release(pool);
        // Clears the compiler reference. reset sets it again after the new operands are in place.
        compiler = null;
    }

    /**
     * Reset this node.
     * 
     * @param pool
     *            the object cache
     * @param comp
     *            the compiler
     * @param left
     *            the left side of the expr
     * @param right
     *            the right side of the expr This method is used to recycle LogicalNode. The parents of this node are set
     *            as well.
     */
    final void reset(final ESObjectCache pool, final Compiler comp, final Node left, final Node right) {
        release(pool);
        super.setOperands(left, right);
        compiler = comp;
    }

}
