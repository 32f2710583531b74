/*
 * Bundles an object array, a scope array and an int index array passed in together. The getters
 * hand back those same array references, not copies.
 */
package net.rim.ecmascript.runtime;

/**
 * Holds related object, scope and index arrays.
 */
final class StateArrays
{
    private Object[]    objects;
    private ESObject[]  scopes;
    private int[]       indices;

    StateArrays(Object[] objs, ESObject[] scps, int[] index)
    {
        objects = objs;
        scopes = scps;
        indices = index;
    }


    public final Object[]  getObjects() {
        return objects;
    }

    public final ESObject[]    getScopes() {
        return scopes;
    }

    public final int[]         getIndices() {
        return indices;
    }
}
