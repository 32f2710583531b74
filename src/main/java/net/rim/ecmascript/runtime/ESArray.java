package net.rim.ecmascript.runtime;

/** Represents the runtime JavaScript {@code Array} value. */
public class ESArray extends ESObject {

    /**
     * Creates a new instance of {@link ESArray} with specified {@code length}.
     *
     * @param length the {@code length} property value
     */
    public ESArray(long length) {
        // Uses the singleton global object; package code that already holds a global calls the
        // two-argument constructor instead.
        this(length, GlobalObject.getInstance());
    }

    /**
     * Creates a new, empty instance of {@link ESArray}.
     */
    public ESArray() {
        this(0);
    }

    /**
     * Creates a new instance of {@link ESArray} with specified {@code length}.
     *
     * @param length the {@code length} property value
     * @param global the global object instance
     */
    ESArray(long length, GlobalObject global) {
        super(Names.Array, global.arrayPrototype, length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        super.clearArray(0);
    }

    /**
     * Appends a value to this array.
     *
     * @param value the value to add
     * @return the result of storing the value at the current array length
     * @throws ThrownValue if an ECMAScript error occurred
     */
    public boolean append(long value) throws ThrownValue {
        // The new value goes at index getArrayLength(), one past the last element; with a length
        // of 3 it lands at index 3.
        return putIndex(getArrayLength(), value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long defaultNumberValue() throws ThrownValue {
        // Number conversion yields the length only when version is exactly 120; any other version
        // uses the inherited conversion.
        boolean isVersion120 = GlobalObject.getInstance().version == 120;
        if (isVersion120) {
            // Version 120 converts an array to its length.
            return Value.makeLongValue(getArrayLength());
        }

        return super.defaultNumberValue();
    }
}
