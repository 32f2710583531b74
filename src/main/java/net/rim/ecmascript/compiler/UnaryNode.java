/*
 * Applies one unary operator to a child expression: emit pushes the child's value, then the
 * operator opcode with no operand.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UnaryNode extends SingleChildNode {
	private int operator;

	UnaryNode(int op, Node child) {
		super(38, child);
		this.operator = op;
	}

	final void reset(ESObjectCache cache, int op, Node child) {
		release(cache);
		super.setChild(child);
		operator = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		child.emit(emitter);
		emitter.emitOp(operator, -1);
	}

	@Override
	final Node unwrap(CodeEmitter emitter) {
		Node result = ConstantFolder
				.foldUnary(emitter, operator, child);
		// A null from the folder means nothing could be folded, so the node stays as it is.
		if (result != null) {
			return result;
		}
		return this;
	}
}
