package net.rim.ecmascript.compiler;

/**
 * ScopeContext is a named set of entry, exit and finally labels kept by the
 * Compiler for a nested block of code.
 */
final class ScopeContext {

    /**
     * Set only by initFinally; stays 0 in a context without a finally block.
     */
    private int depth;
    
    private String name;
    /**
     * null for an outermost context.
     */
    private ScopeContext parent;
    
    /**
     * Each label stays null until the matching init method runs.
     */
    private Label entryLabel, exitLabel, finallyLabel;
    private boolean active, hasFinally;
    
    private Compiler compiler;
    
    /**
     * Creates a scope context for the specified compiler with the specified
     * parent.
     * 
     * @param compiler
     *        compiler to which to add this context
     * @param parent
     *        parent of this context
     * @param name
     *        name of this context
     */
    ScopeContext(Compiler compiler, ScopeContext parent, String name) {

        this.parent = parent;
        this.name = name;
        this.compiler = compiler;
    }

    /**
     * Gets the name of this context.
     * 
     * @return the name of the context
     */
    final String getName() {

        return this.name;
    }

    /**
     * Initializes the entry and exit labels to new labels.
     */
    final void initEntryAndExit() {

        // Every call creates fresh labels registered with the compiler; labels made earlier are
        // replaced here but stay registered.
        entryLabel = new Label(compiler);
        exitLabel = new Label(compiler);
    }

    /**
     * Initializes the exit labels to a new label.
     */
    final void initExit() {

        // The entry label is left as it was, which is null if initEntryAndExit never ran.
        exitLabel = new Label(compiler);
    }

    /**
     * Initializes the finally label to a new label and marks this context as
     * having a finally block.
     * 
     * @param finallyDepth
     *        tree depth of the finally block
     */
    final void initFinally(int finallyDepth) {

        finallyLabel = new Label(compiler);
        // The flag and the depth are set together with the label.
        hasFinally = true;
        this.depth = finallyDepth;
    }

    /**
     * Gets the depth of this context in the block tree.
     * 
     * @return depth of context
     */
    final int getDepth() {

        return this.depth;
    }

    /**
     * Gets the exit code label of this context.
     * 
     * @return exit code label
     */
    final Label getExitLabel() {

        return exitLabel;
    }

    /**
     * Gets the entry code label of this context.
     * 
     * @return entry code label
     */
    final Label getEntryLabel() {

        return entryLabel;
    }

    /**
     * Gets the finally code label of this context.
     * 
     * @return finally code label
     */
    final Label getFinallyLabel() {

        return finallyLabel;
    }

    /**
     * Indicates whether this scope context has a finally block.
     * 
     * @return <code>true</code> if context has finally block,
     *         <code>false</code> otherwise
     */
    final boolean hasFinally() {

        return hasFinally;
    }

    /**
     * Indicates that this context no longer has a finally block.
     */
    final void clearFinally() {

        // Only the flag is cleared; the finally label and depth are kept.
        hasFinally = false;
    }

    /**
     * Gets the parent context of this context.
     * 
     * @return parent of context
     */
    final ScopeContext getParent() {

        return parent;
    }

    /**
     * Marks this context active.
     */
    final void activate() {

        // A new context starts inactive until this is called.
        active = true;
    }

    /**
     * Marks this context inactive.
     */
    final void deactivate() {

        active = false;
    }

    /**
     * obtains whether this context is active.
     * 
     * @return   true if the context is active
     */
    final boolean isActive() {

        return active;
    }

}
