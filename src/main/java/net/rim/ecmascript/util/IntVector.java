/*
 * Keeps a growable list of ints in a Vector, with indexed reads and writes, appends, clearing and
 * copies out to new int or char arrays; ESObjectCache.getIntVector hands out pooled or new
 * instances.
 */
package net.rim.ecmascript.util;

import java.util.Vector;

public class IntVector {
    /**
     * Each int is stored boxed as an Integer.
     */
    private Vector values = new Vector();

    public int size() {
        return values.size();
    }

    public int elementAt(int index) {
        return ((Integer)values.elementAt(index)).intValue();
    }
    
    /**
     * Value comes before index here, and index must already be below size(), since
     * Vector.setElementAt does not grow the list.
     */
    public void setElementAt(int value, int index) {
        values.setElementAt(new Integer(value), index);
    }
    
    public void addElement(int value) {
        values.addElement(new Integer(value));
    }
    
    public void removeAllElements() {
        values.removeAllElements();
    }
    
    public int[] toArray() {
        int len = values.size();
        int[] result = new int[len];
        for (int i = 0; i < len; i++)
            result[i] = elementAt(i);
        return result;
    }

    public char[] toCharArray() {
        int len = values.size();
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            int value = elementAt(i);
            // The comparison holds only for values from 0 to 65535.
            Asserts.check((char)value == value);
            // The cast keeps only the low 16 bits, so 65537 becomes 1.
            result[i] = (char)value;
        }
        return result;
    }

}
