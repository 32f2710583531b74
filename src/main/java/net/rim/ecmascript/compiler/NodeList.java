package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Represents a generic list of nodes
 */
class NodeList extends Node {
	private Vector items;

	/**
	 * Creates and initializes a NodeList instance
	 */
	NodeList() {
		// Kind -1 marks a plain list.
		this(-1);
	}

	/**
	 * Creates and initializes a NodeList instance with a specified kind
	 * 
	 * @param kind
	 *            The kind of the node
	 */
	protected NodeList(int kind) {
		super(kind);
		items = new Vector();
	}

	/**
	 * Adds a node at the end of the list
	 * 
	 * @param item
	 *            The item to add
	 */
	final void add(Node item) {
		items.addElement(item);
	}

	/**
	 * Gets a particular item in the list
	 * 
	 * @param index
	 *            The index of the item to get. Nodes are indexed left-to-right,
	 *            in the order they were added.
	 * @return the desired node
	 */
	final Node get(int index) {
		return (Node) items.elementAt(index);
	}

	/**
	 * Gets the number of items in the list
	 */
	final int size() {
		return items.size();
	}

	@Override
	void emit(CodeEmitter emitter) {
		for (int i = 0, size = items.size(); i < size; i++) {
			get(i).emit(emitter);
		}
	}

	@Override
	void release(ESObjectCache cache) {
		// Every child goes back to the cache and the list ends empty, so the children must not be
		// used afterwards.
		super.release(cache);
		for (int size = items.size(), i = 0; i < size; i++) {
			NodeFactory.release(cache, get(i));
		}
		items.removeAllElements();
	}

	@Override
	void reset(ESObjectCache cache) {
		// After release, init makes the same instance reusable.
		release(cache);
		super.init();
	}
}
