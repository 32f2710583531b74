package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * ECMAScript parse tree nodes. The basis for all nodes in the parse tree.
 * Provides generalizations for all node subclasses so as to promote
 * polymorphism and pooling.
 */
abstract class Node implements OpcodeConstants {

    /**
     * Set by the constructor and kept when a pooled node is reused.
     */
    int opcode;

    /**
     * Create node with the specified opcode.
     * 
     * @param opcode
     *        node opcode
     */
    Node(int opcode) {

        this.opcode = opcode;
    }

    /**
     * Emit byte code representing this node and its operands.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    abstract void emit(CodeBuilder cb);

    /**
     * Performs constant folding for subclasses. If this node is constant then
     * the resulting node should be a constant node, otherwise the current node
     * is returned.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     * @return folded node
     */
    Node fold(CodeBuilder cb) {

        // Nodes that cannot fold return themselves, so the result can always replace the original.
        return this;
    }

    /**
     * Emits the code for this node and its children but the value is thrown
     * away.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    void emitDiscard(CodeBuilder cb) {

        // By default the value is emitted and then dropped. Nodes whose evaluation has no effect
        // override this to emit nothing.
        emit(cb);
        cb.addOp(92, -1);
    }

    /**
     * Emits the code for this node and its children and saves the resulting
     * value.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    void emitValue(CodeBuilder cb) {

        emit(cb);
        // saveValue runs only after the node's code has been emitted.
        cb.saveValue();
    }

    /**
     * Emits the value or the discarding form of this node, depending on
     * whether the value is needed.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    final void emitAuto(CodeBuilder cb) {

        // The value is saved only when the code builder reports that it is needed.
        if (cb.isValueNeeded())
            emitValue(cb);
        else
            emitDiscard(cb);
    }

    /**
     * Emit byte code for this node and its children that results in either the
     * true or false exit label executing.
     * 
     * @param cb CodeBuilder containing Compiler state
     * @param trueLabel Label to branch to if expression is true
     * @param falseLabel Label to branch to if expression is false
     */
    void emitBranch(CodeBuilder cb, Label trueLabel, Label falseLabel) {

        emit(cb);
        // The value left on the stack is tested, and both labels go to a single branch.
        cb.addOp(-123, -1);
        cb.addBranch(trueLabel, falseLabel);
    }

    /**
     * Gets the value of this node as a runtime value.
     * 
     * @return the <code>Value</code> of the node
     */
    long getValue2() {

        // Nodes without a known constant value report undefined.
        return Value.UNDEFINED;
    }

    /**
     * Initialize node state.
     */
    protected void init() {

        // ignore
    }

    /**
     * Release object state.
     * 
     * @param cache
     *        ESObjectCache to which this object will be released
     */
    void release(ESObjectCache cache) {

        // ignore
    }

    /**
     * Releases and reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     */
    void recycle(ESObjectCache cache) {

        // ignore
    }

}
