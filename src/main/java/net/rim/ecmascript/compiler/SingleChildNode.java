/*
 * Base for nodes with one child; the child goes back to the pool when the node is released.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

abstract class SingleChildNode extends Node
{
    protected Node child;

    SingleChildNode( int kind, Node child ) {
        super( kind );
        this.child = child;
    }

    protected final void setChild( Node child ) {
        this.child = child;
    }

    @Override
    final void release( ESObjectCache cache ) {
        super.release( cache );
        if( child != null ) {
            NodeFactory.release( cache, child );
            child = null;
        }
    }

    /**
     * Returns the old child to the pool through release, runs Node.init, then takes the new child.
     */
    final void reset( ESObjectCache cache, Node child ) {
        release( cache );
        super.init( );
        this.child = child;
    }
}
