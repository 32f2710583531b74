package net.rim.ecmascript.compiler;

/**
 * A branch target that registers itself with the compiler when built. Labels chain through next,
 * and linkNext keeps that chain free of cycles.
 */
final class Label
{
    private int index;
    private Instruction target;
    private boolean marked;
    private Label next;

    Label( Compiler compiler ) {
        compiler.registerLabel( this );
    }

    final void setIndex( int index ) {
        this.index = index;
    }

    final Instruction getTarget( ) {
        return target;
    }

    final void setTarget( Instruction target ) {
        this.target = target;
    }

    final boolean isMarked( ) {
        return marked;
    }

    final void mark( ) {
        marked = true;
    }

    // Refuses a link that would make the chain loop back to this label.
    final void linkNext( Label next ) {
        for( Label l = next; l != null; l = l.next ) {
            if( l == this ) return;
        }
        // A null next clears the link. Walking from next also catches longer loops, not only a
        // direct self-link.
        this.next = next;
    }

    final Label getNext( ) {
        return next;
    }

    final void print( Compiler compiler ) {
        compiler.print( "L" + index );
    }
}
