package net.rim.ecmascript.runtime;

import java.util.HashMap;
import java.util.Vector;
import net.rim.ecmascript.resources.J2SEConstants;

/**
 * A script object: named fields with attributes (1 ReadOnly, 2 DontEnum, 4 DontDelete), indexed
 * elements, a prototype and a class name. An array keeps its length with its elements.
 */
public class ESObject {

    /** The largest array length, 2^32 - 1. */
    static final long MAX_LENGTH = 0xFFFFFFFFL;

    /** Elements at or above this index, past the dense part, are kept in a table. */
    private static final int DENSE_LIMIT = 1 << 20;

    private String className;
    private ESObject prototype;

    /** The enclosing object a getter runs on (see AccessorPair.callGetter). */
    ESObject outer;

    /** Non-zero while the contents are still to be filled in (see setRedirectedType). */
    int pendingPopulate;

    private String[] fieldNames;
    private long[] fieldValues;
    private byte[] fieldAttributes;
    private int fieldCount;
    private HashMap<String, Integer> fieldSlots;

    private final boolean isArray;
    private long length;
    private long[] elements;
    private HashMap<Long, Long> sparseElements;

    public ESObject() {
        this(Names.Object, GlobalObject.getInstance() == null ? null
                : GlobalObject.getInstance().objectPrototype);
    }

    public ESObject(String className, ESObject prototype) {
        this.className = className;
        this.prototype = prototype;
        isArray = false;
    }

    /**
     * The form for prototypes and other objects made while the global object is being built.
     */
    ESObject(String className, ESObject prototype, boolean bootstrap) {
        this(className, prototype);
    }

    /**
     * An array of the given length.
     */
    ESObject(String className, ESObject prototype, long length) {
        this.className = className;
        this.prototype = prototype;
        isArray = true;
        this.length = length;
    }

    // ---------------------------------------------------------------- prototype and class

    public ESObject getPrototype() {
        return prototype;
    }

    public void setPrototype(ESObject prototype) {
        this.prototype = prototype;
    }

    public String getObjectClass() {
        return className;
    }

    public void setObjectClass(String className) {
        this.className = className;
    }

    /**
     * Sets how the contents are reached: 0 plainly, 1 after they have been filled in on first use
     * (ESLazyArray).
     */
    final void setRedirectedType(int type) {
        pendingPopulate = type;
    }

    // ---------------------------------------------------------------- redirect hooks

    /**
     * Asked for a field this object does not hold itself.
     *
     * @return the value, or Value.DEFAULT when the field is not handled here
     */
    public long requestFieldValue(String name)
            throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException {
        return Value.DEFAULT;
    }

    /**
     * Told of a write to a field this object does not hold itself.
     *
     * @return true when the write was taken here, so no field is made
     */
    public boolean notifyFieldChanged(String name, long value) throws ThrownValue {
        return false;
    }

    /**
     * Asked for an element this object does not hold itself.
     *
     * @return the value, or Value.DEFAULT when the element is not handled here
     */
    public long requestElementValue(long index) throws ThrownValue {
        return Value.DEFAULT;
    }

    /**
     * Told of a write to an element this object does not hold itself.
     *
     * @return true when the write was taken here, so no element is made
     */
    public boolean notifyElementChanged(long index, long value) throws ThrownValue {
        return false;
    }

    // ---------------------------------------------------------------- fields

    /**
     * @return the number of fields to make room for when the first one is added
     */
    protected int getNumInitialFields() {
        return 4;
    }

    /**
     * Makes the field storage empty.
     */
    final void initFields() {
        int n = getNumInitialFields();
        fieldNames = new String[n];
        fieldValues = new long[n];
        fieldAttributes = new byte[n];
        fieldCount = 0;
        fieldSlots = new HashMap<String, Integer>();
    }

    /**
     * @return the slot of an own field, -1 if there is none
     */
    final int getFieldSlot(String name) {
        if (fieldSlots == null)
            return -1;
        Integer slot = fieldSlots.get(name);
        return slot == null ? -1 : slot.intValue();
    }

    /**
     * @return the field values by slot (the storage itself)
     */
    final long[] getFieldValues() {
        return fieldValues;
    }

