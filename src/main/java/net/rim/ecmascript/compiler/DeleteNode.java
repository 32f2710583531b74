package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

// converts the result of its child expression into a value
final class DeleteNode extends Node {
  private Node child;

  DeleteNode(Node child) {
    // 19 is the node kind under which NodeFactory.release caches this node.
    super(19);
    this.child = child;
  }

  final void reset(ESObjectCache c, Node child) {
    // The old child is recycled before the new one is stored.
    release(c);
    super.init();

    this.child = child;
  }

  @Override
  final void release(ESObjectCache c) {
    super.release(c);
    if (child != null) {
      NodeFactory.release(c, child);
      child = null;
    }
  }

  @Override
  final void emit(CodeEmitter cw) {
    // Known child shapes get a single dedicated opcode. Any other child is emitted with
    // emitDiscard and followed by opcode 109.
    if (child instanceof ArgumentsNode) {
      cw.emitOp(20, -1);
    } else if (child instanceof ValueNode) {
      cw.emitOp(21, ((ValueNode) child).getValue());
    } else if (child instanceof NameReference) {
      // emit the object, then fetch the named value from it
      ((NameReference) child).child.emit(cw);
      cw.emitOp(22, ((NameReference) child).getNameIndex());
    } else if (child instanceof ElementRefNode) {
      ((ElementRefNode) child).left.emit(cw);
      ((ElementRefNode) child).right.emit(cw);
      cw.emitOp(23, -1);
    } else {
      child.emitDiscard(cw);
      cw.emitOp(109, -1);
    }
  }
}
