package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UpdateNode extends ReferenceNode {

    private int op;

    UpdateNode(int op, Node child) {

        // The child becomes the left operand; the right operand is always null.
        super(35, child, null);
        this.op = op;
    }

    final void emit(CodeBuilder cb) {

        // Each case follows the reference type from prepareRef, and op is placed between the read
        // and the write of the reference.
        switch (prepareRef(cb)) {
        case 0:
            cb.addOp(36, ((IndexNode) left).resolve(cb));
            cb.addOp(op, -1);
            cb.addOp(25, -1);
            cb.addOp(117, ((IndexNode) left).getIndex());
            break;
        case 1:
            cb.addOp(25, -1);
            cb.addOp(34, ((PropertyNode) left).getIndex());
            cb.addOp(op, -1);
            cb.addOp(26, -1);
            cb.addOp(114, ((PropertyNode) left).getIndex());
            break;
        case 2:
            cb.addOp(28, -1);
            cb.addOp(33, -1);
            cb.addOp(op, -1);
            cb.addOp(27, -1);
            cb.addOp(113, -1);
            break;
        case 3:
            emitReferenceError(cb, 1);
            break;
        default:
            break;
        }
    }

    final void emitDiscard(CodeBuilder cb) {

        switch (prepareRef(cb)) {
        case 0:
            // The sign goes in the top byte and the resolved slot in the low 24 bits: op 77 gives
            // +1, any other op -1. Slot 5 gives 0x01000005 with op 77 and 0xFF000005 otherwise, so
            // the slot must fit in 24 bits.
            cb.addOp(78, (op == 77 ? 1 : -1) << 24 | ((IndexNode) left).resolve(cb));
            break;
        case 1:
            cb.addOp(25, -1);
            cb.addOp(34, ((PropertyNode) left).getIndex());
            cb.addOp(op, -1);
            cb.addOp(114, ((PropertyNode) left).getIndex());
            break;
        case 2:
            cb.addOp(28, -1);
            cb.addOp(33, -1);
            cb.addOp(op, -1);
            cb.addOp(113, -1);
            break;
        case 3:
            emitReferenceError(cb, 1);
            break;
        default:
            break;
        }
    }

    final void emitValue(CodeBuilder cb) {

        switch (prepareRef(cb)) {
        case 0:
            cb.addOp(36, ((IndexNode) left).resolve(cb));
            cb.addOp(op, -1);
            // keepValue comes after op, so the updated value is the one kept.
            cb.keepValue();
            cb.addOp(117, ((IndexNode) left).getIndex());
            break;
        case 1:
            cb.addOp(25, -1);
            cb.addOp(34, ((PropertyNode) left).getIndex());
            cb.addOp(op, -1);
            cb.keepValue();
            cb.addOp(114, ((PropertyNode) left).getIndex());
            break;
        case 2:
            cb.addOp(28, -1);
            cb.addOp(33, -1);
            cb.addOp(op, -1);
            cb.keepValue();
            cb.addOp(113, -1);
            break;
        case 3:
            emitReferenceError(cb, 1);
            break;
        default:
            break;
        }
    }

    final void reuse(ESObjectCache cache, int op, Node child) {

        // reinit frees the old child and restores the default message.
        super.reinit(cache, child, null);
        this.op = op;
    }

}
