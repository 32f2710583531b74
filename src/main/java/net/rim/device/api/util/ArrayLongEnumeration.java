package net.rim.device.api.util;

import java.util.NoSuchElementException;

/**
 * Specialized implementation of <code>LongEnumeration</code>
 * over an array of values, skipping entries by their keys.
 */
final class ArrayLongEnumeration implements LongEnumeration
{
    private long[] values;
    private Object[] keys;
    private Object skipKey;
    private int _index;

    /**
     * Constructs a new ArrayLongEnumeration
     * 
     * @param values Array of values to enumerate.  The length of this array
     *               defines the number of elements that are enumerated.
     * @param keys   Array of keys.  A key of <code>null</code> is ignored.
     * @param skipKey Key value to skip;
     */
    ArrayLongEnumeration(long[] values, Object[] keys, Object skipKey)
    {
        this.values = values;
        this.keys = keys;
        this.skipKey = skipKey;
        _index = 0;
    }

    /**
     * Moves _index to the first position at or after it whose key is neither null nor skipKey, or
     * to values.length if none is left. It stops on a matching entry without consuming it, so
     * repeated hasMoreElements calls return the same answer.
     */
    private boolean getNextElement()
    {
        int i = _index;
        for (final int SIZE = values.length; i < SIZE; i++)
        {
            // Keys are compared by identity, so only the exact skipKey instance is skipped, not
            // equal objects. keys must be at least as long as values.
            if (keys[i] != null && keys[i] != skipKey)
            {
                _index = i;
                return true;
            }
        }
        _index = i;
        return false;
    }

    /**
     * Tests if this enumeration contains more elements.
     *
     * @return true if this enumeration contains more elements; false otherwise.
     */
    public final boolean hasMoreElements()
    {
        return getNextElement();
    }

    /**
     * Returns the next element of this enumeration if this enumeration object has at least one more element to provide.
     *
     * @return the next element of this enumeration.
     * @exception NoSuchElementException if no more elements exist.
     */
    public final long nextElement()
    {
        if (getNextElement())
        {
            // The post-increment consumes the entry, so the next search starts after it.
            return values[_index++];
        }
        throw new NoSuchElementException();
    }
}
