package net.rim.ecmascript.compiler;

final class JumpInstruction extends Instruction {
	private Label target;
	/**
	 * Once set, shortForm stays set. Every encode then uses the two-byte form or nothing, so sizes
	 * only shrink and assembly terminates.
	 */
	private boolean shortForm;
	private int offset;

	JumpInstruction(Instruction lastInstruction, Label target) {
		super(lastInstruction);
		this.target = target;
	}

	JumpInstruction(Label entry, Label target) {
		super(entry);
		this.target = target;
	}

	@Override
	final Label getEntry() {
		return entry;
	}

	final Label getTarget() {
		return target;
	}

	@Override
	final int branchCount() {
		return 1;
	}

	@Override
	final Label getBranch(int index) {
		return target;
	}

	@Override
	final boolean optimize() {
		// Follows the label chain one step. Returning true makes the optimizer run another round.
		Label newTarget = target.getNext();
		if (newTarget != null) {
			target = newTarget;
			return true;
		}
		return false;
	}

	// A jump to the label that directly follows needs no code
	@Override
	final int encode(Label next, byte code[], int offset) {
		if (target != next) {
			// The start offset is kept for the check in simplify.
			this.offset = offset;
			return CodeAssembler.encodeJump(84, shortForm,
					target, code, offset);
		}
		// A jump to the next instruction's entry label needs no bytes.
		shortForm = true;
		return offset;
	}

	@Override
	final boolean simplify() {
		if (shortForm) {
			return false;
		}
		if (checkOffset(offset, target)) {
			shortForm = true;
			return true;
		}
		return false;
	}

	@Override
	final void dump(CodeEmitter code, Compiler owner, int depth) {
		super.dump(code, owner, depth);
		owner.print("GOTO ");
		target.print(owner);
		owner.printLine("", depth);
	}
}
