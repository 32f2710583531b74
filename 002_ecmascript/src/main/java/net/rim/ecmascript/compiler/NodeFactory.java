package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * A static factory class for nodes.
 * This class is a static utility class for requesting node
 * instances. The methods in this class will first check for
 * a reusable node in the object cache and then allocate
 * a new node from the heap only when necessary.
 *
 */
final class NodeFactory {

	/**
	 * Factory method for <code>IndexNode</code>.
	 * @param cache node object cache
	 * @param index index
	 * @return a reused or new <code>IndexNode</code>
	 */
	public static IndexNode indexNode(ESObjectCache cache, int index) {
		// Every factory uses this pattern. The cache key must equal the opcode the node class
		// passes to its super constructor, because recycle files nodes under node.opcode; a
		// mismatch makes the cast here fail. A null result means nothing is stored under that key.
		IndexNode node = (IndexNode) cache.get(8);
		if (node != null) {
			// A reused node is reset before it is returned, so data from its earlier use does not
			// carry over.
			node.reset(cache, index);
		}
		else {
			node = new IndexNode(index);
		}
		return node;
	}

	/**
	 * Factory method for <code>StringLiteralNode</code>.
	 * @param cache node object cache
	 * @param string string
	 * @return a reused or new <code>StringLiteralNode</code>
	 */
	public static StringLiteralNode stringLiteral(ESObjectCache cache, String string) {
		StringLiteralNode node = (StringLiteralNode) cache.get(9);
		if (node != null) {
			node.reuse(cache, string);
		}
		else {
			node = new StringLiteralNode(string);
		}
		return node;
	}

	/**
	 * Factory method for <code>ReferenceNode</code>.
	 * @param cache node object cache
	 * @param reference reference expression
	 * @param value value expression
	 * @return a reused or new <code>ReferenceNode</code>
	 */
	public static ReferenceNode referenceNode(ESObjectCache cache, Node reference, Node value) {
		ReferenceNode node = (ReferenceNode) cache.get(4);
		if (node != null) {
			node.reinit(cache, reference, value);
		}
		else {
			node = new ReferenceNode(reference, value);
		}
		return node;
	}

	/**
	 * Factory method for <code>SequenceNode</code>.
	 * @param cache node object cache
	 * @param left node
	 * @param right node
	 * @return a reused or new <code>SequenceNode</code>
	 */
	public static SequenceNode sequenceNode(ESObjectCache cache, Node left, Node right) {
		SequenceNode node = (SequenceNode) cache.get(11);
		if (node != null) {
			node.reinit(cache, left, right);
		}
		else {
			node = new SequenceNode(left, right);
		}
		return node;
	}

	/**
	 * Factory method for <code>BinaryOpNode</code>.
	 * @param cache node object cache
	 * @param operator operator
	 * @param left left expression
	 * @param right right expression
	 * @return a reused or new <code>BinaryOpNode</code>
	 */
	public static BinaryOpNode binaryOpNode(ESObjectCache cache, int operator,
			Node left, Node right) {
		BinaryOpNode node = (BinaryOpNode) cache.get(10);
		if (node != null) {
			node.reset(cache, operator, left, right);
		}
		else {
			node = new BinaryOpNode(operator, left, right);
		}
		return node;
	}

	/**
	 * Factory method for <code>LoopNode</code>.
	 * @param cache node object cache
	 * @param operator loop operator
	 * @param expression expression
	 * @param body loop body
	 * @return a reused or new <code>LoopNode</code>
	 */
	public static LoopNode loopNode(ESObjectCache cache, int operator,
			Node expression, Node body) {
		LoopNode node = (LoopNode) cache.get(13);
		if (node != null) {
			node.reset(cache, operator, expression, body);
		}
		else {
			node = new LoopNode(operator, expression, body);
		}
		return node;
	}

	/**
	 * Factory method for <code>IntNode</code>.
	 * @param cache node object cache
	 * @param value integer value
	 * @return a reused or new <code>IntNode</code>
	 */
	public static IntNode intNode(ESObjectCache cache, int value) {
		IntNode node = (IntNode) cache.get(15);
		if (node != null) {
			node.reset(cache, value);
		}
		else {
			node = new IntNode(value);
		}
		return node;
	}

	/**
	 * Factory method for <code>ScopeNode</code>.
	 * @param cache node object cache
	 * @param builder current code builder
	 * @param with scope flag
	 * @return a reused or new <code>ScopeNode</code>
	 */
	public static ScopeNode scopeNode(ESObjectCache cache, CodeBuilder builder,
			boolean with) {
		ScopeNode node = (ScopeNode) cache.get(16);
		if (node != null) {
			node.reuse(cache, builder, with);
		}
		else {
			node = new ScopeNode(builder, with);
		}
		return node;
	}

	/**
	 * Factory method for <code>UnaryNode2</code>.
	 * @param cache node object cache
	 * @param operator unary operator
	 * @param reference reference expression
	 * @param value value expression
	 * @return a reused or new <code>UnaryNode2</code>
	 */
	public static UnaryNode2 unaryNode2(ESObjectCache cache, int operator,
			Node reference, Node value) {
		// 26 matches the opcode UnaryNode2 passes to ReferenceNode.
		UnaryNode2 node = (UnaryNode2) cache.get(26);
		if (node != null) {
			node.reset(cache, operator, reference, value);
		}
		else {
			node = new UnaryNode2(operator, reference, value);
		}
		return node;
	}

