package net.rim.ecmascript.runtime;

/**
 * Tracks a scope depth and marker.
 */
final class ScopeState extends ScopeStateBase
{
    int depth;

    int marker;

    boolean flag;

    final void reset()
    {
        depth = 0;
        marker = 0;
    }

    /**
     * updateScope runs while depth and marker still hold their default zero values.
     */
    ScopeState()
    {
        updateScope();
        reset();
    }

    /**
     * Decrements the depth and updates the scope.
     */
    final void popFrame()
    {
        // There is no lower bound check; calls must be balanced against the pushes.
        depth--;
        updateScope();
    }
}
