package net.rim.ecmascript.compiler;

/**
 * A block with two branches. Index 0 gives the try label, and any other index gives the catch
 * label.
 */
final class TryCatchNode extends Instruction
{
    private Label tryBody;
    private Label catchBody;

    TryCatchNode(Label entry, Label tryBody, Label catchBody)
    {
        super(entry);
        this.tryBody = tryBody;
        this.catchBody = catchBody;
    }

    @Override
    final Label getEntry()
    {
        return entry;
    }

    @Override
    final int branchCount()
    {
        return 2;
    }

    @Override
    final Label getBranch(int index)
    {
        return index != 0 ? catchBody : tryBody;
    }

    @Override
    final boolean hasValue()
    {
        return false;
    }

    @Override
    final int encode(Label next, byte code[], int offset)
    {
        // Only the catch label is encoded, as a branch with opcode 110. The next argument plays
        // no part.
        return CodeAssembler.encodeJump(110, false, catchBody, code, offset);
    }

    @Override
    final void dump(CodeEmitter emitter, Compiler compiler, int depth)
    {
        super.dump(emitter, compiler, depth);
        compiler.print("try:");
        tryBody.print(compiler);
        compiler.print(", catch:");
        catchBody.print(compiler);
        // Ends the dump line at the indent given by depth.
        compiler.printLine("", depth);
    }

    @Override
    final boolean needsScope()
    {
        // Asks about opcode 110, the same one encode writes, so the two stay in step.
        return ByteCode.requiresScope(110);
    }
}
