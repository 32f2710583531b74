/*
 * Emits a unary operation on the value its single child pushes, using the opcode held in operator;
 * unwrap lets ConstantFolder replace the node with a folded result.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UnaryOpNode extends ChildNode {

    private int operator;

    UnaryOpNode(int operator, Node child) {

        super(38, child);
        this.operator = operator;
    }

    /**
     * The child value is pushed before the operation held in operator is added.
     */
    final void emit(CodeEmitter cb) {

        child.emit(cb);
        cb.emitOp(operator, -1);
    }

    final Node unwrap(CodeEmitter cb) {

        Node folded = ConstantFolder.foldUnary(cb, operator, child);
        // A null result keeps this node unchanged.
        return (folded != null) ? folded : this;
    }

    final void reuse(ESObjectCache cache, int operation, Node child) {

        release(cache);
        setChild(child);
        this.operator = operation;
    }

}
