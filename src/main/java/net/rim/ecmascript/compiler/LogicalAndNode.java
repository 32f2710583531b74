/*
 * Short-circuit AND node of kind 24 with two code paths: emitBranch for conditions, where each
 * operand branches to the caller's labels, and emit for value use, where opcodes 25 and -124
 * follow the left operand before a branch to end or to the right operand.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class LogicalAndNode extends BinaryNode
{
    private Compiler compiler;

    LogicalAndNode( Compiler compiler, Node left, Node right ) {
        super( 24, left, right );
        this.compiler = compiler;
    }

    @Override
    final void emitBranch(
        CodeEmitter emitter, Label trueLabel, Label falseLabel )
    {
        Label rightLabel = new Label( compiler );
        // A true left operand falls through to rightLabel, so the right operand is tested; a false
        // one goes straight to falseLabel and skips the right side.
        left.emitBranch( emitter, rightLabel, falseLabel );
        emitter.placeLabel( rightLabel );
        right.emitBranch( emitter, trueLabel, falseLabel );
    }

    @Override
    final void emit( CodeEmitter emitter ) {
        Label end = new Label( compiler );
        Label rightLabel = new Label( compiler );
        left.emit( emitter );
        emitter.emitOp( 25, -1 );
        emitter.emitOp( -124, -1 );
        // The branch picks between end and rightLabel, and setBranch(end) after the right operand
        // makes both paths meet at end.
        emitter.addBranch( end, rightLabel );
        emitter.placeLabel( rightLabel );
        emitter.emitOp( 92, -1 );
        right.emit( emitter );
        emitter.setBranch( end );
        emitter.placeLabel( end );
    }

    @Override
    final void release( ESObjectCache cache ) {
        super.release( cache );
        this.compiler = null;
    }

    final void reset(
        ESObjectCache cache, Compiler compiler, Node left, Node right )
    {
        // Release clears compiler, so it must run before compiler is assigned again.
        release( cache );
        super.setChildren( left, right );
        this.compiler = compiler;
    }
}
