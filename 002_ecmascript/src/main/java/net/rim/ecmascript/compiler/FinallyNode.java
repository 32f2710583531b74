package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Node subclass representing an FINALLY block.
 */
final class FinallyNode extends OperandNode {

    private Node finalizer;

    /**
     * Creates a finally block node.
     * 
     * @param tryChild
     *        node representing try block
     * @param finalizer
     *        node representing finalizer block
     * @param catchChild
     *        node representing catch block
     */
    FinallyNode(Node tryChild, Node finalizer, Node catchChild) {

        // left holds the try block and right the catch block; the catch block may be null.
        super(20, tryChild, catchChild);
        this.finalizer = finalizer;
    }

    /**
     * Emit byte code and store in CodeBuilder.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    final void emit(CodeBuilder cb) {

        // The order is fixed: opening operation, try block, optional catch block, finalizer,
        // closing operation.
        cb.addOp(103, -1);
        left.emit(cb);

        int slots = 0;
        if (right != null) {
            right.emit(cb);
            // A present catch block must be an EmptyNode, or the cast fails. Its size becomes the
            // closing operand, which stays 0 when there is no catch block.
            slots = ((EmptyNode) right).size();
        }
        finalizer.emit(cb);
        cb.addOp(-113, slots);
    }

    /**
     * Emits nothing when the value is discarded.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    final void emitDiscard(CodeBuilder cb) {}

    /**
     * Release object references in this node to the specified ESObjectCache.
     * 
     * @param cache
     *        ESObjectCache to which this node's references will be released
     */
    final void release(ESObjectCache cache) {

        super.release(cache);

        // The field is nulled after freeing, so a second release does not free the finalizer
        // again.
        if (finalizer != null) {
            NodeFactory.free(cache, finalizer);
            finalizer = null;
        }
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param tryChild
     *        the try block of this node
     * @param finalizer
     *        the finalizer of this node
     * @param catchChild
     *        the catch block of this node
     */
    final void reuse(ESObjectCache cache, Node tryChild, Node finalizer, Node catchChild) {

        // The old children go back to the cache before the new ones are stored.
        release(cache);
        super.setOperands(tryChild, catchChild);
        this.finalizer = finalizer;
    }

}
