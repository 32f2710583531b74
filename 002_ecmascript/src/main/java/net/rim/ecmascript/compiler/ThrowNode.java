package net.rim.ecmascript.compiler;

/**
 * Throw node for <code>BasicBlock</code> based parser.
 */
final class ThrowNode extends BasicBlock {

	/**
	 * Constructor for block version.
	 * 
	 * @param label block label of next block
	 */
	ThrowNode(Label label) {
		super(label);
	}

	/**
	 * Returns the <code>0</code> of the number of child nodes.
	 * The child nodes are referenced through there indices.
	 * @return <code>0</code> for throw nodes
	 */
	final int arity() {
		// A throw has no successor; the next label given to the constructor is never reported as a
		// child.
		return 0;
	}

	/**
	 * Returns <code>null</code> for throw nodes.
	 */
	final Label getChild(int index) {
		return null;
	}
	
	/**
	 * Returns <code>false</code> as throw nodes have no branches to optimize.
	 * @return <code>false</code>
	 */
	final boolean optimize() {
		return false;
	}
	
	/**
	 * Writes the throw instruction to the byte code.
	 * @param self this node's label (not used)
	 * @param code array of byte code instructions
	 * @param last byte writer position
	 * @return next writer position
	 */
	final int encode(Label self, byte[] code, int last) {
		// A single opcode byte with no operand is written, so the returned position is just what
		// writeByte gives back.
		return CodeAssembler.writeByte(-121, code, last);
	}

	final void print(CodeBuilder builder, Compiler compiler, int indent) {
		super.print(builder, compiler, indent);
		compiler.println("THROWS", indent);
	}
}
