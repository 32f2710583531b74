package net.rim.ecmascript.compiler;

// conditional branch with a true and a false target
final class ConditionalJumpInstruction extends Instruction implements OpcodeConstants {
  private Label trueBranch;
  private Label falseBranch;

  // set during encode and used when fixing up the jumps
  private boolean trueShort;
  private boolean falseShort;
  private int trueOffset;
  private int falseOffset;

  ConditionalJumpInstruction(Label entry, Label trueBranch, Label falseBranch) {
    super(entry);
    this.trueBranch = trueBranch;
    this.falseBranch = falseBranch;
  }

  @Override
  final Label getEntry() {
    return entry;
  }

  @Override
  final Label getBranch(int index) {
    return 0 == index ? this.trueBranch : this.falseBranch;
  }

  @Override
  final int branchCount() {
    return 2;
  }

  /**
   * Each call moves a target at most one getNext step; it returns true if either target moved.
   */
  @Override
  final boolean optimize() {
    boolean isChanged = false;

    Label next;
    if (null != (next = trueBranch.getNext())) {
      isChanged = true;
      trueBranch = next;
    }
    if (null != (next = falseBranch.getNext())) {
      isChanged = true;
      falseBranch = next;
    }
    return isChanged;
  }

  @Override
  final boolean simplify() {
    boolean isChanged = false;

    // check if it is time to branch on the
    // first branch
    if (!trueShort && checkOffset(trueOffset, trueBranch)) {
      trueShort = true;
      isChanged = true;
    }
    // check if it is time to branch on the
    // else branch
    if (!falseShort && checkOffset(falseOffset, falseBranch)) {
      falseShort = true;
      isChanged = true;
    }

    return isChanged;
  }

  // the comparison kind selects the pair of branch opcodes
  @Override
  final int encode(Label nextLabel, byte[] code, int offset) {
    // Each case pairs a branch-if-true opcode with its counterpart. Cases 11..18 also step offset
    // back one, so the branch overwrites the last byte already written. The default keeps offset.
    byte op = getCompareOp();

    int ttopcode, ffopcode;

    switch (op) {
      case 11:
        ttopcode = 52;
        ffopcode = 70;
        offset--;
        break;
      case 12:
        ttopcode = 54;
        ffopcode = 68;
        offset--;
        break;
      case 13:
        ttopcode = 58;
        ffopcode = 64;
        offset--;
        break;
      case 14:
        ttopcode = 62;
        ffopcode = 60;
        offset--;
        break;
      case 15:
        ttopcode = 66;
        ffopcode = 56;
        offset--;
        break;
      case 16:
        ttopcode = 70;
        ffopcode = 52;
        offset--;
        break;
      case 17:
        ttopcode = 72;
        ffopcode = 74;
        offset--;
        break;
      case 18:
        ttopcode = 74;
        ffopcode = 72;
        offset--;
        break;
      default:
        ttopcode = 50;
        ffopcode = 48;
    }

    // The true target falls through, so trueShort is set and simplify never patches a jump for
    // it. Both offsets point at the single branch.
    if (trueBranch == nextLabel) {
      // true target follows: only branch to the false target
      trueShort = true;
      falseOffset = offset;
      trueOffset = offset;

      // emit a test branch instruction
      offset = CodeAssembler.encodeJump(ffopcode, falseShort, falseBranch, code, offset);
    } else if (falseBranch == nextLabel) {
      // false target follows: only branch to the true target
      falseShort = true;
      falseOffset = offset;
      trueOffset = offset;

      // emit a test branch instruction
      offset = CodeAssembler.encodeJump(ttopcode, trueShort, trueBranch, code, offset);
    } else {
      // Neither target follows. A conditional branch to the false target is followed by an
      // unconditional jump (84) to the true target, and each start offset is recorded so it can be
      // patched separately.
      falseOffset = offset;

      // emit a test branch instruction
      offset = CodeAssembler.encodeJump(ffopcode, falseShort, falseBranch, code, offset);
      trueOffset = offset;

      // emit a jump to the true target
      offset = CodeAssembler.encodeJump(84, trueShort, trueBranch, code, offset);
    }
    return offset;
  }

  @Override
  final void dump(CodeEmitter code, Compiler owner, int depth) {
    super.dump(code, owner, depth);

    owner.print("true:");
    trueBranch.print(owner);
    owner.print(", false:");
    falseBranch.print(owner);

    owner.printLine("", depth);
  }
}
