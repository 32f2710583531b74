package net.rim.ecmascript.compiler;

final class LogicalAndNode extends BinaryNode {
	LogicalAndNode(Node left, Node right) {
		super(12, left, right);
	}

	@Override
	final void emit(CodeEmitter emitter) {
		first.emit(emitter);
		second.emit(emitter);
		emitter.emitOp(33, -1);
	}
}
