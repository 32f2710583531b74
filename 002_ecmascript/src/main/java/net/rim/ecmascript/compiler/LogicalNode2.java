package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class LogicalNode2 extends OperandNode {

    private Compiler compiler;

    LogicalNode2(Compiler compiler, Node left, Node right) {

        super(24, left, right);
        this.compiler = compiler;
    }

    final void emitBranch(CodeEmitter cb, Label yesLabel, Label noLabel) {

        // If left is false, control jumps straight to noLabel; right is tested only when left is
        // true.
        final Label subLabel = new Label(compiler);
        left.emitBranch(cb, subLabel, noLabel);
        cb.placeLabel(subLabel);
        right.emitBranch(cb, yesLabel, noLabel);
    }

    final void emit(CodeEmitter cb) {

        final Label subError = new Label(compiler);
        final Label target = new Label(compiler);

        left.emit(cb);
        cb.emitOp(25, -1);
        cb.emitOp(-124, -1);
        cb.addBranch(subError, target);

        cb.placeLabel(target);
        cb.emitOp(92, -1);

        right.emit(cb);
        cb.setBranch(subError);
        cb.placeLabel(subError);

    }

    final void release(ESObjectCache cache) {

        super.release(cache);
        // The compiler is dropped on release, and reuse must supply it again before new labels can
        // be made.
        compiler = null;
    }

    final void reuse(ESObjectCache cache, Compiler compiler, Node left, Node right) {

        release(cache);
        super.setOperands(left, right);
        this.compiler = compiler;
    }

}