    /**
     * Defines an own field, replacing its value and attributes if it exists.
     */
    public void addField(String name, int attributes, long value) {
        int slot = getFieldSlot(name);
        if (slot < 0) {
            if (fieldSlots == null)
                initFields();
            if (fieldCount == fieldNames.length) {
                int n = fieldCount * 2 + 1;
                String[] names = new String[n];
                long[] values = new long[n];
                byte[] attrs = new byte[n];
                System.arraycopy(fieldNames, 0, names, 0, fieldCount);
                System.arraycopy(fieldValues, 0, values, 0, fieldCount);
                System.arraycopy(fieldAttributes, 0, attrs, 0, fieldCount);
                fieldNames = names;
                fieldValues = values;
                fieldAttributes = attrs;
            }
            slot = fieldCount++;
            fieldNames[slot] = name;
            fieldSlots.put(name, Integer.valueOf(slot));
        }
        fieldValues[slot] = value;
        fieldAttributes[slot] = (byte) attributes;
    }

    /**
     * Adds a built-in function as a DontEnum field under its name.
     */
    void addHostFunction(HostFunction function) {
        addField(function.getName(), 2, Value.makeObjectValue(function));
    }

    /**
     * Adds the members that need the global object to be complete.
     */
    void installMembers(GlobalObject global) throws ThrownValue {
    }

    /**
     * @return the stored value of an own field (an accessor pair as it is), undefined if none
     */
    long getRawField(String name) {
        long index = toIndex(name);
        if (index >= 0)
            return ownIndex(index) == Value.DEFAULT ? Value.UNDEFINED : ownIndex(index);
        int slot = getFieldSlot(name);
        return slot < 0 ? Value.UNDEFINED : fieldValues[slot];
    }

    /**
     * Stores a value in an own field as it is, keeping the attributes of an existing field.
     */
    void setRawField(String name, long value) throws ThrownValue {
        long index = toIndex(name);
        if (index >= 0) {
            getValues();
            putIndexRaw(index, value);
            return;
        }
        int slot = getFieldSlot(name);
        if (slot < 0)
            addField(name, 0, value);
        else
            fieldValues[slot] = value;
    }

    private static AccessorPair accessor(long value) {
        ESObject o = Value.getObjectValue(value);
        return o instanceof AccessorPair ? (AccessorPair) o : null;
    }

    private long handBack(ESFunction function) throws ThrownValue {
        return GlobalObject.getInstance().callFunction(function, this, Names.NoParms);
    }

    /**
     * Reads a field. A function that the access hands back (in a FunctionCallException,
     * FunctionReturnException or FunctionThrowException) is called here on this object, where
     * the interpreter runs it in its own loop.
     */
    public long getField(String name) throws ThrownValue {
        try {
            return getFieldAllowExceptions(name);
        } catch (FunctionCallException e) {
            return handBack(e.getFunction());
        } catch (FunctionReturnException e) {
            return handBack(e.getFunction());
        } catch (FunctionThrowException e) {
            return handBack(e.getFunction());
        }
    }

    /**
     * Reads a field through the prototype chain: own fields, then the redirect hook, then the
     * prototype. A getter runs on this object.
     */
    public long getFieldAllowExceptions(String name)
            throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException {
        long index = toIndex(name);
        if (index >= 0)
            return getIndex(index);
        for (ESObject o = this; o != null; o = o.prototype) {
            long v = o.getOwnField(name);
            if (v == Value.DEFAULT)
                v = o.requestFieldValue(name);
            if (v != Value.DEFAULT) {
                AccessorPair pair = accessor(v);
                return pair == null ? v : pair.callGetter(this);
            }
        }
        return Value.UNDEFINED;
    }

    /**
     * @return an own field or the array length, Value.DEFAULT if there is none
     */
    private long getOwnField(String name) {
        int slot = getFieldSlot(name);
        if (slot >= 0)
            return fieldValues[slot];
        if (isArray && name.equals(Names.length))
            return Value.makeLongValue(length);
        return Value.DEFAULT;
    }

