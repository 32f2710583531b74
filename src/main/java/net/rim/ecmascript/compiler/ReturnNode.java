/*
 * Encodes a ret instruction: opcode 124 followed by the slot written as a short. It has no branch
 * targets, so optimize never reports a change and getBranch gives null.
 */
package net.rim.ecmascript.compiler;

// ret instruction
final class ReturnNode extends Instruction {
  private int slot;

  /**
   * slot becomes the operand written after opcode 124 by encode.
   */
  ReturnNode(Label entry, int slot) {
    super(entry);
    this.slot = slot;
  }

  @Override
  final Label getBranch(int i) {
    return null;
  }

  @Override
  final boolean optimize() {
    return false;
  }

  @Override
  final int branchCount() {
    return 0;
  }

  /**
   * The returned value is the position just past the short, which the caller takes as the next
   * write offset.
   */
  @Override
  final int encode(Label next, byte[] code, int offset) {
    offset = CodeAssembler.encodeByte(124, code, offset);
    return CodeAssembler.encodeShort(slot, code, offset);
  }

  @Override
  final void dump(CodeEmitter code, Compiler owner, int depth) {
    super.dump(code, owner, depth);

    owner.print("ret: ");
    owner.printInt(slot);
    owner.printLine("", depth);
  }
}
