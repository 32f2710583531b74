package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Node representing a list of related nodes.
 */
class NodeList extends Node {

    /**
     * The collection of nodes.
     */
    private Vector items;

    /**
     * Creates a node list with default opcode.
     */
    NodeList() {

        // Without an opcode of its own the list passes -1 to Node.
        super( -1);
        items = new Vector();
    }

    /**
     * Creates a node list with the specified opcode.
     * 
     * @param opcode
     *        the opcode of node to create
     */
    protected NodeList(int opcode) {

        super(opcode);
        items = new Vector();
    }

    /**
     * Adds a node to the list of related nodes.
     * 
     * @param node
     *        node to be added
     */
    final void addItem(Node node) {

        items.addElement(node);
    }

    /**
     * Gets the node at the specified position in the list.
     * 
     * @param index
     *        the position in the list of the node to get
     * @return    node at the specified position
     */
    final Node itemAt(int index) {

        return (Node) items.elementAt(index);
    }

    /**
     * Get the total number of nodes in the list.
     * 
     * @return    size of list
     */
    final int size() {

        return items.size();
    }

    /**
     * Emit byte code representing the list of related nodes.
     * 
     * @param cb
     *        CodeBuilder containing Compiler state
     */
    void emit(CodeBuilder cb) {

        // Items are emitted in insertion order, and an empty list emits nothing. The size is read
        // once, so items added during emission are not emitted.
        for (int i = 0, n = items.size(); i < n; ++i)
            itemAt(i).emit(cb);
    }

    /*
     * (non-Javadoc)
     * @see net.rim.ecmascript.compiler.Node#release(net.rim.ecmascript.util.ESObjectCache)
     */
    void release(ESObjectCache cache) {

        super.release(cache);

        // The list owns its items: each one goes back to the cache before the vector is cleared,
        // so an item must not also be held by another node.
        for (int i = 0, n = items.size(); i < n; ++i)
            NodeFactory.free(cache, itemAt(i));
        items.removeAllElements();
    }

    /*
     * (non-Javadoc)
     * @see net.rim.ecmascript.compiler.Node#recycle(net.rim.ecmascript.util.ESObjectCache)
     */
    void recycle(ESObjectCache cache) {

        // Releasing first empties the list; init then resets the base state so the same object can
        // be used again.
        release(cache);
        super.init();
    }

}
