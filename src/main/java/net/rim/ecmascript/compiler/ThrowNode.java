package net.rim.ecmascript.compiler;

/**
 * Throw node: a block that ends with throw.
 */
final class ThrowNode extends Instruction {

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
	final int branchCount() {
		// A throw has no successor; the next label given to the constructor is never reported as a
		// child.
		return 0;
	}

	/**
	 * Returns <code>null</code> for throw nodes.
	 */
	final Label getBranch(int index) {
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
		// encodeByte gives back.
		return CodeAssembler.encodeByte(-121, code, last);
	}

	final void dump(CodeEmitter builder, Compiler compiler, int indent) {
		super.dump(builder, compiler, indent);
		compiler.printLine("THROWS", indent);
	}
}
