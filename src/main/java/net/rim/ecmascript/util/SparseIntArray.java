/*
 * Holds an int array of fixed logical size whose unset positions read as a default value. While
 * few positions are set, it keeps only (index, value) pairs in ascending index order, each index
 * stored as a gap from the previous one, and lookups walk those gaps. Once the pair buffer is
 * full, setElementAt expands everything into a plain array and the object stays dense from then
 * on.
 */
package net.rim.ecmascript.util;

public class SparseIntArray
{

    private int defaultValue;
    private int size;
    private int sparseCapacity;
    /**
     * Number of stored pairs in sparse mode; slots at or beyond it are ignored.
     */
    private int _last;
    private int[] values;
    // In sparse mode each entry is the distance from the previously stored index
    private int[] _indices;
    /**
     * Set true only in the constructor, and cleared for good by the conversion in setElementAt.
     */
    private boolean sparse;
    
    public SparseIntArray(int size, int defaultValue)
    {
        // A capacity of a tenth of the size means sizes below 20 give a capacity under two, so the
        // array starts dense.
        this(size,defaultValue,size/10);
    }
    
    public SparseIntArray(int size, int defaultValue, int sparseCapacity)
    {
        this.defaultValue = defaultValue;
        this.size = size;
        this.sparseCapacity = sparseCapacity;
        
        if (this.sparseCapacity < 2)
        {
            sparse = false;
            values = new int[this.size];
            for (int i = 0; i < this.size; i++)
                values[i] = this.defaultValue;   
        }
        else
        {
            sparse = true;
            _last = 0;
            values = new int[this.sparseCapacity];
            _indices = new int[this.sparseCapacity];
        }
    }
    
    public int size()
    {
        return size;
    }
    
    public void clear()
    {
        // Sparse mode only drops the pair count; a dense array stays dense and is refilled with
        // the default.
        if (sparse)
            _last = 0;
        else
            for (int i = 0; i < size; i++)
                values[i] = defaultValue;   
    }

    public int elementAt(int index)
    {
        if (sparse)
        {
            int pos = 0;
            // pos sums the gaps into the absolute index of entry k; since entries ascend, the
            // first entry past index ends the search.
            for (int k = 0, j; k < _last; pos += _indices[k++])
                if (pos + _indices[k] <= index)
                {
                    j = _indices[k];
                    if (j + pos == index)
                        return values[k];
                }
                else
                    break;
            return defaultValue;
        }
        else
            return values[index];
    }

    public void setElementAt(int value, int index)
    {
        // A full pair buffer converts to dense before any store, even when index is already
        // stored.
        if (sparse && _last >= sparseCapacity)
        {
            sparse = false;
            int[] newValues = new int[size];
            int k, j;
            int pos = 0;
            int start = 0;
            for (k = 0; k < _last; k++)
            {
                // Fill the gap before this entry with the default, since a new int array starts at
                // zero.
                for (j = pos + _indices[k] - 1; j >= start; j--)
                        newValues[j] = defaultValue;
                pos += _indices[k];
                newValues[pos] = values[k];
                start = pos + 1;
            }
            for (j = size - 1; j >= start; j--)
                    newValues[j] = defaultValue;
            values = newValues;
        }
        
        if (sparse)
        {
            int pos=0;
            for (int k=0; k<_last; pos+=_indices[k++])  
                if (pos+_indices[k]>index) {    // Insert before...
                    // The last slot dropped by the shift is unused, because _last is below
                    // capacity here.
                    System.arraycopy(values,k,values,k+1,
                            values.length-k-1);
                    System.arraycopy(_indices,k,_indices,k+1,
                            _indices.length-k-1);
                    values[k] = value;
                    _indices[k] = index-pos;
                    // Rebase the next gap on the new entry: entries at 3 and 10 have gaps 3,7, and
                    // inserting 5 gives gaps 3,2,5.
                    _indices[k+1] = _indices[k+1]+pos-index;
                    ++_last;
                    return; 
                }
                else if (_indices[k]+pos==index) {
                    values[k] = value;
                    return;
                }
            // index lies past every stored entry, so it is appended with its gap from the last
            // one.
            _indices[_last] = index-pos; values[_last++] = value;
        } 
        else
            values[index] = value;
    }

    public void unsetElementAt(int index)
    {
        if (sparse)
        {
            int pos = 0;
            for (int k = 0; k < _last; pos += _indices[k++])
                if (pos + _indices[k] > index)
                    return;
                else if (_indices[k] + pos == index)
                {
                    // The pair stays and still counts toward capacity; only its value is reset.
                    values[k] = defaultValue;
                    return;
                }
        }
        else
            values[index] = defaultValue;
    }
}
