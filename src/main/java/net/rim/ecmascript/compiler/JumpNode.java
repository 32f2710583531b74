package net.rim.ecmascript.compiler;

/**
 * Code generator which represents an unconditional jump.
 */
final class JumpNode extends BranchNode {

    /**
     * Whether the short form of the jump is used, or no jump at all when the target follows directly.
     */
    private boolean visited;

    /**
     * The position of jump instruction in the stream.
     */
    private int position;

    /**
     * Jump target node.
     */
    private Label target;

    /**
     * Creates a node representing a jump to the given label.
     * 
     * @param next
     *            the next node
     * @param target
     *            the target label
     */
    JumpNode(final BranchNode next, final Label target) {
        // The label following this block in the code stream is passed to the superclass.
        super(next);
        this.target = target;
    }

    /**
     * Creates a node representing a jump to the given label.
     * 
     * @param owner
     *            owner label of the new node
     * @param target
     *            the jump target label
     */
    JumpNode(final Label owner, final Label target) {
        super(owner);
        this.target = target;
    }

    final Label getNext() {
        return next;
    }

    final Label getTarget() {
        return target;
    }

    /**
     * A jump always has exactly one successor, whatever index is asked for.
     */
    final int successorCount() {
        return 1;
    }

    final Label getSuccessor(final int i) {
        return target;
    }

    /**
     * Replaces the target with the label the target forwards to, if any.
     * 
     * @return true if something was simplified; false if no changes made
     */
    final boolean simplify() {
        // Follows only one forwarding step per call. FlowOptimizer repeats passes until nothing
        // changes.
        final Label next = target.getNext();
        if (next != null) {
            target = next;
            return true;
        }
        return false;
    }

    /**
     * Emits the node bytecodes.
     * 
     * @param linked
     *            the next label in the code stream
     * @param code
     *            the stream to write to
     * @param offset
     *            the offset in the stream
     * @return the new offset in the stream
     * @see CodeAssembler#writeBranch(int, boolean, Label, byte[], int)
     */
    final int emit(final Label linked, final byte[] code, final int offset) {
        final int newOffset;
        // A jump to the label that directly follows emits no bytes. visited is set so tryResolve
        // never changes this block again.
        if (target != linked) {
            // Recorded for tryResolve, which checks whether the short form fits from here.
            position = offset;
            // visited false writes 3 bytes with opcode 84. visited true writes 2 bytes with opcode
            // 85 and a relative offset.
            newOffset = CodeAssembler.writeBranch(84, visited, target, code, offset);
        } else {
            visited = true;
            newOffset = offset;
        }
        return newOffset;
    }

    /**
     * Returns true only on the pass that switches to the short form. visited is never reset, so
     * each jump shrinks at most once and the assembler loop ends.
     */
    final boolean tryResolve() {

        if (visited) {
            return false;
        }
        if (!fitsAt(position, target)) {
            return false;
        }
        visited = true;
        return true;
    }

    final void print(CodeBuilder emitter, final Compiler comp, final int level) {
        super.print(emitter, comp, level);
        comp.print("GOTO ");
        target.print(comp);
        comp.printLine("", level);
    }

}
