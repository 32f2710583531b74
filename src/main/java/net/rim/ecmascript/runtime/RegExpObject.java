package net.rim.ecmascript.runtime;

import net.rim.ecmascript.regexp.RegExp;
import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * The ECMAScript %RegExp% object.
 */
class RegExpObject extends HostFunction
{
    /**
     * RegExp(pattern, flags), which a regexp literal calls: the flags hold g, i and m.
     */
    static final class RegExpConstructor extends Constructor
    {
        RegExpConstructor(GlobalObject object)
        {
            super(Names.RegExp, object.regExpPrototype, object);
        }

        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            long value;
            String pattern = "", flags = "";

            if (Value.getType(value = getParm(0)) != 2)
                pattern = Convert.toString(value);
            if (Value.getType(value = getParm(1)) != 2)
                flags = Convert.toString(value);

            return Value.makeObjectValue(new RegExpObject(pattern, flags.indexOf('g') >= 0,
                    flags.indexOf('i') >= 0, flags.indexOf('m') >= 0, object));
        }
    }


    /**
     * The exec function, object.regExpExec: matches parm 0 from lastIndex for a global regexp,
     * from the start otherwise, and gives the RegExpMatchArray of the match or null. A global
     * regexp's lastIndex moves to the end of the match, or back to 0 when none.
     */
    static final class ExecFunction extends HostFunction
    {
        ExecFunction(GlobalObject object)
        {
            super(Names.RegExp, Names.exec, 1, object);
        }

        @Override
        public final long run(GlobalObject object)
            throws ThrownValue
        {
            RegExpObject regExp;
            try {
                regExp = (RegExpObject )getThis();
            }
            catch (ClassCastException e) {
                throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), Names.exec);
            }

            String input = Convert.toString(getParm(0));
            boolean global = regExp.getGlobal();
            int start = global ? Convert.toInteger(regExp.getLastIndex()) : 0;

            RegExp.MatchResult match = null;
            if (start >= 0 && start <= input.length())
                match = regExp.execute(object, input, start, true, null);

            if (global)
                regExp.setLastIndex(match == null ? Value.ZERO
                                    : Value.makeIntegerValue(match.getEndIndex()));

            return match == null ? Value.NULL
                    : Value.makeObjectValue(new RegExpMatchArray(object, match));
        }
    }


    /**
     * The compiled version of the pattern stored in this.
     */
    private RegExp  compiledRegExp;

    /**
     * Mirrors of the source, global, ignoreCase and multiline fields. initialize sets both the
     * fields and these members, and the getters below read only these members.
     */
    private boolean  global;
    private boolean  ignoreCase;
    private boolean  multiline;


    /**
     * The string representation of the pattern used to create this.
     */
    private String  pattern;

    /**
     * The slot index of the lastIndex field.
     */
    private int lastIndexSlot;



    /**
     * Creates a new RegExp object that represents the empty string.
     *
     * @throws ThrownValue If the creation of the %RegExp% fails due to
     *      a syntactically incorrect pattern.
     */
    public RegExpObject(GlobalObject object)
        throws ThrownValue
    {
        // An empty pattern with all three flags cleared.
        this("", object);
    }

    /**
     * Creates a new RegExp object from a string representation of the RegExp.
     *
     * @param pattern The String from which to build the RegExp.
     * @param object
     * @throws ThrownValue If the creation of the %RegExp% fails due to
     *      a syntactically incorrect pattern.
     */
    public RegExpObject(String pattern, GlobalObject object)
        throws ThrownValue
    {
        this(pattern, false, false, false, object);
    }

    /**
     * Creates a new RegExp object.
     *
     * @param pattern The string representation of the pattern from which
     *      to create a RegExp.
     * @param global If true then the "g" (global) flag is set.
     * @param ignoreCase If true, then the "i" (ignore case) flag is set.
     * @param multiline If true, then the "m" (multiline) flag is set.
     * @param object
     * @throws ThrownValue If the creation of the %RegExp% fails due to
     *      a syntactically incorrect pattern.
     */
    public RegExpObject(String pattern, boolean global,
                        boolean ignoreCase, boolean multiline,
                        GlobalObject object)
        throws ThrownValue
    {
        super(Names.RegExp, Names.exec, 1, object);
        // Field storage is set up before initialize defines fields on this object.
        initFields();
        setObjectClass(Names.RegExp);
        // Make our prototype be the regexp prototype.
        setPrototype(object.regExpPrototype);

        /**
         * Now actually initialize the state of the object.
         **/
        initialize(pattern, global, ignoreCase, multiline, object);
    }

    /**
     * Reinitializes the state of the RegExp with the specified arguments.
     *
     * @param pattern The string form of the pattern from which to create a
     *      RegExp
     * @param global If true, then the "g" (global) flag is set.
     * @param ignoreCase If true, the "i" (ignore case) flag is set.
     * @param multiline If true, the "m" (multiline) flag is set.
     * @throws ThrownValue If the internal state is not able to be
     *      set to the proper pattern.  This implies a syntax error
     *      was encountered.
     */
    public final void initialize(String pattern, boolean global,
                                 boolean ignoreCase, boolean multiline,
                                 GlobalObject object)
        throws ThrownValue
    {
        // The four flag fields use attribute 7. lastIndex uses 6, which differs only in the lowest
        // bit.
        addField(Names.source, 7, Value.makeStringValue(pattern));
        addField(Names.global, 7, Value.makeBooleanValue(global));
        addField(Names.ignoreCase, 7, Value.makeBooleanValue(ignoreCase));
        addField(Names.multiline, 7, Value.makeBooleanValue(multiline));

        // This is the last location of the regExp.
        addField(Names.lastIndex, 6, Value.ZERO);

        // The slot is read after lastIndex is defined. setLastIndex and getLastIndex index the
        // field array directly with it, so they are valid only after initialize.
        lastIndexSlot = getFieldSlot(Names.lastIndex);

        // Set attributes
        this.global = global;
        this.ignoreCase = ignoreCase;
        this.multiline = multiline;
        this.pattern = pattern;

        // If we already have a regExp, and the pattern hasn't changed,
        // make a copy of the old compiled regExp.  Otherwise construct the
        // new one and cache it
        compiledRegExp = null;

        // object.lastRegExp holds one compiled pattern per GlobalObject. It is reused only when
        // pattern, ignoreCase and multiline all match. The global flag plays no part in the
        // compiled form.
        RegExp last = object.lastRegExp;
        if (last != null) {
            // synchronize just for the 'equals' check
            synchronized (last) {
                if (last.equals(pattern, ignoreCase, multiline)) {
                    // The new regexp is the same as the old
                    // make a fresh copy of the old one and use it
                    compiledRegExp = new RegExp(last);
                }
            }
        }

        if (compiledRegExp == null) {
            // first time in or the old one wasn't useable

            try {
                // If compilation throws, compiledRegExp stays null and lastRegExp keeps its old
                // value. The fields and flag members already hold the new pattern at that point.
                compiledRegExp = new RegExp(pattern, ignoreCase, multiline);

                // not synchronized
                object.lastRegExp = compiledRegExp;

            } catch (RegExp.SyntaxError e) {
                // we just got a new regular expression that doesn't compile
                throw ThrownValue.error(e.getMessage());
            }
        }
    }

    /**
     * A RegExp has no 'length' field; it reads as undefined.
     */
    @Override
    public long requestFieldValue(String fieldName)
        throws ThrownValue, FunctionThrowException, FunctionCallException, FunctionReturnException
    {
        // The comparison is by reference, so it matches only the Names.length instance. An equal
        // string built elsewhere falls through to the superclass.
        if (fieldName == Names.length) {
            return Value.UNDEFINED;
        }
        return super.requestFieldValue(fieldName);
    }

    /**
     * Sets the lastIndex property to the specified value.
     *
     * @param index The new index for lastIndex.
     */
    final void setLastIndex(long index)
            throws ThrownValue
    {
        // The write goes straight into the slot, bypassing field attributes and lookup.
        getFieldValues()[lastIndexSlot] = index;
    }

    /**
     * Gets the current lastIndex.
     *
     * @return The index of the lastIndex.
     */
    final long getLastIndex()
            throws ThrownValue
    {
        return getFieldValues()[lastIndexSlot];
    }


    /**
     * Calls the RegExp exec function with the parameters of this call.
     *
     * @param object
     * @return The result of the exec function
     */
    @Override
    public long run(GlobalObject object)
        throws ThrownValue
    {
        // Calling a RegExp object runs regExpExec with this object as 'this' and the same
        // parameters.
        return object.callFunction( object.regExpExec, this, parmArray, parmOffset, parmCount);
    }


    final String getPattern() throws ThrownValue {
        return pattern;
    }
    final boolean getGlobal() throws ThrownValue {
        return global;
    }
    final boolean getIgnoreCase() throws ThrownValue {
        return ignoreCase;
    }
    final boolean getMultiline() throws ThrownValue {
        return multiline;
    }

    /**
     * When object.forceMultiline is set, multiline is turned on for this one match and then set
     * back to the returned prior state.
     */
    public final RegExp.MatchResult execute(GlobalObject object, String source,
                                            int startIndex, boolean global,
                                            RegExp.MatchResult result) {
        boolean  priorMultiline = false;

        // force multiline matching while the global flag is set
        if (object.forceMultiline)
            priorMultiline = compiledRegExp.setMultiLine(true);

        RegExp.MatchResult match =
                compiledRegExp.match(source, startIndex, global, result);

        if (object.forceMultiline)
            // reset our prior state
            compiledRegExp.setMultiLine(priorMultiline);

        // A failed match leaves object.lastMatch holding the previous successful match.
        if (match != null)
            object.lastMatch = match;

        return match;
    }
}
