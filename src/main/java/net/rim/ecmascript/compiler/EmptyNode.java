package net.rim.ecmascript.compiler;

/**
 * The EmptyNode class represents a node list, e.g. the argument list of a call.
 */
final class EmptyNode extends NodeList {

    /**
     * Create a EmptyNode.
     */
    EmptyNode() {
        // Node type 5. TypeOfNode casts its argument list to this class and uses size() as the
        // argument count.
        super(5);
    }
}
