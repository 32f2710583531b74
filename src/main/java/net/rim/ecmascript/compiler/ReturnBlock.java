package net.rim.ecmascript.compiler;

/**
 * The ReturnBlock class represents a simple statement with no successors.
 */
final class ReturnBlock extends Instruction {
    /**
     * Create a new statement with no successors.
     * 
     * @param returnsValue
     *            selects which of the two return opcodes is emitted
     * @param next
     *            the next node in the code stream
     */
    ReturnBlock(final boolean returnsValue, final Label next) {
        // No successors: execution never continues to next.
        super(next);
        this.returnsValue = returnsValue;
    }

    final int branchCount() {
        return 0;
    }

    final Label getBranch(final int i) {
        return null;
    }

    final boolean optimize() {
        return false;
    }

    /**
     * Emit the return opcode.
     * 
     * @param linked
     *            the next block label
     * @param code
     *            the bytecodes list
     * @param offset
     *            the code insertion point
     * @return the new code insertion offset
     */
    final int encode(final Label linked, final byte[] code, final int offset) {
        // Always exactly one byte: 125 when a value is returned, else 126.
        return CodeAssembler.encodeByte(returnsValue ? 125 : 126, code, offset);
    }

    /** {@inheritDoc} */
    final void dump(final CodeEmitter emitter, final Compiler comp, final int level) {

        super.dump(emitter, comp, level);
        comp.printLine("Return", level);
    }

    /** Which return opcode is emitted. */
    private boolean returnsValue;
}
