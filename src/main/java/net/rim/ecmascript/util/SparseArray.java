package net.rim.ecmascript.util;

/**
 * SparseArray stores arrays with many default-valued elements compactly,
 * switching to a dense representation once the sparse capacity is used up.
 */
public class SparseArray {

    /**
     * This is the logical length. In sparse mode the arrays hold at most sparseCapacity entries.
     */
    private int length;

    private int sparseCapacity;

    private boolean sparse;

    /**
     * Number of used entries in elements/_indices. Entries are kept sorted by index, and the
     * absolute index of entry i is the sum of _indices[0..i]. For example, entries at 3 and 7 are
     * stored as {3, 4}.
     */
    private int _last;

    private Object defaultValue;

    private Object[] elements;

    // distance of each stored element's index from the previous one's
    private int[] _indices;

    public SparseArray(int length, Object defaultValue) {
        // The default capacity is a tenth of the length. For example, length 100 allows 10 sparse
        // entries, while any length under 20 gives a capacity below 2 and starts dense.
        this(length, defaultValue, length / 10);
    }

    public SparseArray(int length, Object defaultValue, int capacity) {
        this.defaultValue = defaultValue;
        this.length = length;
        this.sparseCapacity = capacity;

        if (sparseCapacity < 2) {
            sparse = false;
            elements = new Object[this.length];
            for (int i = 0; i < this.length; i++) {
                elements[i] = this.defaultValue;
            }
        } else {
            sparse = true;
            _last = 0;
            elements = new Object[sparseCapacity];
            _indices = new int[sparseCapacity];
        }
    }

    /**
     * Return the number of elements in array.
     * 
     * @return num elements
     */
    public int size() {
        return length;
    }

    /**
     * Set all elements to default value.
     */
    public void clear() {
        if (sparse) {
            // Only the count is reset. Stale references stay in the arrays until they are
            // overwritten.
            _last = 0;
        } else {
            for (int i = 0; i < length; i++) {
                elements[i] = defaultValue;
            }
        }
    }

    /**
     * Return the element at specified position.
     * 
     * @param index position of the element
     * @return the element, or the default value if none is set
     */
    public Object elementAt(int index) {
        if (sparse) {
            // walk the indicies
            int i = 0;
            int currIndex = 0;
            // Entries are ascending, so the walk stops as soon as the running index passes the
            // target.
            while (i < _last && _indices[i] + currIndex <= index) {
                if (_indices[i] + currIndex == index) {
                    return elements[i];
                }
                currIndex += _indices[i];
                i += 1;
            }
            return defaultValue;
        } else {
            return elements[index];
        }
    }

    /**
     * Replace the element at the specified position.
     * 
     * @param element new element
     * @param index position of the element
     */
    public void setElementAt(Object element, int index) {
        // The check runs before the store, so even a replace of an existing index on a full sparse
        // array switches it to dense.
        if (sparse && _last >= sparseCapacity) {
            // convert to dense impl
            sparse = false;
            Object[] newElms = new Object[length];
            int currIndex = 0;
            int lastCurrIndex = 0;
            for (int i = 0; i < _last; i++) {
                int holes = _indices[i];
                // add in the holes
                for (int hole = holes + currIndex - 1; hole >= lastCurrIndex; hole--)
                    newElms[hole] = defaultValue;
                currIndex += holes;
                // Entry i lands at its absolute index, and every gap before it is filled with the
                // default.
                newElms[currIndex] = elements[i];
                lastCurrIndex = currIndex + 1;
            }
            // add in extra holes
            for (int i = length - 1; i >= lastCurrIndex; i--) {
                newElms[i] = defaultValue;
            }
            elements = newElms;
        }

        if (sparse) {
            int currIndex = 0;
            for (int i = 0; i < _last; i++) {
                int holes = _indices[i];
                if (holes + currIndex > index) {
                    // insert
                    System.arraycopy(elements, i, elements, i + 1, elements.length - i - 1);
                    System.arraycopy(_indices, i, _indices, i + 1, _indices.length - i - 1);
                    elements[i] = element;
                    _indices[i] = index - currIndex;
                    // The following entry's delta becomes relative to the new index. For example,
                    // with {3, 4} (indices 3 and 7), setting 5 gives {3, 2, 2}.
                    _indices[i + 1] = holes + currIndex - index;
                    _last += 1;
                    return;
                } else if (holes + currIndex == index) {
                    // replace
                    elements[i] = element;
                    return;
                }
                currIndex += holes;
            }
            // append
            _indices[_last] = index - currIndex;
            elements[_last++] = element;
        } else {
            // replace
            elements[index] = element;
        }
    }

    public void unsetElementAt(int index) {
        if (sparse) {
            int currIndex = 0;
            for (int i = 0; i < _last; i++) {
                int holes = _indices[i];
                if (holes + currIndex > index) {
                    // not found
                    return;
                } else if (holes + currIndex == index) {
                    // unset
                    elements[i] = defaultValue;
                    return;
                }
                currIndex += holes;
            }
            // not found
        } else {
            // do not remove, replace w/ default
            elements[index] = defaultValue;
        }
    }
}
