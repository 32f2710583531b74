package net.rim.ecmascript.runtime;

/**
 * Represents the runtime JavaScript {@code Error} (and its subclasses) value.
 */
public class ESError extends ESObject {

    protected String _type;
    protected String _message;

    /**
     * Creates a new instance of {@link ESError} of type {@code Error} with specified {@code message}.
     * 
     * @param message the error message.
     */
    public ESError(String message) {
        this(Names.Error, message);
    }
    
    /**
     * Creates a new instance of {@link ESError} with specified {@code type} and {@code message}.
     * 
     * @param type the error subclass name.
     * @param message the error message.
     */
    ESError(String type, String message) {
        // Every error built through this constructor gets errorPrototype; subtypes that need their
        // own prototype pass it to the three-argument form.
        this(type, message, GlobalObject.getInstance().errorPrototype);
    }
    
    private void setMessage(String message) {
        _message = message;
        if (null != message) {
            // A null message adds no message field, though _message still records null.
            addField(Names.message, 2, Value.makeStringValue(message));
        }
    }
    
    /**
     * Creates a new instance of {@link ESError} with specified {@code type}, {@code message} and {@code prototype}.
     * 
     * @param type the error subclass name.
     * @param message the error message.
     * @param prototype the prototype.
     */
    ESError(String type, String message, ESObject prototype) {
        // The class name is always Error; the subtype is kept only in _type.
        super(Names.Error, prototype);
        _type = type;
        setMessage(message);
    }

    /**
     * Creates a new instance of {@link ESError} with specified {@code type}, {@code message} and {@code prototype},
     * using the superclass constructor that takes an extra flag.
     * 
     * @param type the error subclass name.
     * @param message the error message.
     * @param prototype the prototype.
     * @param dummy a dummy parameter to distinguish from the 3-parameter constructor.
     */
    ESError(String type, String message, ESObject prototype, boolean dummy) {
        // Same as the three-argument form, but reaches the superclass constructor that takes the
        // extra true flag.
        super(Names.Error, prototype, true);
        _type = type;
        setMessage(message);
    }
}
