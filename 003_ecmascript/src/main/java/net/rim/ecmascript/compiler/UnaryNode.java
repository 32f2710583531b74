package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UnaryNode extends SingleChildNode {
	private int opcode5;

	UnaryNode(int op, Node child) {
		super(38, child);
		this.opcode5 = op;
	}

	final void reset(ESObjectCache cache, int op, Node child) {
		release(cache);
		super.setChild(child);
		opcode5 = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		child.emit(emitter);
		emitter.emitOp(opcode5, -1);
	}

	@Override
	final Node unwrap(CodeEmitter emitter) {
		Node result = ConstantFolder
				.foldUnary(emitter, opcode5, child);
		if (result != null) {
			return result;
		}
		return this;
	}
}
