package net.rim.ecmascript.runtime;

/**
 * Represents the runtime JavaScript {@code Boolean} value.
 */
public class ESBoolean extends ESObject {
    
    /**
     * Only the constructors assign this field, so the value never changes after construction.
     */
    private boolean value;
    
    /**
     * Creates a new instance of {@link ESBoolean} holding {@code false}.
     * 
     * @param global the global object instance.
     * @param dummy unused; only distinguishes this constructor.
     * @param dummy2 unused; only distinguishes this constructor.
     */
    ESBoolean(GlobalObject global, boolean dummy, boolean dummy2) {
        // Uses the three-argument superclass constructor with true, unlike the public constructor;
        // the value always starts false.
        super(Names.Boolean, global.booleanPrototype, true);
        value = false;
    }

    /**
     * Creates a new instance of {@link ESBoolean} with specified {@code value}.
     * 
     * @param global the global object instance.
     * @param value the boolean value
     */
    public ESBoolean(GlobalObject global, boolean value) {
        super(Names.Boolean, global.booleanPrototype);
        this.value = value;
    }

    /**
     * Gets the value of this {@link ESBoolean} instance.
     * 
     * @return <code>true</code> or <code>false</code>
     */
    public boolean getValue() {
        return value;
    }
}
