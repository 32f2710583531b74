package net.rim.ecmascript.compiler;

/**
 * The NotNode class represents the not operator.
 */
final class NotNode extends SingleChildNode {

    /**
     * Create a not operator.
     * 
     * @param notChild
     *            the child of this node
     */
    NotNode(final Node notChild) {
        super(31, notChild);
    }

    /**
     * Emit a not operator for branching by emitting the operand's branch code with the true and false labels
     * swapped.
     *
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     * @param tblock
     *            the Label instance representing target label
     * @param fblock
     *            the false label
     */
    final void emitBranch(final CodeEmitter emitter, final Label tblock, final Label fblock) {
        // No opcode is emitted. Swapping the true and false labels gives the negation.
        child.emitBranch(emitter, fblock, tblock);
    }

    /**
     * Emit bytecodes for an "!" operand
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     */
    final void emit(final CodeEmitter emitter) {
        child.emit(emitter);
        // The value form needs the explicit opcode -124 after the operand.
        emitter.emitOp(-124, -1);
    }

}
