/*
 * The child is always emitted in discard form, and only emit adds a result.
 */
package net.rim.ecmascript.compiler;

/**
 * void child: child for its effects, then undefined.
 */
final class VoidNode extends SingleChildNode {
    VoidNode(Node child) {
        super(23, child);
    }

    @Override
    final void emitDiscard(CodeEmitter emitter) {
        child.emitDiscard(emitter);
    }

    @Override
    final void emit(CodeEmitter emitter) {
        child.emitDiscard(emitter);
        // emitDiscard leaves out opcode 111 because no value is wanted there.
        emitter.emitOp(111, -1);
    }
}
