/*
 * Node of kind 37 for the literal true; it emits op 109 and reports Value.TRUE as its constant.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;

final class TrueLiteral extends Node
{
    TrueLiteral( ) {
        super( 37 );
    }

    @Override
    final void emit( CodeEmitter emitter ) {
        emitter.emitOp( 109, -1 );
    }

    @Override
    final long constantValue( ) {
        return Value.TRUE;
    }
}
