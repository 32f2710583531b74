package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * A script value on its way up the stack: what a script throws, and the errors the runtime raises.
 */
public class ThrownValue extends Exception {

    private final long value;

    /** Where the value was thrown, and that with the call it left last; null while no line is known. */
    private String running, trace;

    public ThrownValue(long value) {
        this.value = value;
    }

    /**
     * @return the value thrown
     */
    public long getValue() {
        return value;
    }

    /**
     * Records the line of the code the value leaves: the first one is where it was thrown
     * (resource runtimeExecutingAt), a later one the call it left last (resource runtimeCalledFrom).
     */
    void addLine(int line) {
        if (line < 0)
            return;
        if (running == null)
            trace = running = Misc.replace(Resources.getString(J2SEConstants.runtimeExecutingAt), String.valueOf(line), getValueText());
        else
            trace = Misc.replace(Resources.getString(J2SEConstants.runtimeCalledFrom), String.valueOf(line), running);
    }

    @Override
    public String getMessage() {
        return trace == null ? getValueText() : trace;
    }

    private String getValueText() {
        try {
            return Convert.toString(value);
        } catch (ThrownValue e) {
            return Resources.getString(J2SEConstants.runtimeNestedException);
        }
    }

    /**
     * @return the error object as a thrown value
     */
    static ThrownValue wrap(ESError error) {
        return new ThrownValue(Value.makeObjectValue(error));
    }

    /**
     * An Error with a plain message.
     */
    public static ThrownValue error(String message) {
        return wrap(new ESError(message));
    }

    public static ThrownValue typeError(String message) {
        return wrap(new ESTypeError(message));
    }

    /**
     * A TypeError whose text is tmpl with %1 filled in; the range text (resource runtimeBadParm) gives a
     * RangeError.
     */
    public static ThrownValue makeError(String tmpl, String a1) {
        return makeError(tmpl, a1, null);
    }

    /**
     * A TypeError whose text is tmpl with %1 and %2 filled in; the range text (resource runtimeBadParm) gives
     * a RangeError.
     */
    public static ThrownValue makeError(String tmpl, String a1, String a2) {
        String message = Misc.replace(tmpl, a1, a2);
        if (tmpl == Resources.getString(J2SEConstants.runtimeBadParm))
            return wrap(new ESRangeError(message));
        return typeError(message);
    }

    /**
     * A RangeError for a value that is no valid array length.
     */
    public static ThrownValue invalidArrayLength(String length) {
        return wrap(new ESRangeError(Misc.replace(Resources.getString(J2SEConstants.runtimeInappropriateArrayLength), length, null)));
    }
}
