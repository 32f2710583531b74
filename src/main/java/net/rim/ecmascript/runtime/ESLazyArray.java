package net.rim.ecmascript.runtime;

/**
 * Subclass of {@link ESArray} which supports populating the values lazily, on first access.
 */
public abstract class ESLazyArray extends ESArray {

    /**
     * Creates a new instance of {@link ESLazyArray}.
     *
     * @param length the {@code length} property value
     * @param global the global object instance
     */
    ESLazyArray(long length, GlobalObject global) {
        super(length, global);
        // ensurePopulated resets this with setRedirectedType(0) before it populates.
        setRedirectedType(1);
    }

    /**
     * Fills in all the values of this array. Called once, before the first access to its contents.
     *
     * @throws ThrownValue if an ECMAScript error occurred
     */
    abstract public void populate() throws ThrownValue;

    /**
     * {@inheritDoc}
     */
    @Override
    final long[] getValues() throws ThrownValue {
        // Every read, write and delete path calls ensurePopulated first; these overrides are final
        // so subclasses cannot bypass it, and any new override that touches contents must do the
        // same.
        ensurePopulated();
        return super.getValues();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final long[] getValuesCopy() throws ThrownValue {
        ensurePopulated();
        return super.getValuesCopy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getField(String name) throws ThrownValue {
        ensurePopulated();
        return super.getField(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getElement(long i) throws ThrownValue {
        ensurePopulated();
        return super.getElement(i);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFieldAllowExceptions(String name) throws ThrownValue, FunctionThrowException,
            FunctionCallException, FunctionReturnException {
        ensurePopulated();
        return super.getFieldAllowExceptions(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getElementAllowExceptions(long i) throws ThrownValue, FunctionThrowException, FunctionCallException,
            FunctionReturnException {
        ensurePopulated();
        return super.getElementAllowExceptions(i);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean putField(String name, long value) throws ThrownValue {
        ensurePopulated();
        return super.putField(name, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean putElement(long i, long value) throws ThrownValue {
        ensurePopulated();
        return super.putElement(i, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean putIndex(long i, long value) throws ThrownValue {
        ensurePopulated();
        return super.putIndex(i, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteField(String name) {
        try {
            ensurePopulated();
        } catch (ThrownValue e) {
            // deleteField declares no exceptions, so a failure to populate is ignored here.
        }
        // Runs even when populate failed, so the delete may act on a partly filled array.
        return super.deleteField(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void enumerate(java.util.Vector names, boolean includePrototypeChain) {
        try {
            ensurePopulated();
        } catch (ThrownValue e) {
            // enumerate declares no exceptions, so a failure to populate is ignored here.
        }
        super.enumerate(names, includePrototypeChain);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteElement(long i) throws ThrownValue {
        ensurePopulated();
        return super.deleteElement(i);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteIndex(long i) throws ThrownValue {
        ensurePopulated();
        return super.deleteIndex(i);
    }

    // Clears the pending state first, then fills in the values.
    private void ensurePopulated() throws ThrownValue {
        if (pendingPopulate != 0) {
            // Clearing before populate means the put methods that populate may call do not
            // re-enter populate. If populate throws, the array stays partly filled and is not
            // populated again.
            setRedirectedType(0);
            populate();
        }
    }
}
