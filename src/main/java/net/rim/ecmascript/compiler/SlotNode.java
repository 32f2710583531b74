/*
 * Node of kind 18 that reads the slot given by id through op 46; discarding it emits nothing, and
 * reset takes a new id.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class SlotNode extends Node
{
    private int id;

    SlotNode( int id ) {
        super( 18 );
        this.id = id;
    }

    @Override
    final void emitDiscard( CodeEmitter emitter ) { }

    @Override
    final void emit( CodeEmitter emitter ) {
        emitter.emitOp( 46, id );
    }

    final int getId( ) {
        return id;
    }

    final void reset( ESObjectCache cache, int id ) {
        release( cache );
        super.init( );
        this.id = id;
    }
}
