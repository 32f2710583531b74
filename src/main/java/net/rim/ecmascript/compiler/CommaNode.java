/*
 * Compiles the comma operator: the left operand is always emitted for side effects only, while the
 * right operand yields the value, is discarded, or drives the branch, matching how the node itself
 * is used.
 */
package net.rim.ecmascript.compiler;

/**
 * left, right: the value of left is dropped.
 */
final class CommaNode extends BinaryNode {
    CommaNode(Node left, Node right) {
        super(11, left, right);
    }

    @Override
    final void emit(CodeEmitter emitter) {
        left.emitDiscard(emitter);
        right.emit(emitter);
    }

    @Override
    final void emitDiscard(CodeEmitter emitter) {
        left.emitDiscard(emitter);
        right.emitDiscard(emitter);
    }

    @Override
    final void emitBranch(CodeEmitter emitter, Label trueLabel, Label falseLabel) {
        left.emitDiscard(emitter);
        right.emitBranch(emitter, trueLabel, falseLabel);
    }
}
