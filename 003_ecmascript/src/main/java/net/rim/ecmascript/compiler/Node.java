package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * The default emitDiscard, emitTail and emitBranch each call emit and add one step. Subclasses
 * override them where a shorter sequence fits.
 */
abstract class Node implements OpcodeConstants
{
    int opcode;

    Node( int opcode ) {
        this.opcode = opcode;
    }

    abstract void emit( CodeEmitter emitter );

    Node unwrap( CodeEmitter emitter ) {
        return this;
    }

    void emitDiscard( CodeEmitter emitter ) {
        emit( emitter );
        emitter.emitOp( 92, -1 );
    }

    void emitTail( CodeEmitter emitter ) {
        emit( emitter );
        emitter.completeTail( ); 
    }

    /**
     * final, so every node chooses between tail and discard forms the same way.
     */
    final void emitAuto( CodeEmitter emitter ) {
        if( emitter.isTail( ) ) {
            emitTail( emitter );
        } else {
            emitDiscard( emitter );
        }
    }

    void emitBranch( CodeEmitter emitter, Label trueLabel, Label falseLabel ) {
        emit( emitter );
        emitter.emitOp( -123, -1 );
        emitter.addBranch( trueLabel, falseLabel );
    }

    /**
     * Default for nodes that supply no constant of their own.
     */
    long constantValue( ) {
        return Value.UNDEFINED;
    }

    /**
     * These hooks do nothing here. Subclasses reset or recycle their own state in them.
     */
    protected void init( ) { }

    void release( ESObjectCache cache ) { }

    void clear( ESObjectCache vlist ) { }
}
