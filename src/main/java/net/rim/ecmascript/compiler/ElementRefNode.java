/*
 * Pushes the left operand, then the right, then emits opcode 33 without an operand.
 */
package net.rim.ecmascript.compiler;

final class ElementRefNode extends BinaryNode {
	ElementRefNode(Node left, Node right) {
		super(12, left, right);
	}

	@Override
	final void emit(CodeEmitter emitter) {
		left.emit(emitter);
		right.emit(emitter);
		emitter.emitOp(33, -1);
	}
}
