package net.rim.ecmascript.compiler;

/**
 * Instruction with no branch targets, so flow optimization never redirects it; it encodes as one
 * byte, opcode 125 when value is set and 126 otherwise, and ignores the next label.
 */
final class ReturnInstruction extends Instruction {
	private boolean value;

	ReturnInstruction(boolean value, Label entry) {
		super(entry);
		this.value = value;
	}

	@Override
	final int branchCount() {
		return 0;
	}

	@Override
	final Label getBranch(int index) {
		return null;
	}

	@Override
	final boolean optimize() {
		return false;
	}

	@Override
	final int encode(Label next, byte code[], int offset) {
		return CodeAssembler.encodeByte(value ? 125
				: 126, code, offset);
	}

	@Override
	final void dump(CodeEmitter emitter, Compiler owner, int depth) {
		super.dump(emitter, owner, depth);
		owner.printLine("Return", depth);
	}
}
