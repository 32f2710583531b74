package net.rim.ecmascript.compiler;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Resources;

/**
 * Reference node class. Accesses a value through a reference given by the
 * left child node.
 */
class ReferenceNode extends OperandNode {

    /**
     * Get string from resource pool according to its key.
     */
    private static final String defaultMessage = Resources
        .getString(J2SEConstants.compilerNotAssignmentLValue);

    /**
     * Message reported by emitReferenceError. It is null after release until reinit or reuse sets
     * it again.
     */
    private String message;

    /**
     * Constructs ReferenceNode.
     * 
     * @param left pointer to left child node.
     * @param right pointer to right child node.
     */
    ReferenceNode(Node left, Node right) {

        super(4, left, right);
        this.message = defaultMessage;
    }

    /**
     * Constructs ReferenceNode with reference error message.
     * 
     * @param left pointer to left child node.
     * @param right pointer to right child node.
     * @param message error string.
     */
    ReferenceNode(Node left, Node right, String message) {

        super(4, left, right);
        this.message = message;
    }

    /**
     * Constructor for descendent classes to set their opcodes directly.
     * 
     * @param opcode opcode.
     * @param left pointer to left child node.
     * @param right pointer to right child node.
     */
    protected ReferenceNode(int opcode, Node left, Node right) {

        super(opcode, left, right);
        this.message = defaultMessage;
    }

    /**
     * Prepares the left side of a reference for use, if possible. The left side
     * may be an index, a property, or a compare node. If none of these left
     * nodes are encountered the entire left node is emitted on the stack to be
     * evaluated.
     * 
     * @param cb the CodeBuilder object
     * @return an int indicating the type of reference prepared
     */
    final int prepareRef(CodeBuilder cb) {

        // The returned type must match the switches in emit, emitLoad and UpdateNode: 0 is an
        // index, 1 a property, 2 a compare node, 3 anything else. An index pushes nothing here, a
        // property pushes its child, a compare node pushes both operands, and any other node is
        // fully emitted.
        if (left instanceof IndexNode) {
            return 0;
        }
        // Check for property reference.
        else if (left instanceof PropertyNode) {
            ((PropertyNode) left).child.emit(cb);
            return 1;
        }
        else if (left instanceof CompareNode) {
            CompareNode element = (CompareNode) left;
            element.left.emit(cb);
            element.right.emit(cb);
            return 2;
        }
        left.emit(cb);
        return 3;
    }

    /**
     * Emit a ReferenceError to indicate invalid left hand side node types.
     * 
     * @param cb CodeBuilder containing Compiler state
     * @param numDropPops number of values to pop before throwing
     */
    final void emitReferenceError(CodeBuilder cb, int numDropPops) {

        // numDropPops values are removed before the error is built. emitLoad passes 2 and
        // UpdateNode passes 1.
        while (numDropPops != 0) {
            cb.addOp(92, -1);
            numDropPops--;
        }
        cb.addOp(103, -1);
        // The error is built from the name ReferenceError and this node's message, which is added
        // to the string pool.
        cb.addOp(36, cb.resolveName("ReferenceError"));
        cb.addOp(104, cb.addString(message));
        cb.addOp(8, 1);
        cb.addOp(-121, -1);
    }

    /**
     * Emits the necessary code to load a reference of the given type.
     * 
     * @param cb CodeBuilder containing Compiler state
     * @param refType the type of reference (normal, property, etc)
     */
    void emitLoad(CodeBuilder cb, int refType) {

        switch (refType) {
        case 0:
            // The slot comes from resolving the index node through the code builder.
            cb.addOp(117, ((IndexNode) left).resolve(cb));
            break;
        case 1:
            // Without a right child an extra operation comes before the property operation.
            if (right == null) {
                cb.addOp(-125, -1);
            }
            cb.addOp(114, ((PropertyNode) left).getIndex());
            break;
        case 2:
            // Without a right child four extra operations come before the final one.
            if (right == null) {
                cb.addOp(27, -1);
                cb.addOp(92, -1);
                cb.addOp(27, -1);
                cb.addOp(92, -1);
            }
            cb.addOp(113, -1);
            break;
        case 3:
            // A left side of any other kind cannot be loaded, so the error path takes the place of
            // the load.
            emitReferenceError(cb, 2);
            break;
        }
    }

    /**
     * Emits the right child node, if there is one.
     * 
     * @param cb the CodeBuilder containing Compiler state
     */
    private void emitChild(CodeBuilder cb) {

        if (right != null) {
            right.emit(cb);
        }
    }

    /**
     * Standard code emission method for reference nodes.
     * 
     * @param cb CodeBuilder containing Compiler state
     */
    void emit(CodeBuilder cb) {

        // Emits code to set up the reference.
        int refType = prepareRef(cb);

        // Emits code to assemble the reference.
        emitChild(cb);

        // Type 3 adds nothing here; emitLoad emits the error for it.
        switch (refType) {
        case 0:
            cb.addOp(25, -1);
            break;
        case 1:
            cb.addOp(26, -1);
            break;
        case 2:
            cb.addOp(27, -1);
            break;
        }

        // Emits code to actually access the value(s) of the reference.
        emitLoad(cb, refType);
    }

    /**
     * Emits code for a reference whose value is discarded.
     * 
     * @param cb CodeBuilder containing Compiler state
     */
    void emitDiscard(CodeBuilder cb) {

        // Emits code to set up the reference.
        int refType = prepareRef(cb);

        // Emits code to assemble the reference.
        emitChild(cb);

        // Emits code to actually access the value(s) of the reference.
        emitLoad(cb, refType);
    }

    /**
     * Emits code for a reference whose value is kept.
     * 
     * @param cb CodeBuilder containing Compiler state
     */
    void emitValue(CodeBuilder cb) {

        // Emits code to setup a reference.
        int refType = prepareRef(cb);

        // Emits code to assemble the reference.
        emitChild(cb);

        // keepValue runs between assembling the reference and loading it, not after the load as in
        // the default emitValue.
        cb.keepValue();

        // Emits code to actually access the value(s) of the reference.
        emitLoad(cb, refType);
    }

    /**
     * Resets the error message to the default.
     */
    protected final void init() {

        // Only the message is reset, back to the default.
        this.message = defaultMessage;
    }

    /*
     * (non-Javadoc)
     * @see net.rim.ecmascript.compiler.Node#release(net.rim.ecmascript.util.ESObjectCache)
     */
    final void release(ESObjectCache cache) {

        super.release(cache);
        message = null;
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param left
     *        node operand
     * @param right
     *        node operand
     */
    final void reinit(ESObjectCache cache, Node left, Node right) {

        release(cache);
        // Unlike reuse, reinit always restores the default message.
        super.setOperands(left, right);
        this.message = defaultMessage;
    }

    /**
     * Reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     * @param left
     *        node operand
     * @param right
     *        node operand
     * @param message
     *        the message to be reported for the specified operands
     */
    final void reuse(ESObjectCache cache, Node left, Node right, String message) {

        release(cache);
        super.setOperands(left, right);
        this.message = message;
    }

}
