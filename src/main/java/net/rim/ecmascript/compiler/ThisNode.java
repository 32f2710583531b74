/*
 * Kind 17 node: emit writes opcode 106 with no operand.
 */
package net.rim.ecmascript.compiler;

final class ThisNode extends Node {
    ThisNode() {
        super(17);
    }

    /**
     * A discarded value emits no code at all.
     */
    @Override
    final void emitDiscard(CodeEmitter emitter) { }

    @Override
    final void emit(CodeEmitter emitter) {
        emitter.emitOp(106, -1);
    }
}
