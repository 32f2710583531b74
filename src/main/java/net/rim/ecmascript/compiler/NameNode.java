/*
 * Holds one string and emits opcode 104 with the index from the emitter's addString; the discard
 * form emits nothing.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * A string literal (pushstring).
 */
final class NameNode extends Node {
    private String value;

    NameNode(String value) {
        // Kind 9 is the cache slot NodeFactory.obtainString reads when reusing this node.
        super(9);
        this.value = value;
    }

    final void reset(ESObjectCache cache, String value) {
        release(cache);
        super.init();
        this.value = value;
    }

    final String getString() {
        return value;
    }

    @Override
    final void emitDiscard(CodeEmitter emitter) { }

    @Override
    final void emit(CodeEmitter emitter) {
        emitter.emitOp(104, emitter.addString(value));
    }
}
