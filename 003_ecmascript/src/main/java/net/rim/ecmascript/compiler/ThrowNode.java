package net.rim.ecmascript.compiler;

/**
 * A block end with no successor: getBranch is null and encode writes only opcode -121, with no
 * operand.
 */
final class ThrowNode extends Instruction {
  ThrowNode(Label index) {
    super(index);
  }

  @Override
  final Label getBranch(int i) {
    return null;
  }

  @Override
  final boolean threadJump() {
    return false;
  }

  @Override
  final int branchCount() {
    return 0;
  }

  @Override
  final int encode(Label nextOffset, byte[] code, int offset) {
    return CodeAssembler.encodeByte(-121, code, offset);
  }

  @Override
  final void dump(CodeEmitter cw, Compiler tok, int indent) {
    super.dump(cw, tok, indent);
    tok.printLine("THROWS", indent);
  }
}
