package net.rim.ecmascript.compiler;

final class TryCatchNode extends BranchNode {

    private Label tryLabel, catchLabel;

    TryCatchNode(Label finallyLabel, Label tryLabel, Label catchLabel) {

        // The finally label is passed to the base node; the try and catch labels are held here as
        // well.
        super(finallyLabel);
        this.tryLabel = tryLabel;
        this.catchLabel = catchLabel;
    }

    final Label getChild() {

        return child;
    }

    final int arity() {

        return 2;
    }

    final Label labelAt(int index) {

        // Any index other than 0 yields the catch label.
        return (index == 0) ? tryLabel : catchLabel;
    }

    final boolean isBranchOnly() {

        return false;
    }

    final int encode(Label nextLabel, byte[] code, int offset) {

        // Only the catch label is written into the branch; nextLabel is not used.
        return CodeAssembler.writeBranch(110, false, catchLabel, code, offset);
    }

    final void print(CodeBuilder cb, Compiler compiler, int indent) {

        super.print(cb, compiler, indent);
        compiler.print("try:");
        tryLabel.print(compiler);
        compiler.print(", catch:");
        catchLabel.print(compiler);
        compiler.printLine("", indent);
    }

    final boolean requiresScope() {

        return ByteCode.requiresScope(110);
    }

}
