package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * ECMAScript parse tree nodes. The basis for all nodes in the parse tree.
 * Provides generalizations for all node subclasses so as to promote
 * polymorphism and pooling.
 * <p>
 * The default emitDiscard, emitTail and emitBranch each call emit and add one step. Subclasses
 * override them where a shorter sequence fits.
 */
abstract class Node implements OpcodeConstants
{
    /**
     * Set by the constructor and kept when a pooled node is reused.
     */
    int kind;

    /**
     * Create node with the specified kind.
     * 
     * @param kind
     *        node kind
     */
    Node( int kind ) {
        this.kind = kind;
    }

    /**
     * Emit byte code representing this node and its operands.
     * 
     * @param cb
     *        CodeEmitter containing Compiler state
     */
    abstract void emit( CodeEmitter emitter );

    /**
     * Performs constant folding for subclasses. If this node is constant then
     * the resulting node should be a constant node, otherwise the current node
     * is returned.
     * 
     * @param cb
     *        CodeEmitter containing Compiler state
     * @return folded node
     */
    Node unwrap( CodeEmitter emitter ) {
        return this;
    }

    /**
     * Emits the code for this node and its children but the value is thrown
     * away.
     */
    void emitDiscard( CodeEmitter emitter ) {
        emit( emitter );
        emitter.emitOp( 92, -1 );
    }

    /**
     * Emits the code for this node and its children and saves the resulting
     * value.
     */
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

    /**
     * Emit byte code for this node and its children that results in either the
     * true or false exit label executing.
     * 
     * @param trueLabel Label to branch to if expression is true
     * @param falseLabel Label to branch to if expression is false
     */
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
    /**
     * Initialize node state.
     */
    protected void init( ) { }

    /**
     * Release object state.
     * 
     * @param cache
     *        ESObjectCache to which this object will be released
     */
    void release( ESObjectCache cache ) { }

    /**
     * Releases and reinitializes this node for reuse.
     * 
     * @param cache
     *        cache that contains this node
     */
    void reset( ESObjectCache cache ) { }
}
