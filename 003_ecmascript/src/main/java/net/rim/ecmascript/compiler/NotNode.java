package net.rim.ecmascript.compiler;

/**
 * An expression that transforms "true" expressions into "false" and vice versa.
 */
final class NotNode extends SingleChildNode {
	/**
	 * Creates and initializes an instance of NotNode
	 * 
	 * @param child
	 *            The child expression
	 */
	NotNode(Node child) {
		super(31, child);
	}

	@Override
	final void emitBranch(CodeEmitter emitter, Label cont, Label brk) {
		// Negation costs no code in branch form: the two labels are simply swapped.
		child.emitBranch(emitter, brk, cont);
	}

	@Override
	final void emit(CodeEmitter emitter) {
		child.emit(emitter);
		emitter.emitOp(-124, -1);
	}
}
