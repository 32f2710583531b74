package net.rim.ecmascript.compiler;

/**
 * Return statement for block node based parser.
 */
final class RetInstruction extends Instruction {
	
	/**
	 * Operand index written after the return opcode.
	 */
	private int returnIndex;
	
	/**
	 * Constructor for blocks node return statement.
	 * 
	 * @param label label for next block
	 * @param index operand index
	 */
	RetInstruction(Label label, int index) {
		super(label);
		returnIndex = index;
	}

	/**
	 * Returns the <code>0</code> of the number of child nodes.
	 * The child nodes are referenced through there indices.
	 * @return <code>0</code> for return nodes
	 */
	final int branchCount() {
		// No successor block is referenced; the next label given to the constructor is not
		// reported as a child.
		return 0;
	}

	/**
	 * Returns <code>null</code> as return nodes do not have any child nodes.
	 */
	final Label getBranch(int index) {
		return null;
	}

	/**
	 * Returns <code>false</code> as return nodes have no branches to optimize.
	 * @return <code>false</code>
	 */
	final boolean optimize() {
		return false;
	}

	/**
	 * Writes <code>return</code> statement to the byte code.
	 * @param self this node's label (not used)
	 * @param code array of byte code instructions
	 * @param last byte writer position
	 * @return next writer position
	 */
	final int encode(Label self, byte[] code, int last) {
		// The return opcode byte goes at last, and returnIndex is written with writeShort at the
		// position that follows. The returned position is past both.
		int index = CodeAssembler.encodeByte(124, code, last);
		return CodeAssembler.encodeShort(returnIndex, code, index);
	}

	final void dump(CodeEmitter builder, Compiler compiler, int indent) {
		super.dump(builder, compiler, indent);
		compiler.print("ret: ");
		compiler.printInt(returnIndex);
		compiler.printLine("", indent);
	}
}
