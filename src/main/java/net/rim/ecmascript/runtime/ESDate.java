package net.rim.ecmascript.runtime;

/**
 * Represents the runtime JavaScript {@code Date} value.
 */
public class ESDate extends ESObject {

    private double timeValue;

    /**
     * One cache per mode, shared by all instances; each is locked while in use.
     */
    private static DateFields localCalendar = new DateFields();
    private static DateFields utcCalendar = new DateFields();

    /**
     * Creates a new instance of {@link ESDate} with specified {@code value}.
     * 
     * @param global the global object instance.
     * @param value the date value
     */
    public ESDate(GlobalObject global, double value) {
        super(Names.Date, global.datePrototype, true);
        timeValue = value;
    }

    public ESDate(GlobalObject global, double value, byte dummyParameterJustToUniquelySpecifyConstructor) {
        super(Names.Date, global.datePrototype);
        timeValue = value;
    }

    /**
     * Gets the value of this {@link ESDate} instance.
     * 
     * @return the time value of this {@link ESDate} instance
     */
    public double getValue() {
        return timeValue;
    }

    /**
     * Sets the value of this {@link ESDate} instance.
     * 
     * @param value the new time value of this {@link ESDate} instance
     */
    public void setValue(double value) {
        timeValue = value;
    }

    /**
     * Gets the default value of this {@link ESDate} instance.
     * 
     * @return the default string value of this {@link ESDate} instance
     * @throws ThrownValue if an ECMAScript error occurred
     */
    public long defaultValue() throws ThrownValue {
        // Default conversion of a Date yields its string value, not its number.
        return defaultStringValue();
    }

    /**
     * Gets the date fields corresponding to this {@link ESDate} instance, either local or UTC.
     * 
     * @param fields the DateFields object to fill in
     * @param isUTC whether to use UTC fields
     * @return <code>true</code> if the fields were filled in, and <code>false</code> if the time value is NaN
     */
    public boolean getComputedDate(DateFields fields, boolean isUTC) {
        // A NaN time returns false and leaves fields untouched.
        if (Double.isNaN(timeValue)) {
            return false;
        }
        DateFields calendar = isUTC ? utcCalendar : localCalendar;
        synchronized (calendar) {
            // Skips the recomputation when the cache already holds this time value, so repeated
            // reads of one date cost only a copy.
            if (calendar.time != timeValue) {
                calendar.setTime(timeValue, isUTC);
            }
            // Copying inside the lock keeps another thread from refilling the cache between
            // setTime and the copy.
            calendar.copyTo(fields);
        }
        return true;
    }


    /**
     * Sets the date fields of this {@link ESDate} instance, either local or UTC.
     * 
     * @param fields the DateFields object to update from
     * @param isUTC whether to use UTC fields
     */
    public void setValue(DateFields fields, boolean isUTC) {
        timeValue = fields.computeTime(isUTC);
    }
}
