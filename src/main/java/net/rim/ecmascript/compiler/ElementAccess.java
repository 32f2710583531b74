package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Read-modify-write through a reference. Each emit variant switches on the form returned by
 * emitReference. Form 3 emits a throw instead of an update, and any other form emits nothing.
 */
final class ElementAccess extends ReferenceErrorNode {
	private int operator;

	ElementAccess(int op, Node child) {
		super(34, child, null);
		operator = op;
	}

	final void reset(ESObjectCache cache, int op, Node child) {
		super.reset(cache, child, null);
		operator = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		switch (emitReference(emitter)) {
			case 0:
				emitter.emitOp(36, ((ValueNode) left)
						.resolve(emitter));
				emitter.emitOp(-122, -1);
				emitter.emitOp(25, -1);
				emitter.emitOp(operator, -1);
				emitter.emitOp(117, ((ValueNode) left)
						.getValue());
				break;
			case 1:
				emitter.emitOp(25, -1);
				emitter
						.emitOp(34,
								((NameReference) left).getNameIndex());
				emitter.emitOp(-122, -1);
				emitter.emitOp(26, -1);
				emitter.emitOp(operator, -1);
				emitter.emitOp(114, ((NameReference) left)
						.getNameIndex());
				break;
			case 2:
				emitter.emitOp(28, -1);
				emitter.emitOp(33, -1);
				emitter.emitOp(-122, -1);
				emitter.emitOp(27, -1);
				emitter.emitOp(operator, -1);
				emitter.emitOp(113, -1);
				break;
			case 3:
				emitThrow(emitter, 1);
				break;
			default:
				break;
		}
	}

	// Same update as emit, without duplicating the value before the store
	@Override
	final void emitDiscard(CodeEmitter emitter) {
		switch (emitReference(emitter)) {
			case 0:
				// One operand packs two things. The top byte is 1 when operator is 77 and -1
				// otherwise, and the resolved operand goes below it. Example: 5 gives 0x01000005
				// or 0xFF000005.
				emitter.emitOp(78, (operator == 77 ? 1 : -1) << 24
						| ((ValueNode) left).resolve(emitter));
				break;
			case 1:
				emitter.emitOp(25, -1);
				emitter
						.emitOp(34,
								((NameReference) left).getNameIndex());
				emitter.emitOp(operator, -1);
				emitter.emitOp(114, ((NameReference) left)
						.getNameIndex());
				break;
			case 2:
				emitter.emitOp(28, -1);
				emitter.emitOp(33, -1);
				emitter.emitOp(operator, -1);
				emitter.emitOp(113, -1);
				break;
			case 3:
				emitThrow(emitter, 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Same as emit, except the value kept as the expression result is the one before operator is
	 * applied.
	 */
	@Override
	final void emitTail(CodeEmitter emitter) {
		switch (emitReference(emitter)) {
			case 0:
				emitter.emitOp(36, ((ValueNode) left)
						.resolve(emitter));
				emitter.emitOp(-122, -1);
				// markTailValue stands where emit emits opcode 25, so the copy is taken before
				// operator runs.
				emitter.markTailValue();
				emitter.emitOp(operator, -1);
				emitter.emitOp(117, ((ValueNode) left)
						.getValue());
				break;
			case 1:
				emitter.emitOp(25, -1);
				emitter
						.emitOp(34,
								((NameReference) left).getNameIndex());
				emitter.emitOp(-122, -1);
				emitter.markTailValue();
				emitter.emitOp(operator, -1);
				emitter.emitOp(114, ((NameReference) left)
						.getNameIndex());
				break;
			case 2:
				emitter.emitOp(28, -1);
				emitter.emitOp(33, -1);
				emitter.emitOp(-122, -1);
				emitter.markTailValue();
				emitter.emitOp(operator, -1);
				emitter.emitOp(113, -1);
				break;
			case 3:
				emitThrow(emitter, 1);
				break;
			default:
				break;
		}
	}
}
