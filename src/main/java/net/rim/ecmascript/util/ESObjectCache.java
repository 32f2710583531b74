/*
 * Hands out reusable StringBuffers, IndexHash tables, fixed-size int and char arrays and Vectors
 * from one stack per type constant, creating a fresh object whenever that type's stack is empty.
 * Callers share a single lazily created instance via getInstance. minimizeInstance trims every
 * stack down to the per-type limits in maxRetained and then empties the large StringBuffer stack.
 * clearAllCaches drops the shared instance, so the next getInstance starts with empty stacks.
 */
package net.rim.ecmascript.util;

import java.util.Stack;
import java.util.Vector;

public class ESObjectCache {

    // The constants below are used to specify which type of object is being
    // recycled.  Make sure to add the correct type when a new kind of object
    // becomes eligible for re-use.

    public static final int TYPE_STRINGBUFFER = 0;
    public static final int TYPE_INDEX_HASH = 1;
    public static final int TYPE_INT_ARRAY_256 = 2;
    public static final int TYPE_NODE_CALL = 3;
    public static final int TYPE_NODE_ASSIGNMENT = 4;
    public static final int TYPE_NODE_ARGLIST = 5;
    public static final int TYPE_NODE_ARRAYLITERAL = 6;
    public static final int TYPE_NODE_OBJECTLITERAL = 7;
    public static final int TYPE_NODE_ID = 8;
    public static final int TYPE_NODE_STRING = 9;
    public static final int TYPE_NODE_BINARYOP = 10;
    public static final int TYPE_NODE_COMMA = 11;
    public static final int TYPE_NODE_INDEX = 12;
    public static final int TYPE_NODE_RELATIONALOP = 13;
    public static final int TYPE_NODE_DOT = 14;
    public static final int TYPE_NODE_INTEGER = 15;
    public static final int TYPE_NODE_FUNCTION = 16;
    public static final int TYPE_NODE_THIS = 17;
    public static final int TYPE_NODE_TEMP = 18;
    public static final int TYPE_NODE_DELETE = 19;
    public static final int TYPE_NODE_JAVAADAPTER = 20;
    public static final int TYPE_NODE_QUESTION = 21;
    public static final int TYPE_NODE_TYPEOF = 22;
    public static final int TYPE_NODE_VOID = 23;
    public static final int TYPE_NODE_AND = 24;
    public static final int TYPE_NODE_ARGUMENTS = 25;
    public static final int TYPE_NODE_ASSIGNMENTOP = 26;
    public static final int TYPE_NODE_CONST = 27;
    public static final int TYPE_NODE_DOUBLE = 28;
    public static final int TYPE_NODE_FALSE = 29;
    public static final int TYPE_NODE_NEW = 30;
    public static final int TYPE_NODE_NOTOP = 31;
    public static final int TYPE_NODE_NULL = 32;
    public static final int TYPE_NODE_OR = 33;
    public static final int TYPE_NODE_POSTFIX = 34;
    public static final int TYPE_NODE_PREFIX = 35;
    public static final int TYPE_NODE_REGEXP = 36;
    public static final int TYPE_NODE_TRUE = 37;
    public static final int TYPE_NODE_UNARYOP = 38;
    public static final int TYPE_VECTOR = 39;
    public static final int TYPE_INT_VECTOR = 40;
    public static final int TYPE_NODE_LABEL = 41;
    public static final int TYPE_CHAR_ARRAY_1024 = 42;
    public static final int TYPE_INT_HASHTABLE = 43;
    public static final int TYPE_INT_ARRAY_1024 = 44;
    public static final int TYPE_LARGE_STRINGBUFFER = 45;
    public static final int TYPE_NODE_VARLIST = 46;
    /**
     * NUM_TYPES sizes both pools and maxRetained, so it must stay one greater than the largest
     * non-negative type constant.
     */
    public static final int NUM_TYPES = 47;
    /**
     * The two negative constants have no pool; passing either to get would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int TYPE_NODE_NARY = -1;
    public static final int TYPE_NODE_LOCAL = -2;

    // static instance
    private static ESObjectCache instance = new ESObjectCache();

    // one pool of reusable objects per type
    private Stack[] pools = new Stack[NUM_TYPES];

    /**
     * The field is read into a local once, so the returned value is non-null even if
     * clearAllCaches nulls the field between the check and the return.
     */
    public static ESObjectCache getInstance() {
        ESObjectCache cInst = instance;
        if (cInst == null) {
            instance = cInst = new ESObjectCache();
        }
        return cInst;
    }

