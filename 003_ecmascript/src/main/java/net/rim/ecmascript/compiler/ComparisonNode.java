package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class ComparisonNode extends BinaryNode {
	private int opcode4;

	ComparisonNode(int op, Node left, Node right) {
		super(10, left, right);
		this.opcode4 = op;
	}

	final void reset(ESObjectCache cache, int op, Node left, Node right) {
		release(cache);
		super.setChildren(left, right);
		opcode4 = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		// Left operand left, then right, then the comparison opcode.
		left.emit(emitter);
		right.emit(emitter);
		emitter.emitOp(opcode4, -1);
	}

	@Override
	final Node unwrap(CodeEmitter emitter) {
		Node result = ConstantFolder
				.foldArithmetic(emitter, opcode4, left, right);
		if (result != null) {
			return result;
		}
		return this;
	}
}
