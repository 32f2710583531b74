package net.rim.ecmascript.compiler;

/**
 * A block with two branches. Index 0 gives the try label, and any other index gives the catch
 * label.
 */
final class TryCatchNode extends Instruction
{
    private Label tryBody;
    private Label catchBody;

    TryCatchNode(Label label, Label label1, Label label2)
    {
        super(label);
        tryBody = label1;
        catchBody = label2;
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
    final Label getBranch(int k)
    {
        return k != 0 ? catchBody : tryBody;
    }

    @Override
    final boolean hasValue()
    {
        return false;
    }

    @Override
    final int encode(Label label, byte code[], int k)
    {
        // Only the catch label is encoded, as a branch with opcode 110. The label argument plays
        // no part.
        k = CodeAssembler.encodeJump(110, false, catchBody, code, k);
        return k;
    }

    @Override
    final void dump(CodeEmitter emitter, Compiler compiler, int k)
    {
        super.dump(emitter, compiler, k);
        compiler.print("try:");
        tryBody.print(compiler);
        compiler.print(", catch:");
        catchBody.print(compiler);
        // Ends the dump line at the indent given by k.
        compiler.printLine("", k);
    }

    @Override
    final boolean needsScope()
    {
        // Asks about opcode 110, the same one encode writes, so the two stay in step.
        return ByteCode.requiresScope(110);
    }
}
