package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Node that pushes the value of its operand.
 */
final class DeleteRefNode extends Node {
	
	/**
	 * Value operand. This is the node that is referenced from the
	 * value node.
	 */
	private Node operand;
	
	/**
	 * Constructor.
	 * 
	 * @param node operand node
	 */
	DeleteRefNode(Node node) {
		// 19 is this node's opcode and so the key recycle files it under.
		super(19);
		operand = node;
	}
	
	// Node implementation
	
	/**
	 * Emit byte code. 
	 * @param builder current code builder for emitting instructions
	 */
	final void emit(CodeEmitter builder) {
		if (operand instanceof ValueInstruction) {
			builder.emitOp(20, -1);
			return;
		}
		if (operand instanceof IndexNode) {
			builder.emitOp(21, ((IndexNode) operand).getIndex());
			return;
		}
		if (operand instanceof NameReference) {
			NameReference node = (NameReference) operand;
			// The object expression is emitted first, then the property read that carries the
			// index.
			node.child.emit(builder);
			builder.emitOp(22, node.getNameIndex());
			return;
		}
		if (operand instanceof CompareNode) {
			CompareNode node = (CompareNode) operand;
			// Both compare operands are pushed and a single instruction follows, without going
			// through the CompareNode's own emit.
			node.left.emit(builder);
			node.right.emit(builder);
			builder.emitOp(23, -1);
			return;
		}
		// Any other operand is compiled for its side effects only, then instruction 109 is
		// emitted.
		operand.emitDiscard(builder);
		builder.emitOp(109, -1);
	}
	
	/**
	 * Releases variable data fields used by this node.
	 * @param cache node object cache
	 */
	final void release(ESObjectCache cache) {
		super.release(cache);
		// The operand is cleared after recycling, so a later release does not recycle it again.
		if (operand != null) {
			NodeFactory.release(cache, operand);
			operand = null;
		}
	}
	
	/**
	 * Reinitializes the node for further by the cache. 
	 * @param cache node object cache
	 * @param node operand node
	 */
	final void reinit(ESObjectCache cache, Node node) {
		release(cache);
		super.init();
		operand = node;
	}
}
