package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * The IndexNode class is a reference to an index.
 */
class IndexNode extends Node {

    /**
     * the index
     */
    private int index;

    /**
     * Create an IndexNode.
     * 
     * @param val
     *            the index
     */
    IndexNode(final int val) {
        // Node type 8.
        super(8);
        index = val;
    }

    /**
     * Create an IndexNode of node type 25.
     * 
     * @param tmp
     *            unused
     * @param val
     *            the index
     */
    protected IndexNode(final int tmp, final int val) {
        // tmp is ignored. This constructor only selects node type 25 in place of 8.
        super(25);
        index = val;
    }

    /**
     * No emitter.
     * 
     * @param emitter
     *            ignored
     */
    final void emitDiscard(final CodeEmitter emitter) {
    }

    /**
     * Emit a load of the indexed value to the code stream.
     * 
     * @param emitter
     *            the instance of <code>CodeEmitter</code> emitting bytecodes
     */
    void emit(final CodeEmitter emitter) {
        // Loads by the raw index and does not call resolve.
        emitter.emitOp(36, index);
    }

    /**
     * Return the index represented by this Node.
     * 
     * @return the index
     */
    final int getIndex() {
        return index;
    }

    /**
     * Return the index represented by this Node.
     * 
     * @param emitter
     *            the CodeEmitter to link against
     * @return the index
     */
    int resolve(final CodeEmitter emitter) {
        // Returns the raw index here. The method is not final, so a subclass can map it
        // differently, and AssignNode uses it for loads.
        return index;
    }

    /**
     * Reuse this node with a new index.
     * 
     * @param pool
     *            the cache to recyclying IndexNode instances
     * @param val
     *            the index
     */
    final void reset(final ESObjectCache pool, final int val) {
        // release, then init, then the new index.
        release(pool);
        super.init();
        index = val;
    }
}