	/**
	 * Factory method for <code>NumberNode</code>.
	 * @param cache node object cache
	 * @param builder current code builder
	 * @param number number
	 * @return a reused or new <code>NumberNode</code>
	 */
	public static NumberNode numberNode(ESObjectCache cache, CodeBuilder builder,
			double number) {
		NumberNode node = (NumberNode) cache.get(28);
		if (node != null) {
			node.reuse(cache, builder, number);
		}
		else {
			node = new NumberNode(builder, number);
		}
		return node;
	}

	/**
	 * Factory method for <code>ArgsNode</code>.
	 * @param cache node object cache
	 * @return a reused or new <code>ArgsNode</code>
	 */
	public static ArgsNode argsNode(ESObjectCache cache) {
		ArgsNode node = (ArgsNode) cache.get(29);
		if (node != null) {
			// ArgsNode and TrueNode take no construction data, so a reused one is only cleared.
			node.clear(cache);
		}
		else {
			node = new ArgsNode();
		}
		return node;
	}

	/**
	 * Factory method for <code>TypeOfNode</code>.
	 * @param cache node object cache
	 * @param reference reference expression
	 * @param value value expression
	 * @return a reused or new <code>TypeOfNode</code>
	 */
	public static TypeOfNode typeOfNode(ESObjectCache cache, Node reference,
			Node value) {
		TypeOfNode node = (TypeOfNode) cache.get(30);
		if (node != null) {
			node.reinit(cache,reference, value);
		}
		else {
			node = new TypeOfNode(reference, value);
		}
		return node;
	}

	/**
	 * Factory method <code>AssignNode</code>.
	 * @param cache node object cache
	 * @param operator assignment operator
	 * @param reference reference expression
	 * @return a reused or new <code>AssignNode</code>
	 */
	public static AssignNode assignNode(ESObjectCache cache, int operator,
			Node reference) {
		AssignNode node = (AssignNode) cache.get(34);
		if (node != null) {
			node.reset(cache, operator, reference);
		}
		else {
			node = new AssignNode(operator, reference);
		}
		return node;
	}

	/**
	 * Factory method for <code>UpdateNode</code>.
	 * @param cache node object cache
	 * @param operator operator
	 * @param reference reference expression
	 * @return a reused or new <code>UpdateNode</code>
	 */
	public static UpdateNode updateNode(ESObjectCache cache, int operator,
			Node reference) {
		UpdateNode node = (UpdateNode) cache.get(35);
		if (node != null) {
			node.reuse(cache, operator, reference);
		}
		else {
			node = new UpdateNode(operator, reference);
		}
		return node;
	}

	/**
	 * Factory method for <code>RegExpLiteral</code>.
	 * @param cache node object cache
	 * @param body regular expression body
	 * @param flags regular expression flags
	 * @return a reused or new <code>RegExpLiteral</code>
	 */
	public static RegExpLiteral regExpLiteral(ESObjectCache cache, String body,
			String flags) {
		RegExpLiteral node = (RegExpLiteral) cache.get(36);
		if (node != null) {
			node.reuse(cache,body, flags);
		}
		else {
			node = new RegExpLiteral(body, flags);
		}
		return node;
	}

	/**
	 * Factory method for <code>TrueNode</code>.
	 * @param cache node object cache
	 * @return a reused or new <code>TrueNode</code>
	 */
	public static TrueNode trueNode(ESObjectCache cache) {
		TrueNode node = (TrueNode) cache.get(37);
		if (node != null) {
			node.clear(cache);
		}
		else {
			node = new TrueNode();
		}
		return node;
	}

	/**
	 * Factory method for <code>IndexNode2</code>.
	 * @param cache node object cache
	 * @param index index
	 * @param assign operand node
	 * @return a reused or new <code>IndexNode2</code>
	 */
	public static IndexNode2 indexNode2(ESObjectCache cache, int index, Node assign) {
		IndexNode2 node = (IndexNode2) cache.get(38);
		if (node != null) {
			node.reuse(cache, index, assign);
		}
		else {
			node = new IndexNode2(index, assign);
		}
		return node;
	}

	/**
	 * Static reusal method for objects.
	 * @param cache node object cache
	 * @param node node object
	 */
	public static void recycle(ESObjectCache cache, Node node) {
		// A null node is ignored, so callers may pass absent operands directly.
		if (node == null) {
			return;
		}
		// clean up data
		node.release(cache);
		// For operand nodes, release also recycles their children, so neither the node nor
		// anything it referenced may be used after this call.
		final int opcode = node.opcode;
		// Only opcodes 0 to 45 have cache slots; other nodes are released but left for the garbage
		// collector.
		if (opcode < 0 || opcode >= 46) {
			return;
		}
		// add to cache
		cache.recycle(opcode, node);
	}
}
