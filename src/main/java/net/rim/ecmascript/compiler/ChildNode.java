package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Node subclass representing a node with a single child node.
 */
abstract class ChildNode extends Node {

    /**
     * Owned by this node and freed on release.
     */
    protected Node child;

    /**
     * Creates a child node.
     * 
     * @param opcode
     *        opcode for this type of node
     * @param child
     *        the child
     */
    ChildNode(int opcode, Node child) {

        super(opcode);
        this.child = child;
    }

    /**
     * Sets the child for this node.
     * 
     * @param child
     *        the child to set
     */
    protected final void setChild(Node child) {

        // The old child is not freed here; callers release it first.
        this.child = child;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.ecmascript.compiler.Node#release(net.rim.ecmascript.util.ESObjectCache)
     */
    final void release(ESObjectCache cache) {

        super.release(cache);

        // The field is nulled after freeing, so a second release does not free the child again.
        if (child != null) {
            NodeFactory.release(cache, child);
            child = null;
        }
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param child
     *        node operand
     */
    final void reuse(ESObjectCache cache, Node child) {

        // The old child is freed before the new one is stored.
        release(cache);
        super.init();
        this.child = child;
    }

}
