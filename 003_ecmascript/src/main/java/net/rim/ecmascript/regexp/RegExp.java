package net.rim.ecmascript.regexp;

import java.io.PrintStream;

import net.rim.regex.Pattern;

/**
 * A compiled regular expression together with its source and its
 * ignore-case and multi-line flags.
 */
public class RegExp {

    public static class SyntaxError extends Exception {
        SyntaxError(String s) {
            super(s);
        }
    }

    public RegExp(String source, boolean ignoreCase, boolean multiLine) throws SyntaxError {
        this.ignoreCase = ignoreCase;
        this.multiLine = multiLine;
        this.source = source;
        try {
            this.pattern = Pattern.compile(source, ignoreCase, multiLine);
        } catch (IllegalArgumentException e) {
            throw new SyntaxError(e.getMessage());
        }
        // Two offset slots, start and end, are kept for each capturing group plus group 0, which
        // is the whole match. A pattern with 2 groups gives (2 + 1) << 1 = 6 slots.
        this.slotCount = (this.pattern.getNumGroups() + 1) << 1;
    }

    public RegExp(RegExp regexp) {
        this.ignoreCase = regexp.ignoreCase;
        this.multiLine = regexp.multiLine;
        this.source = regexp.source;
        // The compiled pattern is shared with the source object, not recompiled. A later
        // setMultiLine on either object replaces only that object's field.
        this.pattern = regexp.pattern;
        this.slotCount = regexp.slotCount;
    }

    /**
     * Recompiles the pattern when the multi-line flag changes.
     */
    public synchronized boolean setMultiLine(boolean multiLine) {
        // Returns the previous multi-line setting. When the flag is unchanged, the pattern is not
        // recompiled.
        boolean oldMultiLine = this.multiLine;

        if (oldMultiLine == multiLine) {
            return oldMultiLine;
        }

        this.multiLine = multiLine;

        try {
            this.pattern = Pattern.compile(this.source, this.ignoreCase, this.multiLine);
        } catch (IllegalArgumentException e) {
        }

        // Recomputed from the pattern now held, because match sizes its offset array from
        // slotCount and rejects reused results of any other size.
        this.slotCount = (this.pattern.getNumGroups() + 1) << 1;

        // This is only reached when the flag changed, so !multiLine is the old value.
        return !multiLine;
    }

    public RegExp(String source, boolean ignoreCase) throws SyntaxError {
        this(source, ignoreCase, false);
    }

    public RegExp(String source) throws SyntaxError {
        this(source, false);
    }

    /**
     * Compares the raw source text and both flags. This is an overload, not an override of
     * Object.equals.
     */
    public synchronized boolean equals(String source, boolean ignoreCase, boolean multiLine) {
        if ((ignoreCase == this.ignoreCase) && (multiLine == this.multiLine) && this.source.equals(source)) {
            return true;
        }
        return false;
    }

    public static class MatchResult {
        private String input;
        private int[] offsets;
        private boolean interned;

        public MatchResult(String input, int[] offsets) {
            this.input = input;
            this.offsets = offsets;
            this.interned = false;
        }

        public void setIntern(boolean intern) {
            this.interned = intern;
        }

        public String getInput() {
            return this.input;
        }

        /**
         * Group n uses offset slots 2n and 2n + 1. Returns null for a negative offset, reversed
         * offsets or offsets past the input, and returns "" for an empty capture.
         */
        public String getCapture(int groupIndex) {
            String s;
            int startIndex = groupIndex << 1;
            int endIndex = startIndex + 1;
            int start = this.offsets[startIndex];
            int end = this.offsets[endIndex];

            if (start < 0
                || end < 0
                || start > end
                || start > this.input.length()
                || end > this.input.length()) {

                return null;
            } else if (start == end) {
                return "";
            } else {
                if (start >= 0 && start < this.input.length() && end >= 0 && end <= this.input.length()) {
                    s = this.input.substring(start, end);
                    if (this.interned) {
                        return s.intern();
                    }
                } else {
                    s = "";
                }
                return s;
            }
        }

        /**
         * The count includes group 0, so it is one more than the number of groups in the pattern.
         */
        public int getNumCaptures() {
            return this.offsets.length >> 1;
        }

        public int getStartIndex() {
            return this.offsets[0];
        }

        public int getEndIndex() {
            return this.offsets[1];
        }

        public int getGroupStart(int groupIndex) {
            return this.offsets[groupIndex << 1];
        }

        public int getGroupEnd(int groupIndex) {
            return this.offsets[(groupIndex << 1) + 1];
        }

        public void dump(PrintStream printStream) {
            printStream.print("(" + getStartIndex() + "," + getEndIndex() + ") [");
            int numCaptures = getNumCaptures();
            // Prints captures 0 through numCaptures - 1, separated by commas. Capture 0 is always
            // printed before the count is checked.
            for (int i = 0; ; ++i) {
                printStream.print("\"" + getCapture(i) + "\"");
                if (i + 1 == numCaptures) {
                    break;
                }
                printStream.print(",");
            }
            printStream.println("]");
        }

    }

    /**
     * Matches against input starting from startIndex; the match may begin at
     * any later position.
     */
    public MatchResult match(String input, int startIndex) {
        return match(input, startIndex, true, null);
    }

    public MatchResult matchNoAdvance(String input, int startIndex) {
        return match(input, startIndex, false, null);
    }

    public MatchResult match(String input, int startIndex, boolean advance) {
        return match(input, startIndex, advance, null);
    }

    /**
     * With advance false, a match is kept only if it begins exactly at startIndex. Returns null
     * when nothing matches or when no pattern is held.
     */
    public MatchResult match(String input, int startIndex, boolean advance, MatchResult matchResult) {

        if (this.pattern != null) {
            // Reuse the passed result only if its offset array has the right size
            if (matchResult == null
                || matchResult.offsets == null
                || matchResult.offsets.length != this.slotCount) {
                matchResult = new MatchResult(input, new int[this.slotCount]);
            }
            this.pattern.execute(input, startIndex, matchResult.offsets);
            // A failed match is marked by -1 in slot 0.
            if (matchResult.offsets[0] == -1) {
                return null;
            } else {
                // When advance is false, a match found later than startIndex is discarded and null
                // is returned.
                if (advance || (matchResult.offsets[0] == startIndex)) {
                    return matchResult;
                }
            }
        }
        return null;
    }

    private boolean ignoreCase;
    private String source;
    private boolean multiLine;
    private int slotCount;
    private Pattern pattern;

}
