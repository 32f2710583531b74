package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UnaryOpNode extends SingleChildNode {
	private int opcode5;

	UnaryOpNode(int op, Node child) {
		super(38, child);
		this.opcode5 = op;
	}

	final void reinit(ESObjectCache cache, int op, Node child) {
		release(cache);
		super.setChild(child);
		opcode5 = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		first.emit(emitter);
		emitter.emitOp(opcode5, -1);
	}

	@Override
	final Node simplify(CodeEmitter emitter) {
		Node result = ConstantFolder
				.foldUnary(emitter, opcode5, first);
		if (result != null) {
			return result;
		}
		return this;
	}
}
