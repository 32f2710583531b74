package net.rim.ecmascript.compiler;

/**
 * A jump through a finally block (jsr, 86): the return address goes into register slot, control
 * goes to target, and the ret at the end of the finally block resumes at the next instruction,
 * which jumps on to resume (84, left out when resume is the next block). When target is an empty
 * ret block the optimizer puts the replacement, a plain jump to resume, in its place.
 */
final class Redirect extends Instruction {
    private Label target;
    private Label resume;
    private int slot;

    Redirect(Label entry, Label target, int slot, Label resume) {
        super(entry);
        this.target = target;
        this.slot = slot;
        this.resume = resume;
    }

    final Label getTarget() {
        return target;
    }

    final Instruction getReplacement() {
        return new JumpInstruction(this, resume);
    }

    @Override
    final int branchCount() {
        return 2;
    }

    @Override
    final Label getBranch(int index) {
        return index == 0 ? target : resume;
    }

    @Override
    final boolean optimize() {
        Label next = resume.getNext();
        if (next != null) {
            resume = next;
            return true;
        }
        return false;
    }

    @Override
    final int encode(Label next, byte code[], int offset) {
        offset = CodeAssembler.encodeByteShort(86, slot, code, offset);
        offset = CodeAssembler.encodeShort(target.getTarget().getOffset(), code, offset);
        if (resume != next) {
            offset = CodeAssembler.encodeJump(84, false, resume, code, offset);
        }
        return offset;
    }

    @Override
    final void dump(CodeEmitter emitter, Compiler owner, int depth) {
        super.dump(emitter, owner, depth);
        owner.print("JSR ");
        target.print(owner);
        owner.print(", ");
        resume.print(owner);
        owner.printLine("", depth);
    }
}
