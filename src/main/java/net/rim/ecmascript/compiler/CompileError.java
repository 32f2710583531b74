package net.rim.ecmascript.compiler;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Script text that does not compile. The message is a Resources text with %1 and %2 filled in.
 */
public class CompileError extends Exception {

    /**
     * The line of the error, 0 until it is known.
     */
    private int line;

    public CompileError(String message) {
        super(message);
    }

    public CompileError(String template, String arg1) {
        this(template, arg1, null);
    }

    public CompileError(String template, String arg1, String arg2) {
        super(Misc.replace(template, arg1, arg2));
    }

    /**
     * Sets the line unless one is set: the tokenizer gives the line of the text it rejects, and
     * the compiler gives the errors of the parser the line of the current token.
     */
    void setLineNumber(int line) {
        if (this.line == 0) {
            this.line = line;
        }
    }

    /**
     * The text the engine reports to the host: the line and the message.
     */
    public String toString() {
        return Misc.replace(Resources.getString(J2SEConstants.compilerOnLineString), String.valueOf(line), getMessage());
    }
}
