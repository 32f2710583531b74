package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Helper class for node that handle two operands.
 * 
 */
abstract class OperandNode extends Node {

	/** The primary operand node. */
	protected Node left;

	/** The secondary operand node. */
	protected Node right;

	/**
	 * Constructor.
	 * 
	 * @param opcode the node operator
	 * @param left node primary operand node
	 * @param right node secondary operand node
	 */
	OperandNode(int opcode, Node left, Node right) {
		super(opcode);
		setOperands(left, right);
	}

	/**
	 * Sets both operand nodes.
	 * 
	 * @param left first operand node
	 * @param right second operand node
	 */
	protected final void setOperands(Node left, Node right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Override for release method in root class.
	 * 
	 * @param cache object cache
	 */
	void release(ESObjectCache cache) {
		super.release(cache);
		// Each operand is cleared after it is recycled, so a second release does not put the same
		// node into the cache twice.
		if (left != null) {
			NodeFactory.release(cache, left);
			left = null;
		}
		if (right != null) {
			NodeFactory.release(cache, right);
			right = null;
		}
	}

	/**
	 * Reinitializes the node for reuse from the cache.
	 * 
	 * @param cache object cache
	 * @param left first operand node
	 * @param right second operand node
	 */
	void reinit(ESObjectCache cache, Node left, Node right) {
		// The old operands go back to the cache before init runs and before the new ones are
		// stored.
		release(cache);
		super.init();
		setOperands(left, right);
	}
}