    public static void minimizeInstance() {
        ESObjectCache cInst = instance;
        if (cInst == null) {
            return;
        }

        // The whole instance is locked first, then each pool in descending index order. Setting
        // the size drops the entries at the top of the stack, so the most recently pooled objects
        // are discarded: a Vector pool of 7 with limit 1 keeps only the oldest.
        synchronized (cInst) {
            for (int i = NUM_TYPES - 1; i >= 0; i--) {
                synchronized (cInst.pools[i]) {
                    if (cInst.pools[i].size() > maxRetained[i]) {
                        cInst.pools[i].setSize(maxRetained[i]);
                    }
                }
            }
            // The large StringBuffer pool is emptied after the loop, so its retention limit of 3
            // is overridden here.
            cInst.pools[TYPE_LARGE_STRINGBUFFER].setSize(0);
        }
    }

    /**
     * While the field is null, minimizeInstance returns immediately.
     */
    public static void clearAllCaches() {
        instance = null;
    }

    /**
     * The static instance is created before the maxRetained initializer runs, so this constructor
     * must not read maxRetained.
     */
    private ESObjectCache() {
        for (int i = 0; i < pools.length; i++) {
            pools[i] = new Stack();
        }
    }

    // Methods for recycling specific types of objects that take/hold references
    // to other objects. Add entries in these methods for each kind of object
    // that needs specific handling.

    public void recycleStringBuffer(StringBuffer obj) {
    }

    public StringBuffer getStringBuffer() {
        return getSmallStringBuffer();
    }

    /**
     * A small request falls back to the large pool before allocating, so pooled large buffers are
     * reused for small work. Each pool lock is released before the next pool is tried.
     */
    public StringBuffer getSmallStringBuffer() {
        // if the pools are empty then a new StringBuffer is issued
        synchronized (pools[TYPE_STRINGBUFFER]) {
            // The empty check and the pop happen under the same lock, so no other thread can empty
            // the stack between them.
            if (!pools[TYPE_STRINGBUFFER].empty()) {
                return (StringBuffer) pools[TYPE_STRINGBUFFER].pop();
            }
        }

        synchronized (pools[TYPE_LARGE_STRINGBUFFER]) {
            if (!pools[TYPE_LARGE_STRINGBUFFER].empty()) {
                return (StringBuffer) pools[TYPE_LARGE_STRINGBUFFER].pop();
            }
        }
        return new StringBuffer();
    }

    /**
     * Unlike the small path, this path never takes from the small pool.
     */
    public StringBuffer getLargeStringBuffer() {
        // if the pool is empty then a new StringBuffer is issued
        synchronized (pools[TYPE_LARGE_STRINGBUFFER]) {
            if (!pools[TYPE_LARGE_STRINGBUFFER].empty()) {
                return (StringBuffer) pools[TYPE_LARGE_STRINGBUFFER].pop();
            }
        }
        return new StringBuffer();
    }

    public StringBuffer getStringBuffer(String str) {
        // The 16 extra characters count toward the threshold. A 240-character string gives 256 and
        // is served from the large path, while 239 gives 255 and is served from the small path. A
        // null str throws NullPointerException here.
        int len = str.length() + 16;
        if (len < 256) {
            return getSmallStringBuffer().append(str);
        } else {
            return getLargeStringBuffer().append(str);
        }
    }

    /**
     * len only chooses the pool and does not set the capacity of the returned buffer. For example,
     * 300 selects the large path, and 255 selects the small one.
     */
    public StringBuffer getStringBuffer(int len) {
        if (len < 256) {
            return getSmallStringBuffer();
        } else {
            return getLargeStringBuffer();
        }
    }

    public void recycleIndexHash(IndexHash obj) {
    }

    /**
     * A popped instance is returned without calling clear, so it carries whatever entries it held
     * when it was pooled.
     */
    public IndexHash getIndexHash() {
        synchronized (pools[TYPE_INDEX_HASH]) {
            return pools[TYPE_INDEX_HASH].empty() ? new IndexHash() : (IndexHash) pools[TYPE_INDEX_HASH].pop();
        }
    }

    public void recycleIntArray256(int[] obj) {
    }

    public int[] getIntArray256() {
        synchronized (pools[TYPE_INT_ARRAY_256]) {
            return pools[TYPE_INT_ARRAY_256].empty() ? new int[256] : (int[]) pools[TYPE_INT_ARRAY_256].pop();
        }
    }

    public void recycleIntArray1024(int[] obj) {
    }

    public int[] getIntArray1024() {
        synchronized (pools[TYPE_INT_ARRAY_1024]) {
            return pools[TYPE_INT_ARRAY_1024].empty() ? new int[1024] : (int[]) pools[TYPE_INT_ARRAY_1024].pop();
        }
    }

    public void recycleCharArray1024(char[] obj) {
    }

