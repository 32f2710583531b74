package net.rim.ecmascript.compiler;

/**
 * Conditional branching block node.
 * <p>
 * Block node of type conditional branch taking either the
 * <i>true</i> or <i>false</i> branch. Depending on whether the
 * <i>true</i> or <i>false</i> block follows immediately, one
 * conditional branch or a conditional branch plus a jump is encoded.
 */
final class ConditionNode extends BasicBlock implements OpcodeConstants {
	
	/**
	 * <i>True</i> branches label. 
	 */
	private Label trueBranch;
	
	/**
	 * Alternative  <i>false</i> branches label. 
	 */
	private Label falseBranch;
	
	/**
	 * Offset of the true flow code.
	 */
	private int trueOffset;
	
	/**
	 * Offset of the false flow code.
	 */
	private int falseOffset;
	
	/**
	 * <code>true</code> iff the <i>true</i> JUMP was already emitted.
	 */
	private boolean trueEmitted;
	
	/**
	 * <code>true</code> iff the <i>false</i> JUMP was already emitted.
	 */
	private boolean falseEmitted;
	
	/**
	 * Constructor.
	 * 
	 * @param next next block
	 * @param trueBlock <i>true</i> branch
	 * @param falseBlock <i>false</i> branch
	 */
	ConditionNode(Label next, Label trueBlock, Label falseBlock) {
		super(next);
		trueBranch = trueBlock;
		falseBranch = falseBlock;
	}
	
	/**
	 * Returns the label of the next block node.
	 * 
	 * @return label of next node
	 */
	final Label getNext() {
		return next;
	}
	
	/**
	 * Returns <code>2</code> as the arity of <code>ConditionNode</code>.
	 * @return <code>2</code> (two child nodes referenced)
	 */
	final int arity() {
		return 2;
	}
	
	/**
	 * Returns the <i>true</i> branch for index <code>0</code>,
	 * otherwise the <i>false</i> branch.
	 * @param index child index
	 * @return label of block referenced by index
	 */
	final Label getChild(int index) {
		return index == 0 ? trueBranch : falseBranch;
	}

	/**
	 * Replaces branch targets by the labels they link to.
	 * @return <code>true</code> iff a branch target was replaced
	 */
	final boolean optimize() {
		boolean result = false;
		// followLink yields null when there is no link to follow; both branches are checked even
		// if the first one changed.
		Label label = trueBranch.followLink();
		if (label != null) {
			trueBranch = label;
			result = true;
		}
		label = falseBranch.followLink();
		if (label != null) {
			falseBranch = label;
			result = true;
		}
		return result;
	}
	
	final int encode(Label label, byte[] code, int index) {
		int opcode;
		int notOpcode;
		// The opcode written just before this branch selects a fused form. Cases 11 to 18 step
		// index back one byte so the branch is written over that byte. The pairs mirror each
		// other: case 11 uses 70/52 and case 16 uses 52/70.
		switch (context.opcodeByte()) {
			case 11:
				opcode = 70;
				notOpcode = 52;
				index--;
				break;
			case 12:
				opcode = 68;
				notOpcode = 54;
				index--;
				break;
			case 13:
				opcode = 64;
				notOpcode = 58;
				index--;
				break;
			case 14:
				opcode = 60;
				notOpcode = 62;
				index--;
				break;
			case 15:
				opcode = 56;
				notOpcode = 66;
				index--;
				break;
			case 16:
				opcode = 52;
				notOpcode = 70;
				index--;
				break;
			case 17:
				opcode = 74;
				notOpcode = 72;
				index--;
				break;
			case 18:
				opcode = 72;
				notOpcode = 74;
				index--;
				break;
			default:
				opcode = 48;
				notOpcode = 50;
				break;
		}
		// When the true target equals label, one conditional branch to falseBranch is enough;
		// trueEmitted is set so resolveJumps never patches a true jump.
		if (trueBranch == label) {
			// emit <if false> code, skip <true> branch
			trueEmitted = true;
			// Both offsets point at the single branch written here.
			falseOffset = index;
			trueOffset = index;
			return CodeAssembler.writeBranch(opcode, falseEmitted, falseBranch, code, index);
		}
		else if (falseBranch == label) {
			// emit <if true> code, skip <false> branch
			falseEmitted = true;
			// The mirror case: one inverted branch to trueBranch, and no false jump is ever
			// patched.
			falseOffset = index;
			trueOffset = index;
			return CodeAssembler.writeBranch(notOpcode, trueEmitted, trueBranch, code, index);
		}
		else {
			// both branches need a jump
			falseOffset = index;
			index = CodeAssembler.writeBranch(opcode, falseEmitted, falseBranch, code, index);
			trueOffset = index;
			return CodeAssembler.writeBranch(84, trueEmitted, trueBranch, code, index);
		}
	}
	
	final boolean resolveJumps() {
		boolean result = false;
		// Only branches that are still unpatched are retried; the result is true if this call
		// patched at least one.
		if (!trueEmitted) {
			if (resolveJump(trueOffset, trueBranch)) {
				trueEmitted = true;
				result = true;
			}
		}
		if (!falseEmitted) {
			if (resolveJump(falseOffset, falseBranch)) {
				falseEmitted = true;
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Prints a conditional block branch node.
	 */
	final void print(CodeBuilder builder, Compiler compiler, int indent) {
		super.print(builder, compiler, indent);
		compiler.print("true:");
		trueBranch.print(compiler);
		compiler.print(", false:");
		falseBranch.print(compiler);
		compiler.println("", indent);
	}
}
