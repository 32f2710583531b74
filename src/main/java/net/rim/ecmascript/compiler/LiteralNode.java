package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Constant literal node, referring to a literal by its index.
 */
final class LiteralNode extends Node {

    private int index;

    /**
     * Create constant literal node with the specified index.
     * 
     * @param index
     *        literal index
     */
    LiteralNode(int index) {

        super(18);
        this.index = index;
    }

    /**
     * Emits nothing when the value is discarded.
     * 
     * @param cb
     *        CodeEmitter containing Compiler state
     */
    final void emitDiscard(CodeEmitter cb) {}

    /*
     * (non-Javadoc)
     * @see net.rim.ecmascript.compiler.Node#emit(net.rim.ecmascript.compiler.CodeEmitter)
     */
    final void emit(CodeEmitter cb) {

        // The stored literal index is the operand; nothing is added to a pool here.
        cb.emitOp(46, index);
    }

    /**
     * Get the index of this node.
     * 
     * @return index
     */
    final int getId() {

        return index;
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param index
     *        node index
     */
    final void reuse(ESObjectCache cache, int index) {

        // The node is released and reset before the new index is stored, so only the index
        // survives from the call.
        release(cache);
        super.init();
        this.index = index;
    }

}
