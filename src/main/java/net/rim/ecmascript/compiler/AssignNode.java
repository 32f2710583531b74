package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * The code generator for an assignment that combines the old value with an operator.
 */
final class AssignNode extends ReferenceNode {

    /** for opcode */
    private int operator;

    /**
     * Create an <code>AssignNode</code> object.
     * 
     * @param op
     *            the expression operation
     * @param left
     *            the expression target node
     */
    AssignNode(final int op, final Node left) {
        // Node type 34 with no right operand. operator is emitted between loading the old value and
        // storing the result.
        super(34, left, null);
        operator = op;
    }

    /**
     * Emit bytecodes to perform assignments for the field of the provided target value.
     * 
     * @param emitter
     *            an <code>CodeBuilder</code> object used for emitting bytecodes.
     */
    final void emit(final CodeBuilder emitter) {

        // Case 0 treats left as an IndexNode and case 1 as a PropertyNode. Case 2 uses no index.
        // Case 3 only emits a reference error.
        switch (prepareRef(emitter)) {
        case 0:
            // The load uses resolve(emitter) and the store uses getIndex(). They can differ only
            // where a subclass overrides resolve.
            emitter.emitOp(36, ((IndexNode) left).resolve(emitter));
            emitter.emitOp(-122, -1);
            // In emit, this opcode sits where emitValue calls emitCoerce. Changing one without the
            // other makes the two results diverge.
            emitter.emitOp(25, -1);
            emitter.emitOp(operator, -1);
            emitter.emitOp(117, ((IndexNode) left).getIndex());
            break;

        case 1:
            emitter.emitOp(25, -1);
            emitter.emitOp(34, ((PropertyNode) left).getIndex());
            emitter.emitOp(-122, -1);
            emitter.emitOp(26, -1);
            emitter.emitOp(operator, -1);
            emitter.emitOp(114, ((PropertyNode) left).getIndex());
            break;

        case 2:
            emitter.emitOp(28, -1);
            emitter.emitOp(33, -1);
            emitter.emitOp(-122, -1);
            emitter.emitOp(27, -1);
            emitter.emitOp(operator, -1);
            emitter.emitOp(113, -1);
            break;

        case 3:
            emitReferenceError(emitter, 1);
            break;
        }
    }

    /**
     * Emit bytecodes to perform assignments for the field of the provided target value.
     * <p>
     * The result will be discarded.
     * 
     * @param emitter
     *            an <code>CodeBuilder</code> object used for emitting bytecodes.
     */
    final void emitDiscard(final CodeBuilder emitter) {
        switch (prepareRef(emitter)) {
        // Example: operator 77 with slot 5 gives 0x01000005. Any other opcode gives 0xFF000005,
        // because -1 << 24 sets the whole top byte. The slot must fit in 24 bits and be
        // non-negative, or it overwrites the direction byte.
        case 0:
            // direction (+1 for opcode 77, else -1) in the top byte, target slot below
            emitter.emitOp(78, (operator == 77 ? 1 : -1) << 24 | ((IndexNode) left).resolve(emitter));
            break;

        case 1:
            // Unlike emit and emitValue, no -122 and no copy of the result is emitted, since the
            // value is discarded.
            emitter.emitOp(25, -1);
            emitter.emitOp(34, ((PropertyNode) left).getIndex());
            emitter.emitOp(operator, -1);
            emitter.emitOp(114, ((PropertyNode) left).getIndex());
            break;

        case 2:
            emitter.emitOp(28, -1);
            emitter.emitOp(33, -1);
            emitter.emitOp(operator, -1);
            emitter.emitOp(113, -1);
            break;

        case 3:
            emitReferenceError(emitter, 1);
            break;
        }
    }

    /**
     * Emit bytecodes to perform assignments for the value out of the provided target value.
     * 
     * @param emitter
     *            an <code>CodeBuilder</code> object used for emitting bytecodes.
     */
    final void emitValue(final CodeBuilder emitter) {
        switch (prepareRef(emitter)) {
        case 0:
            emitter.emitOp(36, ((IndexNode) left).resolve(emitter));
            emitter.emitOp(-122, -1);
            emitter.emitCoerce();
            emitter.emitOp(operator, -1);
            emitter.emitOp(117, ((IndexNode) left).getIndex());
            break;

        case 1:
            emitter.emitOp(25, -1);
            emitter.emitOp(34, ((PropertyNode) left).getIndex());
            emitter.emitOp(-122, -1);
            emitter.emitCoerce();
            emitter.emitOp(operator, -1);
            emitter.emitOp(114, ((PropertyNode) left).getIndex());
            break;

        case 2:
            emitter.emitOp(28, -1);
            emitter.emitOp(33, -1);
            emitter.emitOp(-122, -1);
            emitter.emitCoerce();
            emitter.emitOp(operator, -1);
            emitter.emitOp(113, -1);
            break;

        case 3:
            emitReferenceError(emitter, 1);
            break;
        }
    }

    /**
     * Reset the opcode of the assignment.
     * 
     * @param pool
     *            an <code>ESObjectCache</code> object managing object cache.
     * @param op
     *            the type of assignment
     * @param left
     *            the expression target
     */
    final void reset(final ESObjectCache pool, final int op, final Node left) {
        // As in the constructor, the right operand is reset to null.
        super.reinit(pool, left, null);
        operator = op;
    }
}
