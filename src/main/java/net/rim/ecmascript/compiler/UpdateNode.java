/*
 * Compiles an update that reads the target, applies the opcode held in operator, and writes the
 * result back, using the target sorts from ReferenceErrorNode. As in that class, emit has an extra
 * op (25, 26 or 27) before the write-back, and emitTail marks the tail value at that point.
 * emitDiscard leaves that op out, and a value target takes a single op 78 instead. There is never
 * a right operand, so an unknown target pops one value before the throw.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class UpdateNode extends ReferenceErrorNode
{
    /**
     * Opcode emitted between the read and the write. In emitDiscard, 77 selects a step of +1 and
     * any other value selects -1.
     */
    private int operator;

    UpdateNode( int operator, Node left ) {
        super( 35, left, null );
        this.operator = operator;
    }

    @Override
    final void emit( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        switch( kind ) {
            case 0: {
                // Op 36 takes the id that resolve returns, while op 117 below takes getValue().
                emitter.emitOp( 36, ((ValueNode)left).resolve( emitter ) );
                emitter.emitOp( operator, -1 );
                emitter.emitOp( 25, -1 );
                emitter.emitOp( 117,
                           ((ValueNode)left).getValue( ) );
                break;
            }

            case 1:
                emitter.emitOp( 25, -1 );
                // The name index goes to op 34 for the read and to op 114 for the write.
                emitter.emitOp( 34, ((NameReference)left).getNameIndex( ) );
                emitter.emitOp( operator, -1 );
                emitter.emitOp( 26, -1 );
                emitter.emitOp( 114, ((NameReference)left).getNameIndex( ) );
                break;

            case 2:
                emitter.emitOp( 28, -1 );
                emitter.emitOp( 33, -1 );
                emitter.emitOp( operator, -1 );
                emitter.emitOp( 27, -1 );
                emitter.emitOp( 113, -1 );
                break;

            case 3:
                emitThrow( emitter, 1 );
                break;
        }
    }

    @Override
    final void emitDiscard( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        switch( kind ) {
            case 0: {
                int index = ((ValueNode)left).resolve( emitter );
                // Packs the step into the top byte and the id into the low 24 bits. With operator
                // 77 and id 5 the operand is (1 << 24) | 5 = 16777221; with a step of -1 it is
                // -16777216 | 5 = -16777211. An id of 2^24 or more would overlap the step bits.
                int delta = this.operator == 77 ? 1 : -1;
                emitter.emitOp( 78, (delta << 24) | index );
                break;
            }

            case 1:
                emitter.emitOp( 25, -1 );
                emitter.emitOp( 34, ((NameReference)left).getNameIndex( ) );
                emitter.emitOp( operator, -1 );
                emitter.emitOp( 114, ((NameReference)left).getNameIndex( ) );
                break;

            case 2:
                emitter.emitOp( 28, -1 );
                emitter.emitOp( 33, -1 );
                emitter.emitOp( operator, -1 );
                emitter.emitOp( 113, -1 );
                break;

            case 3:
                emitThrow( emitter, 1 );
                break;
        }
    }

    @Override
    final void emitTail( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        switch( kind ) {
            case 0: {
                emitter.emitOp( 36, ((ValueNode)left).resolve( emitter ) );
                emitter.emitOp( this.operator, -1 );
                emitter.markTailValue( );
                emitter.emitOp( 117,
                           ((ValueNode)left).getValue( ) );
                break;
            }

            case 1:
                emitter.emitOp( 25, -1 );
                emitter.emitOp( 34, ((NameReference)left).getNameIndex( ) );
                emitter.emitOp( this.operator, -1 );
                emitter.markTailValue( );
                emitter.emitOp( 114, ((NameReference)left).getNameIndex( ) );
                break;

            case 2:
                emitter.emitOp( 28, -1 );
                emitter.emitOp( 33, -1 );
                emitter.emitOp( operator, -1 );
                emitter.markTailValue( );
                emitter.emitOp( 113, -1 );
                break;

            case 3:
                emitThrow( emitter, 1 );
                break;
        }
    }

    final void reset( ESObjectCache cache, int operator, Node left ) {
        // super.reset releases the node, sets left with a null right and restores the default
        // message; operator is set afterwards.
        super.reset( cache, left, null );
        this.operator = operator;
    }
}