    public char[] getCharArray1024() {
        synchronized (pools[TYPE_CHAR_ARRAY_1024]) {
            return pools[TYPE_CHAR_ARRAY_1024].empty() ? new char[1024] : (char[]) pools[TYPE_CHAR_ARRAY_1024].pop();
        }
    }

    public void recycleVector(Vector obj) {
    }

    public Vector getVector() {
        synchronized (pools[TYPE_VECTOR]) {
            return pools[TYPE_VECTOR].empty() ? new Vector() : (Vector) pools[TYPE_VECTOR].pop();
        }
    }

    public void recycleIntVector(IntVector obj) {
    }

    public IntVector getIntVector() {
        synchronized (pools[TYPE_INT_VECTOR]) {
            return pools[TYPE_INT_VECTOR].empty() ? new IntVector() : (IntVector) pools[TYPE_INT_VECTOR].pop();
        }
    }

    // Recycling and re-use of objects: maximum pool size kept per type

    private static final int[] maxRetained = new int[NUM_TYPES];
    static {
        // These limits are enforced only by minimizeInstance. TYPE_NODE_LABEL has no entry, so its
        // limit stays at the default 0 and its pool is emptied on every trim.
        maxRetained[TYPE_STRINGBUFFER] = 3;
        maxRetained[TYPE_INDEX_HASH] = 4;
        maxRetained[TYPE_INT_ARRAY_256] = 10;
        maxRetained[TYPE_INT_ARRAY_1024] = 10;
        maxRetained[TYPE_CHAR_ARRAY_1024] = 10;
        maxRetained[TYPE_NODE_CALL] = 10;
        maxRetained[TYPE_NODE_ASSIGNMENT] = 10;
        maxRetained[TYPE_NODE_ARGLIST] = 10;
        maxRetained[TYPE_NODE_ARRAYLITERAL] = 5;
        maxRetained[TYPE_NODE_OBJECTLITERAL] = 5;
        maxRetained[TYPE_NODE_ID] = 20;
        maxRetained[TYPE_NODE_STRING] = 20;
        maxRetained[TYPE_NODE_BINARYOP] = 10;
        maxRetained[TYPE_NODE_COMMA] = 10;
        maxRetained[TYPE_NODE_INDEX] = 10;
        maxRetained[TYPE_NODE_RELATIONALOP] = 5;
        maxRetained[TYPE_NODE_DOT] = 10;
        maxRetained[TYPE_NODE_INTEGER] = 10;
        maxRetained[TYPE_NODE_FUNCTION] = 10;
        maxRetained[TYPE_NODE_THIS] = 10;
        maxRetained[TYPE_NODE_TEMP] = 10;
        maxRetained[TYPE_NODE_DELETE] = 1;
        maxRetained[TYPE_NODE_JAVAADAPTER] = 1;
        maxRetained[TYPE_NODE_QUESTION] = 5;
        maxRetained[TYPE_NODE_TYPEOF] = 5;
        maxRetained[TYPE_NODE_VOID] = 1;
        maxRetained[TYPE_NODE_AND] = 5;
        maxRetained[TYPE_NODE_ARGUMENTS] = 1;
        maxRetained[TYPE_NODE_ASSIGNMENTOP] = 5;
        maxRetained[TYPE_NODE_CONST] = 1;
        maxRetained[TYPE_NODE_DOUBLE] = 5;
        maxRetained[TYPE_NODE_FALSE] = 5;
        maxRetained[TYPE_NODE_NEW] = 5;
        maxRetained[TYPE_NODE_NOTOP] = 5;
        maxRetained[TYPE_NODE_NULL] = 5;
        maxRetained[TYPE_NODE_OR] = 5;
        maxRetained[TYPE_NODE_POSTFIX] = 5;
        maxRetained[TYPE_NODE_PREFIX] = 1;
        maxRetained[TYPE_NODE_REGEXP] = 5;
        maxRetained[TYPE_NODE_TRUE] = 5;
        maxRetained[TYPE_NODE_UNARYOP] = 5;
        maxRetained[TYPE_VECTOR] = 1;
        maxRetained[TYPE_INT_VECTOR] = 1;
        maxRetained[TYPE_INT_HASHTABLE] = 2;
        maxRetained[TYPE_LARGE_STRINGBUFFER] = 3;
        maxRetained[TYPE_NODE_VARLIST] = 5;
    }

    public void recycle(int typeIndex, Object obj) {
    }

    /**
     * Unlike the typed getters, this returns null on an empty pool because it cannot construct an
     * arbitrary type, so the caller must allocate. typeIndex must be between 0 and NUM_TYPES - 1.
     */
    public Object get(int typeIndex) {
        synchronized (pools[typeIndex]) {
            return pools[typeIndex].empty() ? null : pools[typeIndex].pop();
        }
    }
}
