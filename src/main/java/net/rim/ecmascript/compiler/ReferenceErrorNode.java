/*
 * Compiles a store into the target held in left, with right as the value when there is one.
 * emitReference sorts the target and emits its parts, emitChild emits the value, and emitAssign
 * writes it back. emit, emitDiscard and emitTail differ only in the step between: op 25, 26 or 27
 * in emit, nothing in emitDiscard, and markTailValue in emitTail. A target of no known sort
 * compiles instead to code that raises a ReferenceError carrying message. That message is cleared
 * on release and restored by init and reset.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.ESObjectCache;
import net.rim.ecmascript.util.Resources;

class ReferenceErrorNode extends BinaryNode
{
    /**
     * Read once from the resources when the class loads, and shared by every instance that keeps
     * the default.
     */
    private static final String DEFAULT_MESSAGE = Resources.getString( J2SEConstants.compilerNotAssignmentLValue );

    private String message = DEFAULT_MESSAGE;

    ReferenceErrorNode( Node left, Node right ) {
        super( 4, left, right );
    }

    ReferenceErrorNode( Node left, Node right, String message ) {
        super( 4, left, right );
        this.message = message;
    }

    /**
     * For subclasses that supply their own kind. The message stays at the default.
     */
    protected ReferenceErrorNode( int kind, Node left, Node right ) {
        super( kind, left, right );
    }

    // Emits the parts of the reference and returns its kind:
    // 0 value, 1 name reference, 2 computed accessor, 3 anything else.
    final int emitReference( CodeEmitter emitter ) {
        // A value target emits nothing here; emitAssign resolves its slot later.
        if( left instanceof ValueNode ) {
            return 0;
        }
        // Only the reference's child is emitted; the name enters later by index when emitAssign
        // stores it.
        if( left instanceof NameReference ) {
            ((NameReference)left).child.emit( emitter );
            return 1;
        }
        // Both object and key are emitted ahead of the store.
        if( left instanceof ElementRefNode ) {
            ElementRefNode accessor = (ElementRefNode)left;
            accessor.left.emit( emitter );
            accessor.right.emit( emitter );
            return 2;
        }
        left.emit( emitter );
        return 3;
    }

    /**
     * Emits op 92 once per count, the same op Node.emitDiscard appends after a value. It then
     * emits the sequence that raises ReferenceError, adding the name and the message to the
     * emitter's tables.
     */
    final void emitThrow( CodeEmitter emitter, int popCount ) {
        while( popCount != 0 ) {
            emitter.emitOp( 92, -1 );

            popCount--;
        }
        emitter.emitOp( 103, -1 );
        emitter.emitOp( 36, emitter.addName( "ReferenceError" ) );
        emitter.emitOp( 104, emitter.addString( message ) );
        emitter.emitOp( 8, 1 );
        emitter.emitOp( -121, -1 );
    }

    /**
     * Sort 0 stores through op 117 with the id that resolve returns, sort 1 through op 114 with
     * the name index, and sort 2 through op 113. Sort 3 emits the throw after two op 92s.
     */
    void emitAssign( CodeEmitter emitter, int kind ) {
        switch( kind ) {
            case 0: {
                int id = ((ValueNode)left).resolve( emitter );
                emitter.emitOp( 117, id );
                break;
            }

            case 1:
                if( right == null ) {
                    emitter.emitOp( -125, -1 );
                }
                emitter.emitOp( 114, ((NameReference)left).getNameIndex( ) );
                break;

            case 2:
                if( right == null ) {
                    emitter.emitOp( 27, -1 );
                    emitter.emitOp( 92, -1 );
                    emitter.emitOp( 27, -1 );
                    emitter.emitOp( 92, -1 );
                }
                emitter.emitOp( 113, -1 );
                break;

            case 3:
                emitThrow( emitter, 2 );
                break;
        }
    }

    private void emitChild( CodeEmitter emitter ) {
        if( right != null ) {
            right.emit( emitter );
        }
    }

    @Override
    void emit( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        emitChild( emitter );

        // Sort 3 adds no op here and goes straight to emitAssign, which throws.
        switch( kind ) {
            case 0:
                emitter.emitOp( 25, -1 ); 
                break;

            case 1:
                emitter.emitOp( 26, -1 );
                break;

            case 2:
                emitter.emitOp( 27, -1 );
                break;
        }

        emitAssign( emitter, kind );
    }

    @Override
    void emitDiscard( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        emitChild( emitter );
        emitAssign( emitter, kind );
    }

    @Override
    void emitTail( CodeEmitter emitter ) {
        int kind = emitReference( emitter );
        emitChild( emitter );
        // The tail value is marked after the value and before the write-back, the point where emit
        // has op 25, 26 or 27.
        emitter.markTailValue( ); 
        emitAssign( emitter, kind );
    }

    @Override
    protected final void init( ) {
        message = DEFAULT_MESSAGE;
    }

    @Override
    final void release( ESObjectCache cache ) {
        super.release( cache );
        // Cleared here; init and both reset overloads set it again.
        message = null;
    }

    @Override
    final void reset( ESObjectCache cache, Node left, Node right ) {
        release( cache );
        super.setChildren( left, right );
        // Needed because release above has just set message to null.
        message = DEFAULT_MESSAGE;
    }

    final void reset( ESObjectCache cache, Node left, Node right, String message ) {
        release( cache );
        super.setChildren( left, right );
        this.message = message;
    }
}
