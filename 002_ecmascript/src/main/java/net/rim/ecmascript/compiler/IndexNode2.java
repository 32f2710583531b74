package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class IndexNode2 extends ChildNode {

    private int index;

    IndexNode2(int index, Node child) {

        super(38, child);
        this.index = index;
    }

    /**
     * The child value is pushed before the operation held in index is added.
     */
    final void emit(CodeEmitter cb) {

        child.emit(cb);
        cb.emitOp(index, -1);
    }

    final Node unwrap(CodeEmitter cb) {

        // A null result means the child did not fold, so this node stays in the tree.
        Node folded = ConstantFolder.foldUnary(cb, index, child);
        return (folded != null) ? folded : this;
    }

    final void reuse(ESObjectCache cache, int operation, Node child) {

        release(cache);
        setChild(child);
        this.index = operation;
    }

}
