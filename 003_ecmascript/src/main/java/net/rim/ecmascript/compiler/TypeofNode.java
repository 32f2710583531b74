package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class TypeofNode extends Node
{
    private Node child;

    TypeofNode( Node child ) {
        super( 22 );
        this.child = child;
    }

    @Override
    final void emit( CodeEmitter emitter ) {
        // A ValueNode child is never emitted. Its index goes straight into a single -120 op. Any
        // other child is emitted and followed by -119.
        if( child instanceof ValueNode ) {
            emitter.emitOp( -120,
                       ((ValueNode)child).resolve( emitter ) );
        } else {
            child.emit( emitter );
            emitter.emitOp( -119, -1 );
        }
    }

    @Override
    final void release( ESObjectCache cache ) {
        super.release( cache );
        if( child != null ) {
            NodeFactory.recycleNode( cache, child );
            child = null;
        }
    }

    final void reset( ESObjectCache cache, Node child ) {
        // release before init, so the old child is recycled before the new one is kept.
        release( cache );
        super.init( );
        this.child = child;
    }
}
