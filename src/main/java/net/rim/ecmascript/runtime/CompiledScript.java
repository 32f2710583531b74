package net.rim.ecmascript.runtime;

/**
 * The compiler's output for one piece of code (the global code or a function): its bytecode and
 * the tables the bytecode refers to. The compiler fills the fields; the runtime reads them.
 */
public class CompiledScript {

    public byte[] bytecode;

    public int constantCount;

    public String[] variableNames;

    public int[] jumpTargets;

    public int[][] labels;

    public Object[] literals;

    /** The number of registers; the operand stack starts above them. */
    public int stackBase;

    /** The highest register the operand stack may reach. */
    public int stackLimit;

    public boolean hasScope;

    public ScopeChain scopeChain;

    public boolean finished;

    public CompiledScript[] functionDeclarations;

    public CompiledScript[] functionExpressions;

    /** The function's name; null for global code and anonymous functions. */
    public String name;

    /** How many of variableNames, from the first, are parameters. */
    public int paramCount;

    /** The text of the function, from the source range the parser saves. */
    public String source;

    public int getNumFunctionDeclarations() {
        return functionDeclarations == null ? 0 : functionDeclarations.length;
    }

    public int getNumFunctionExpressions() {
        return functionExpressions == null ? 0 : functionExpressions.length;
    }

    /**
     * @return the first function nested in this code (a function expression before a
     * declaration), null if none
     */
    public CompiledScript getFirstFunction() {
        if (getNumFunctionExpressions() != 0)
            return functionExpressions[0];
        return getNumFunctionDeclarations() != 0 ? functionDeclarations[0] : null;
    }
}