    /**
     * Writes a field (8.6.2.2): a ReadOnly field here or on the prototype chain refuses the
     * write, a setter on the chain takes it.
     *
     * @return false when the write was refused
     */
    public boolean putField(String name, long value) throws ThrownValue {
        long index = toIndex(name);
        if (index >= 0)
            return putIndex(index, value);
        if (isArray && name.equals(Names.length)) {
            long newLength = toArrayLength(Convert.toNumber(value));
            if (newLength < 0)
                throw ThrownValue.invalidArrayLength(Convert.toString(value));
            setArrayLength(newLength);
            return true;
        }
        int slot = getFieldSlot(name);
        if (slot >= 0) {
            AccessorPair pair = accessor(fieldValues[slot]);
            if (pair != null) {
                pair.callSetter(this, value);
                return true;
            }
            if ((fieldAttributes[slot] & 1) != 0)
                return false;
            fieldValues[slot] = value;
            return true;
        }
        if (notifyFieldChanged(name, value))
            return true;
        for (ESObject o = prototype; o != null; o = o.prototype) {
            int s = o.getFieldSlot(name);
            if (s >= 0) {
                AccessorPair pair = accessor(o.fieldValues[s]);
                if (pair != null) {
                    pair.callSetter(this, value);
                    return true;
                }
                if ((o.fieldAttributes[s] & 1) != 0)
                    return false;
                break;
            }
        }
        addField(name, 0, value);
        return true;
    }

    /**
     * Deletes an own field (11.4.1).
     *
     * @return false when the field is DontDelete
     */
    public boolean deleteField(String name) {
        long index = toIndex(name);
        if (index >= 0) {
            deleteOwnIndex(index);
            return true;
        }
        int slot = getFieldSlot(name);
        if (slot < 0)
            return !(isArray && name.equals(Names.length));
        if ((fieldAttributes[slot] & 4) != 0)
            return false;
        // The slot stays empty, so the slots of the other fields do not move.
        fieldSlots.remove(name);
        fieldNames[slot] = null;
        fieldValues[slot] = Value.UNDEFINED;
        return true;
    }

    // ---------------------------------------------------------------- elements keyed by a value

    /**
     * @return the array index a value stands for (a number equal to its ToUint32 below 2^32 - 1),
     * -1 if none
     */
    static long toIndex(long v) {
        if (Value.getType(v) == 0)
            return v >= 0 ? v : -1;
        if (Convert.isString(v))
            return toIndex(Value.getStringValue(v));
        if (Value.getType(v) != 9)
            return -1;
        double d = Value.getDoubleValue(v);
        return d >= 0 && d < MAX_LENGTH && d == Math.floor(d) ? (long) d : -1;
    }

    /**
     * @return the array index a property name stands for (the decimal text of an integer below
     * 2^32 - 1, without leading zeros), -1 if none
     */
    static long toIndex(String name) {
        int n = name.length();
        if (n == 0 || n > 10 || (name.charAt(0) == '0' && n > 1))
            return -1;
        long index = 0;
        for (int i = 0; i < n; i++) {
            char c = name.charAt(i);
            if (c < '0' || c > '9')
                return -1;
            index = index * 10 + (c - '0');
        }
        return index < MAX_LENGTH ? index : -1;
    }

    /**
     * @return the array length a value stands for (a number equal to its ToUint32), -1 if none
     */
    static long toArrayLength(long v) {
        long index = toIndex(v);
        if (index < 0 && Value.getType(v) == 9 && Value.getDoubleValue(v) == MAX_LENGTH)
            return MAX_LENGTH;
        return index;
    }

    public long getElement(long key) throws ThrownValue {
        long index = toIndex(key);
        return index >= 0 ? getIndex(index) : getField(Convert.toString(key));
    }

    public long getElementAllowExceptions(long key)
            throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException {
        long index = toIndex(key);
        return index >= 0 ? getIndex(index) : getFieldAllowExceptions(Convert.toString(key));
    }

    public boolean putElement(long key, long value) throws ThrownValue {
        long index = toIndex(key);
        return index >= 0 ? putIndex(index, value) : putField(Convert.toString(key), value);
    }

    public boolean deleteElement(long key) throws ThrownValue {
        long index = toIndex(key);
        return index >= 0 ? deleteIndex(index) : deleteField(Convert.toString(key));
    }

