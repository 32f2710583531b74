/*
 * Builds a binary comparison node: unwrap tries to replace it with a folded constant, and
 * otherwise emit writes both operands and its operator.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class ComparisonNode extends BinaryNode {
	private int operator;

	ComparisonNode(int op, Node left, Node right) {
		super(10, left, right);
		this.operator = op;
	}

	/**
	 * Releases the node's current state to the cache first, so a pooled node can be reused with
	 * new children and operator.
	 */
	final void reset(ESObjectCache cache, int op, Node left, Node right) {
		release(cache);
		super.setChildren(left, right);
		operator = op;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		// Left operand left, then right, then the comparison opcode.
		left.emit(emitter);
		right.emit(emitter);
		emitter.emitOp(operator, -1);
	}

	@Override
	final Node unwrap(CodeEmitter emitter) {
		// A null result means the operands did not fold, and the node is kept as is.
		Node result = ConstantFolder
				.foldArithmetic(emitter, operator, left, right);
		if (result != null) {
			return result;
		}
		return this;
	}
}
