package net.rim.ecmascript.compiler;

// ret instruction
final class ReturnNode extends Instruction {
  private int value;

  /**
   * stab becomes the operand written after opcode 124 by encode.
   */
  ReturnNode(Label index, int stab) {
    super(index);
    this.value = stab;
  }

  /**
   * A return has no successor labels, so there is no branch to follow or optimize.
   */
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

  @Override
  final int encode(Label nextOffset, byte[] code, int offset) {
    offset = CodeAssembler.encodeByte(124, code, offset);
    return CodeAssembler.encodeShort(value, code, offset);
  }

  @Override
  final void dump(CodeEmitter cw, Compiler tok, int indent) {
    super.dump(cw, tok, indent);

    tok.print("ret: ");
    tok.printInt(value);
    tok.printLine("", indent);
  }
}