    public boolean hasOwnElement(long key) throws ThrownValue {
        long index = toIndex(key);
        if (index >= 0)
            return hasOwnIndex(index);
        String name = Convert.toString(key);
        return getOwnField(name) != Value.DEFAULT;
    }

    /**
     * @return the attributes of an own field or element (elements have none)
     */
    public int getElementAttributes(long key) throws ThrownValue {
        if (toIndex(key) >= 0)
            return 0;
        String name = Convert.toString(key);
        int slot = getFieldSlot(name);
        if (slot >= 0)
            return fieldAttributes[slot];
        return isArray && name.equals(Names.length) ? 6 : 0;
    }

    // ---------------------------------------------------------------- elements keyed by an index

    /**
     * @return the dense element storage (holes are Value.DEFAULT), null if none
     */
    long[] getValues() throws ThrownValue {
        return elements;
    }

    /**
     * @return a copy of the elements below the array length (holes are Value.DEFAULT), null if
     * there are none or they are too many to copy
     */
    long[] getValuesCopy() throws ThrownValue {
        long[] values = getValues();
        long n = isArray ? length : values == null ? 0 : values.length;
        if (n == 0 || n > DENSE_LIMIT)
            return null;
        long[] copy = new long[(int) n];
        for (int i = 0; i < copy.length; i++)
            copy[i] = ownIndex(i);
        return copy;
    }

    /**
     * @see #getValuesCopy()
     */
    public long[] getIndexedValues() throws ThrownValue {
        return getValuesCopy();
    }

    /** @return an own element, Value.DEFAULT if none */
    private long ownIndex(long index) {
        if (elements != null && index < elements.length)
            return elements[(int) index];
        if (sparseElements != null) {
            Long v = sparseElements.get(Long.valueOf(index));
            if (v != null)
                return v.longValue();
        }
        return Value.DEFAULT;
    }

    /**
     * Reads an element through the prototype chain.
     */
    public long getIndex(long index) throws ThrownValue {
        getValues();
        for (ESObject o = this; o != null; o = o.prototype) {
            long v = o.ownIndex(index);
            if (v == Value.DEFAULT)
                v = o.requestElementValue(index);
            if (v != Value.DEFAULT) {
                AccessorPair pair = accessor(v);
                return pair == null ? v : pair.callGetter(this);
            }
        }
        return Value.UNDEFINED;
    }

    public boolean putIndex(long index, long value) throws ThrownValue {
        getValues();
        if (ownIndex(index) == Value.DEFAULT && notifyElementChanged(index, value))
            return true;
        AccessorPair pair = accessor(ownIndex(index));
        if (pair != null) {
            pair.callSetter(this, value);
            return true;
        }
        return putIndexRaw(index, value);
    }

    private boolean putIndexRaw(long index, long value) {
        if (elements != null && index < elements.length) {
            elements[(int) index] = value;
        } else if (index < DENSE_LIMIT && (elements == null || index < elements.length * 2L + 16)) {
            reserveIndexes((int) index + 1);
            elements[(int) index] = value;
        } else {
            if (sparseElements == null)
                sparseElements = new HashMap<Long, Long>();
            sparseElements.put(Long.valueOf(index), Long.valueOf(value));
        }
        if (isArray && index >= length)
            length = index + 1;
        return true;
    }

    public boolean deleteIndex(long index) throws ThrownValue {
        getValues();
        deleteOwnIndex(index);
        return true;
    }

    private void deleteOwnIndex(long index) {
        if (elements != null && index < elements.length)
            elements[(int) index] = Value.DEFAULT;
        else if (sparseElements != null)
            sparseElements.remove(Long.valueOf(index));
    }

    /**
     * @return whether this object or its prototype chain holds the element
     */
    public boolean hasIndex(long index) throws ThrownValue {
        for (ESObject o = this; o != null; o = o.prototype)
            if (o.hasOwnIndex(index))
                return true;
        return false;
    }

    public boolean hasOwnIndex(long index) throws ThrownValue {
        getValues();
        return ownIndex(index) != Value.DEFAULT;
    }

