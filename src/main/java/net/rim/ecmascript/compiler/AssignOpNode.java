package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

// compound assignment: left op= right
final class AssignOpNode extends ReferenceErrorNode {
  /**
   * Operator opcode emitted between the load and the store; reset replaces it when the node is
   * reused.
   */
  private int operator;

  AssignOpNode(int opcode, Node left, Node right) {
    // Node kind 26 is also the cache slot that NodeFactory.obtainOpNode reads, and release
    // files nodes by this kind, so the two numbers must stay equal.
    super(26, left, right);
    operator = opcode;
  }

  /**
   * super.reset recycles the previous children before the new ones are attached.
   */
  final void reset(ESObjectCache c, int opcode, Node left, Node right) {
    super.reset(c, left, right);
    operator = opcode;
  }

  @Override
  final void emit(CodeEmitter cw) {
    // emitReference picks one of four ways to address the left side; any other return value emits
    // nothing.
    switch (emitReference(cw)) {
      case 0:
        // variable reference: load, apply the operator and store back
        cw.emitOp(36, ((ValueNode) left).resolve(cw));
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(25, -1);
        cw.emitOp(117, ((ValueNode) left).getValue());
        break;
      case 1:
        // load object, dup it then getfield/op/putfield
        cw.emitOp(25, -1);
        cw.emitOp(34, ((NameReference) left).getNameIndex());
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(26, -1);
        cw.emitOp(114, ((NameReference) left).getNameIndex());
        break;
      case 2:
        // computed reference: load through it, apply the operator and store
        cw.emitOp(28, -1);
        cw.emitOp(33, -1);
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(27, -1);
        cw.emitOp(113, -1);
        break;
      case 3:
        // not a valid reference: evaluate the right side, then throw
        right.emit(cw);
        emitThrow(cw, 2);
        break;
    }
  }

  /**
   * Same sequences as emit, except that markTailValue takes the place of the fixed copy opcode
   * before each store.
   */
  @Override
  final void emitTail(CodeEmitter cw) {
    switch (emitReference(cw)) {
      case 0:
        // variable reference: load, apply the operator and store back
        cw.emitOp(36, ((ValueNode) left).resolve(cw));
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.markTailValue();
        cw.emitOp(117, ((ValueNode) left).getValue());
        break;
      case 1:
        // load object, dup it then getfield/op/putfield
        cw.emitOp(25, -1);
        cw.emitOp(34, ((NameReference) left).getNameIndex());
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.markTailValue();
        cw.emitOp(114, ((NameReference) left).getNameIndex());
        break;
      case 2:
        // computed reference: load through it, apply the operator and store
        cw.emitOp(28, -1);
        cw.emitOp(33, -1);
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.markTailValue();
        cw.emitOp(113, -1);
        break;
      case 3:
        // not a valid reference: evaluate the right side, then throw
        right.emit(cw);
        emitThrow(cw, 2);
        break;
    }
  }

  /**
   * The result is not kept, so no copy is made before the store.
   */
  @Override
  final void emitDiscard(CodeEmitter cw) {
    switch (emitReference(cw)) {
      case 0:
        // a small integer operand fits into a single instruction
        switch (operator) {
          // For opcode -126 the literal is negated first, so "x op 5" is encoded with -5.
          case -126:
          case 0:
            // incname counts on the number of the variable, which suits -= but not +=: a
            // string variable joins the text.
            if (operator == 0) {
              break;
            }
            if (right instanceof IntLiteral) {
              int rval = ((IntLiteral) right).getValue();
              if (operator == -126) {
                rval = -rval;
              }
              // Only -128..127 qualify, because the value is packed into the top 8 bits above the
              // resolved index; for example, -1 gives 0xFF000000 | index. The index must fit in
              // the low 24 bits.
              if (rval <= Byte.MAX_VALUE && rval >= Byte.MIN_VALUE) {
                cw.emitOp(78, (rval << 24) | ((ValueNode) left).resolve(cw));
                return;
              }
            }
        }
        // Other opcodes, non-literal operands and out-of-range literals fall through to the
        // general load, op and store sequence.
        cw.emitOp(36, ((ValueNode) left).resolve(cw));
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(117, ((ValueNode) left).getValue());
        break;
      case 1:
        // load object, dup it then getfield/op/putfield
        cw.emitOp(25, -1);
        cw.emitOp(34, ((NameReference) left).getNameIndex());
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(114, ((NameReference) left).getNameIndex());
        break;
      case 2:
        // computed reference: load through it, apply the operator and store
        cw.emitOp(28, -1);
        cw.emitOp(33, -1);
        right.emit(cw);
        cw.emitOp(operator, -1);
        cw.emitOp(113, -1);
        break;
      case 3:
        // not a valid reference: evaluate the right side, then throw
        right.emit(cw);
        emitThrow(cw, 2);
        break;
    }
  }
}
