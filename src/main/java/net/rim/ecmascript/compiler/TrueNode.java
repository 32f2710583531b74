package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;

/**
 * Constant value node representing the ECMAScript "true" value.
 */
final class TrueNode extends Node {

    TrueNode() {

        super(37);
    }

    final void emit(CodeEmitter cb) {

        cb.emitOp(109, -1);
    }

    final long constantValue() {

        // Returns Value.TRUE, where the base node returns Value.UNDEFINED.
        return Value.TRUE;
    }

}
