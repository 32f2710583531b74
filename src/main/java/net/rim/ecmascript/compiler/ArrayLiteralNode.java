package net.rim.ecmascript.compiler;

/**
 * An array literal: pushnewarray with the element count as length, then a putelement for each
 * element that is not a hole.
 */
final class ArrayLiteralNode extends NodeList {
    ArrayLiteralNode() {
        super(6);
    }

    final void addElement(Node element) {
        add(element);
    }

    @Override
    final void emit(CodeEmitter emitter) {
        emitter.emitInt(size());
        emitter.emitOp(108, -1);
        for (int i = 0, n = size(); i < n; i++) {
            if (get(i) != null) {
                emitter.emitOp(25, -1);
                emitter.emitInt(i);
                get(i).emit(emitter);
                emitter.emitOp(113, -1);
            }
        }
    }
}
