/*
 * Compiles a short-circuit AND, either as conditional jumps in emitBranch or as a stack value in
 * emit; reuse recycles the node through an ESObjectCache.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class AndNode extends OperandNode {

    private Compiler compiler;

    AndNode(Compiler compiler, Node left, Node right) {

        super(24, left, right);
        this.compiler = compiler;
    }

    final void emitBranch(CodeEmitter cb, Label yesLabel, Label noLabel) {

        final Label rightLabel = new Label(compiler);
        // A false left side jumps straight to noLabel; only a true left side reaches rightLabel
        // and tests the right side.
        left.emitBranch(cb, rightLabel, noLabel);
        cb.placeLabel(rightLabel);
        right.emitBranch(cb, yesLabel, noLabel);
    }

    final void emit(CodeEmitter cb) {

        final Label endLabel = new Label(compiler);
        final Label rightLabel = new Label(compiler);

        left.emit(cb);
        cb.emitOp(25, -1);
        cb.emitOp(-124, -1);
        cb.addBranch(endLabel, rightLabel);

        cb.placeLabel(rightLabel);
        // Only the right-hand path pops the left value, so both paths reach endLabel holding one
        // value.
        cb.emitOp(92, -1);

        right.emit(cb);
        cb.setBranch(endLabel);
        cb.placeLabel(endLabel);

    }

    final void release(ESObjectCache cache) {

        super.release(cache);
        compiler = null;
    }

    final void reuse(ESObjectCache cache, Compiler compiler, Node left, Node right) {

        release(cache);
        super.setOperands(left, right);
        this.compiler = compiler;
    }

}
