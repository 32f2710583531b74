package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Comparison of two expressions, also usable as a branch on its result.
 *
 */
final class ConditionalBranch extends BinaryNode {
  private int operator;

  /**
   * @param opcode comparison opcode
   * @param firstOperand produces first operand
   * @param secondOperand produces second operand
   */
  ConditionalBranch (int opcode, Node firstOperand,
      Node secondOperand) {
    // Node type 13. The comparison opcode, e.g. 15 for cmplt, is kept separately in operator.
    super (13, firstOperand, secondOperand);
    this.operator = opcode;
  }

  /**
   * Emit the comparison followed by a jump to the true or false target.
   *
   * @see CodeEmitter#addBranch
   *
   * @param emitter parameter passed to emit for Children and test
   * @param trueTarget branch label for true branch
   * @param falseTarget branch label for false branch
   */
  @Override
  final void emitBranch (CodeEmitter emitter, Label trueTarget, Label falseTarget) {
    // emit leaves the comparison result on the stack for addBranch to consume.
    emit (emitter);
    emitter.addBranch (trueTarget, falseTarget);
  }

  /**
   * Emit code for the left and right operands, then the comparison opcode.
   *
   * @param emitter the Code Emitter which represents the output stream
   */
  @Override
  final void emit (CodeEmitter emitter) {
    left.emit (emitter);
    right.emit (emitter);
    emitter.emitOp (this.operator, -1);
  }

  @Override
  final Node unwrap (CodeEmitter emitter) {
    Node retval;

    // Both operands constant gives a boolean constant node, e.g. 1 < 2 with opcode 15 gives the
    // true node. Otherwise the node returns itself.
    if ((retval = ConstantFolder.foldCompare (emitter, this.operator, left,
                                              right)) != null)
      return retval;
    return this;
  }

  final void reset (ESObjectCache allocator, int opcode, Node firstOperand,
      Node secondOperand) {
    release (allocator);
    super.setChildren (firstOperand, secondOperand);
    this.operator = opcode;
  }

  /**
   * After this call, emit and unwrap must not run, because both dereference left.
   */
  final void clearFirst () {
    this.left = null;
  }

}
