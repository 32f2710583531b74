/*
 * Holds the jump labels of one enclosing construct and a link to its parent, so scopes form a
 * chain. A finally block also records the depth passed to initFinally. Callers set and clear the
 * active flag.
 */
package net.rim.ecmascript.compiler;

final class Scope
{
    private Scope parent;
    private String _name;
    private Label breakLabel;
    private Label continueLabel;
    private Label finallyLabel;
    private int depth;
    private boolean hasFinally;
    private boolean active;
    private Compiler compiler;

    Scope( Compiler compiler, Scope parent, String name ) {
        this.parent = parent;
        this._name = name;
        this.compiler = compiler;
    }

    final String getName( ) {
        return this._name;
    }

    /**
     * Each new Label registers itself with the compiler; initBreakLabel creates only the break
     * label and leaves the continue label null.
     */
    final void initLabels( ) {
        continueLabel = new Label( this.compiler );
        breakLabel = new Label( this.compiler );
    }

    final void initBreakLabel( ) {
        breakLabel = new Label( this.compiler );
    }

    final void initFinally( int depth ) {
        finallyLabel = new Label( this.compiler );
        hasFinally = true;
        this.depth = depth;
    }

    final int getDepth( ) {
        return depth;
    }

    final Label getBreakLabel( ) {
        return breakLabel;
    }
    
    final Label getContinueLabel( ) {
        return continueLabel;
    }
    
    final Label getFinallyLabel( ) {
        return finallyLabel;
    }
    
    final boolean hasFinally( ) {
        return hasFinally;
    }

    /**
     * Clears the flag only; the finally label and the depth keep their values.
     */
    final void clearFinally( ) {
        hasFinally = false;
    }

    final Scope getParent( ) {
        return parent;
    }

    final void markActive( ) {
        active = true;
    }

    final void markInactive( ) {
        active = false;
    }

    final boolean isActive( ) {
        return active;
    }
}
