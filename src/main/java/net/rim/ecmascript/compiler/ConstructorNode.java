package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Emit order is fixed: opcode 103, left, the optional right, initializer, then -113 with the
 * argument count.
 */
final class ConstructorNode extends BinaryNode
{
    private Node initializer;

    ConstructorNode( Node left, Node initializer, Node right ) {
        super( 20, left, right );
        this.initializer = initializer;
    }

    @Override
    final void emit( CodeEmitter emitter ) {
        emitter.emitOp( 103, -1 );
        left.emit( emitter );
        int argCount = 0;
        if( right != null ) {
            right.emit( emitter );
            // When right is present it must be an ArgumentList, and its size becomes the closing
            // operand. Without it the operand stays 0.
            argCount = ((ArgumentList)right).size();
        }
        initializer.emit( emitter );
        emitter.emitOp( -113, argCount );
    }

    @Override
    final void emitDiscard( CodeEmitter emitter ) { }

    @Override
    final void release( ESObjectCache cache ) {
        super.release( cache );
        if( initializer != null ) {
            NodeFactory.release( cache, initializer );
            initializer = null;
        }
    }

    final void reset( ESObjectCache cache, Node left, Node initializer, Node right ) {
        // release runs first, so the previous initializer goes back to the pool before it is
        // replaced.
        release( cache );
        super.setChildren( left, right );
        this.initializer = initializer;
    }
}
