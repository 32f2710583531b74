package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * typeof with a single operand; a ValueNode (name) operand is handled by an
 * indexed form of the operation.
 */
final class TypeofNode extends Node {

    private Node operand;

    /**
     * Creates a new TypeofNode with the specified operand.
     * 
     * @param operand
     *        the operand
     */
    TypeofNode(Node operand) {

        super(22);
        this.operand = operand;
    }

    /**
     * Emit byte code representing this node and its operands.
     * 
     * @param cb
     *        CodeEmitter containing Compiler state
     */
    final void emit(CodeEmitter cb) {

        // A ValueNode operand is never emitted; its resolved slot becomes the operand of a single
        // indexed operation. Any other operand is pushed first and then consumed by the stack
        // form.
        if (operand instanceof ValueNode)
            cb.emitOp(-120, ((ValueNode) operand).resolve(cb));
        else {
            operand.emit(cb);
            cb.emitOp(-119, -1);
        }
    }

    /**
     * Release object references in this node to the specified ESObjectCache.
     * 
     * @param cache
     *        ESObjectCache to which this node's references will be released
     */
    final void release(ESObjectCache cache) {

        super.release(cache);

        // The field is nulled after freeing, so a second release does not free the operand again.
        if (operand != null) {
            NodeFactory.release(cache, operand);
            operand = null;
        }
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param child
     *        node child
     */
    final void reset(ESObjectCache cache, Node child) {

        // The old operand is freed before the new child is stored.
        release(cache);
        super.init();
        this.operand = child;
    }

}
