/*
 * Compiles condition ? a : b as branching code: the condition jumps to a true or a false label,
 * each arm is emitted either for its value or discarded, and a jump after the true arm skips the
 * false arm. Nodes are recycled through the object cache, so the public reset releases the old
 * children before it takes new ones.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * condition ? a : b
 */
final class ConditionalNode extends Node {
    private Compiler compiler;
    private Node condition;
    private Node a;
    private Node b;

    ConditionalNode(Compiler compiler, Node condition, Node a, Node b) {
        super(21);
        reset(compiler, condition, a, b);
    }

    final void reset(ESObjectCache cache, Compiler compiler, Node condition, Node a, Node b) {
        // Releasing first returns the old condition and arms to the cache before the new ones
        // overwrite the fields.
        release(cache);
        super.init();
        reset(compiler, condition, a, b);
    }

    private void reset(Compiler compiler, Node condition, Node a, Node b) {
        this.compiler = compiler;
        this.condition = condition;
        this.a = a;
        this.b = b;
    }

    private void emit(CodeEmitter emitter, boolean discard) {
        Label whenTrue = new Label(compiler);
        Label whenFalse = new Label(compiler);
        Label end = new Label(compiler);
        condition.emitBranch(emitter, whenTrue, whenFalse);
        emitter.placeLabel(whenTrue);
        if (discard) {
            a.emitDiscard(emitter);
        } else {
            a.emit(emitter);
        }
        // Without this jump the true arm would fall through into the false arm.
        emitter.setBranch(end);
        emitter.placeLabel(whenFalse);
        if (discard) {
            b.emitDiscard(emitter);
        } else {
            b.emit(emitter);
        }
        emitter.placeLabel(end);
    }

    @Override
    final void emit(CodeEmitter emitter) {
        emit(emitter, false);
    }

    @Override
    final void emitDiscard(CodeEmitter emitter) {
        emit(emitter, true);
    }

    @Override
    final void release(ESObjectCache cache) {
        super.release(cache);
        NodeFactory.release(cache, condition);
        NodeFactory.release(cache, a);
        NodeFactory.release(cache, b);
        condition = a = b = null;
        compiler = null;
    }
}