    /**
     * Makes room for the elements below n.
     */
    public void reserveIndexes(int n) {
        if (elements == null || elements.length < n) {
            int size = elements == null ? Math.max(n, 8) : Math.max(n, elements.length * 2);
            long[] bigger = new long[size];
            int old = 0;
            if (elements != null)
                System.arraycopy(elements, 0, bigger, 0, old = elements.length);
            java.util.Arrays.fill(bigger, old, size, Value.DEFAULT);
            if (sparseElements != null) {
                for (int i = old; i < size; i++) {
                    Long v = sparseElements.remove(Long.valueOf(i));
                    if (v != null)
                        bigger[i] = v.longValue();
                }
            }
            elements = bigger;
        }
    }

    /**
     * @return the array length; 0 for an object that is no array
     */
    public long getArrayLength() {
        return length;
    }

    private void setArrayLength(long newLength) {
        if (newLength < length) {
            if (elements != null)
                for (long i = newLength; i < elements.length; i++)
                    elements[(int) i] = Value.DEFAULT;
            if (sparseElements != null)
                sparseElements.keySet().removeIf(k -> k.longValue() >= newLength);
        }
        length = newLength;
    }

    /**
     * Drops every element and sets the array length.
     */
    void clearArray(int newLength) {
        elements = null;
        sparseElements = null;
        length = newLength;
    }

    /**
     * Drops the contents.
     */
    public void clear() {
        clearArray(0);
        fieldSlots = null;
        fieldNames = null;
        fieldValues = null;
        fieldAttributes = null;
        fieldCount = 0;
    }

    // ---------------------------------------------------------------- enumeration

    /**
     * Adds the names of the enumerable elements and fields (indexes first, as strings) to names,
     * skipping names already there; with includePrototypeChain those of the prototypes follow.
     */
    public void enumerate(Vector names, boolean includePrototypeChain) {
        Vector<Object> hidden = new Vector<Object>();
        for (ESObject o = this; o != null; o = includePrototypeChain ? o.prototype : null) {
            if (o.elements != null)
                for (int i = 0; i < o.elements.length; i++)
                    if (o.elements[i] != Value.DEFAULT)
                        addName(names, hidden, Integer.toString(i));
            if (o.sparseElements != null) {
                Long[] keys = o.sparseElements.keySet().toArray(new Long[0]);
                java.util.Arrays.sort(keys);
                for (Long k : keys)
                    addName(names, hidden, k.toString());
            }
            for (int i = 0; i < o.fieldCount; i++) {
                if (o.fieldNames[i] == null)
                    continue;
                if ((o.fieldAttributes[i] & 2) != 0)
                    hidden.addElement(o.fieldNames[i]);
                else
                    addName(names, hidden, o.fieldNames[i]);
            }
        }
    }

    private static void addName(Vector names, Vector<Object> hidden, String name) {
        if (!names.contains(name) && !hidden.contains(name))
            names.addElement(name);
    }

    /**
     * @return the names a for-in loop visits
     */
    Object[] getPropertyNames() {
        Vector names = new Vector();
        enumerate(names, true);
        Object[] result = new Object[names.size()];
        names.copyInto(result);
        return result;
    }

    // ---------------------------------------------------------------- conversion

    /**
     * [[DefaultValue]] with no hint (8.6.2.6): the Number hint (ESDate overrides it).
     */
    public long defaultValue() throws ThrownValue {
        return defaultNumberValue();
    }

    public long defaultNumberValue() throws ThrownValue {
        return defaultValue(Names.valueOf, Names.toString);
    }

    public long defaultStringValue() throws ThrownValue {
        return defaultValue(Names.toString, Names.valueOf);
    }

    private long defaultValue(String first, String second) throws ThrownValue {
        long v = callConverter(first);
        if (v == Value.DEFAULT)
            v = callConverter(second);
        if (v == Value.DEFAULT)
            throw ThrownValue.typeError(net.rim.ecmascript.util.Resources.getString(J2SEConstants.runtimeNoDefaultValue));
        return v;
    }

    /**
     * @return the primitive result of calling the named method, Value.DEFAULT if there is no such
     * method or it gives an object
     */
    private long callConverter(String name) throws ThrownValue {
        ESFunction f = Value.checkIfFunctionValue(getField(name));
        if (f == null)
            return Value.DEFAULT;
        long v = GlobalObject.getInstance().callFunction(f, this, Names.NoParms);
        return Value.getType(v) == 6 ? Value.DEFAULT : v;
    }
}
