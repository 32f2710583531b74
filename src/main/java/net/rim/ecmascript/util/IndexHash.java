package net.rim.ecmascript.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Assigns each distinct item a sequential index and keeps the items in
 * insertion order.
 */
public class IndexHash {
    private Vector items = new Vector();
    private int _index = 0;

    public int size() {
        return items.size();
    }

    public Enumeration elements() {
        return items.elements();
    }

    public Object get(int index) {
        return items.elementAt(index);
    }

    public void clear() {
        items.removeAllElements();
        // The counter is reset along with both collections, so indices restart at 0 and stay equal
        // to positions in items.
        indexMap.clear();
        _index = 0;
    }

    // map from item to Integer index
    private Hashtable indexMap = new Hashtable();

    public int add(Object item) {
        // Lookup uses the item's equals/hashCode. A null item throws NullPointerException from
        // Hashtable.
        Integer itemInt = (Integer)indexMap.get(item);
        if (itemInt == null) {
            // Only a first-time item gets a new index, so a duplicate returns its original index
            // and get(add(x)) yields the first equal item stored.
            itemInt = new Integer(_index++);
            indexMap.put(item, itemInt); // map from item to Integer.
            items.addElement(item); // keep the item so we can enumerate it.
        }
        return itemInt.intValue();
    }

    public int getIndex(Object item) {
        Integer itemInt = (Integer)indexMap.get(item);
        if (itemInt == null) {
            return -1;
        }
        return itemInt.intValue();
    }

}
