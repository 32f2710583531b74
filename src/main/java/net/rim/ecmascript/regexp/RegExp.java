package net.rim.ecmascript.regexp;

import java.io.PrintStream;

import net.rim.regex.Pattern;

/**
 * Public API for regular expression parsing.
 * This is a thin wrapper around {@link net.rim.regex.Pattern} providing additional functions used by JavaScript
 * such as "advance" as well as interned substrings.
 */
public class RegExp {

    /**
     * Thrown when compilation of a regular expression encounters a syntax error.
     */
    public static class SyntaxError extends Exception {
        SyntaxError(String message) {
            super(message);
        }
    }

    private boolean ignoreCase;
    private boolean multiline;
    private String source;
    private Pattern pattern;
    /**
     * Two ints per group plus two for the whole match, e.g. 3 groups gives (3+1)<<1 = 8 ints, with
     * slots 0 and 1 holding the overall match.
     */
    private int matchArraySize;

    /**
     * Compiles a RegExp.
     * @param p The regular expression pattern.
     * @param ic True to set case-insensitive compilation.
     * @param ml True to set multiline compilation.
     * @exception SyntaxError Thrown when the pattern is malformed.
     */
    public RegExp(String p, boolean ic, boolean ml) throws SyntaxError {
        ignoreCase = ic;
        multiline = ml;
        source = p;

        try {
            pattern = Pattern.compile(p, ic, ml);
        } catch (IllegalArgumentException e) {
            // Wraps the unchecked compile failure in the checked SyntaxError and keeps its
            // message.
            throw new SyntaxError(e.getMessage());
        }

        // We need this much space to store the offsets of the match
        // and all the captured groups.
        matchArraySize = (pattern.getNumGroups() + 1) << 1;
    }

    /**
     * Creates a copy.
     * @param r The thing to copy.
     */
    public RegExp(RegExp r) {
        ignoreCase = r.ignoreCase;
        multiline = r.multiline;
        source = r.source;
        // The compiled Pattern is shared, not recompiled. A later setMultiLine on either copy
        // assigns a new pattern to that copy only.
        pattern = r.pattern;
        matchArraySize = r.matchArraySize;
    }

    /**
     * Compiles a RegExp.
     * @param p The regular expression pattern.
     * @param ic True to set case-insensitive compilation.
     * @exception SyntaxError Thrown when the pattern is malformed.
     */
    public RegExp(String p, boolean ic) throws SyntaxError {
        this(p, ic, false);
    }

    /**
     * Compiles a RegExp with the default settings.
     * @param p The regular expression pattern.
     * @exception SyntaxError Thrown when the pattern is malformed.
     */
    public RegExp(String p) throws SyntaxError {
        this(p, false);
    }

    /**
     * Checks to see if the configuration of this RegExp matches the params given.
     */
    public synchronized boolean equals(String p, boolean ic, boolean ml) {
        /*
         * To be equal, these must be:
         * the source must match
         * ignore case setting must match
         * multiline setting must match
         */
        if (ic != ignoreCase)
            return false;

        // The flags are compared before the source. String.equals gives false for a null p.
        if (ml != multiline)
            return false;

        if (!source.equals(p))
            return false;

        return true;
    }

    /**
     * Sets the multiline setting.
     */
    public synchronized boolean setMultiLine(boolean ml) { 
            
        // If nothing changed just return with no change
        if(ml == multiline)
          return ml;          
        
        // Set the current multiline toggle
        multiline = ml;

        // Recompile our pattern
        try {
            // Recompiles with the stored source and ignoreCase, so only the multiline flag differs
            // from the previous pattern.
            pattern = Pattern.compile(source, ignoreCase, multiline);
        } catch (IllegalArgumentException e) {
            // ignored; the source already compiled in the constructor
        }

        // Need to adjust the offsets array given that we're changing the
        // number of capture groups we're storing. 
        matchArraySize = (pattern.getNumGroups() + 1) << 1;
        
        // If multiLining toggled on then return false
        // If multiLining toggled off then return true
        return multiline ? false : true; 
    }

    /**
     * Returned by a successful match.
     */
    public static class MatchResult {
        // Array of integers of where the offset of each of the captured
        // groups starts and ends.
        private int[] offsets;

        // The full input string is saved so we can extract
        // substrings.
        private String input;

        // True if we're using the intern() function to optimize
        // substring lookups with an intern pool.
        private boolean interned;

        /**
         * Creates a MatchResult.
         *
         * @param input The input string.
         * @param offsets The array ofo offsets for captured groups.
         */
        public MatchResult(String input, int[] offsets) {
            this.input = input;
            this.offsets = offsets;
            this.interned = false;
        }

        /**
         * Use the intern() function to optimize string extraction.
         * @param i Set to true to use interned strings.
         */
        public void setIntern(boolean i) {
            interned = i;
        }

        /**
         * Get the input to the regex used for matching.
         *
         * @return The input String.
         */
        public String getInput() {
            return input;
        }

        /**
         * Retrieve the capture group value for the input.
         *
         * @param group The capture group number to retrieve.
         *
         * @return The string ranged for the group number specified
         */
        public String getCapture(int group) {
            // Each group owns two adjacent slots, start then end, so group 2 reads offsets[4] and
            // offsets[5]. A group number past the array end throws ArrayIndexOutOfBoundsException.
            int offsetIndex = group << 1;
            int start = offsets[offsetIndex];
            int end = offsets[offsetIndex+1];
            int len = input.length();                     

            // Check for negative indexes (unmatched) as well as swapped max and min indexes or unmatched capture group
            if (start < 0 || end < 0 || start > end || start > len || end > len) {
                // Null separates a group that took no part in the match from one that matched
                // empty text.
                return null;
            }

            // By this point start <= end <= length holds, so this fires when the two offsets are
            // equal and gives an empty string rather than null.
            if (start == end || start < 0 || start >= len || end < 0 || end > len) {
                return "";
            }

            if (interned) {
                // intern() returns the pooled instance, so equal captures from different matches
                // are the same String object.
                return input.substring(start, end).intern();
            }

            return input.substring(start, end);
        }

        /**
         * Retrieve the number of captures.
         *
         * @return The number of groups captured.
         */
        public int getNumCaptures() {
            // Counts group 0 as well, so an 8-slot array reports 4.
            return (offsets.length >> 1);
        }

        /**
         * @return Start index of match.
         */
        public int getStartIndex() {
            return offsets[0];
        }

        /**
         * @return End index of match.
         */
        public int getEndIndex() {
            return offsets[1];
        }

        /**
         * Get start index of match capture for the specified group.
         *
         * @param group Group number.
         *
         * @return Start index.
         */
        public int getGroupStart(int group) {
            return offsets[group << 1];
        }

        /**
         * Get end index of match capture for the specified group.
         *
         * @param group Group number.
         *
         * @return End index.
         */
        public int getGroupEnd(int group) {
            return offsets[(group<<1) + 1];
        }

        /**
         * Used for debuggig purposes only.
         *
         * @param p System.out for example.
         */
        public void dump(PrintStream p) {
            p.print("(" + getStartIndex() + "," + getEndIndex() + ") [");
            int num = getNumCaptures();
            int i = 0;
            // Prints capture 0 before testing the count, so at least one offset pair must exist.
            // Unmatched groups print as "null".
            while (true) {
                p.print("\"" + getCapture(i) + "\"");
                if (++i == num)
                    break;
                p.print(",");
            }
            p.println("]");
        }

        // Gets the array storing offets to the start and ending index for
        // all the groups captured.
        static int[] getOffsets(MatchResult m) {
            // Hands back the live array, not a copy, so writes to it change this result.
            return m.offsets;
        }
    }

    /**
     * Matches a regular expressoin against an input, searching from offset on.
     *
     * @param input The string to match.
     * @param offset The offset where the search should start.
     *
     * @return The match result or null if no match.
     */
    public MatchResult match(String input, int offset) {
        return match(input, offset, true, null);
    }

    /**
     * Matches a regular expression against an input string; the match must
     * begin exactly at the offset.
     *
     * @param input The input string.
     * @param offset The offset where the match must begin.
     *
     * @return The match result or null if no match.
     */
    public MatchResult matchNoAdvance(String input, int offset) {
        return match(input, offset, false, null);
    }

    /**
     * Matches a regular expression against an input starting at an offset.
     *
     * @param input The input string.
     * @param offset the string offset to begin matching.
     * @param advance true to allow the match to begin anywhere at or after
     * the offset, or false to require it to begin exactly at the offset.
     *
     * @return The match result or null if no match.
     */
    public MatchResult match(String input, int offset, boolean advance) {
        return match(input, offset, advance, null);
    }

    /**
     * Matches a regular expression against an input starting at an offset.  It
     * will also use a recycled MatchResult from a previous call if it can,
     * or will create a new empty one if necessary.
     *
     * @param input The input string.
     * @param offset the string offset to begin matching.
     * @param advance true to allow the match to begin anywhere at or after
     * the offset, or false to require it to begin exactly at the offset.
     * @param recycleMatchResult an old match result that can be recycled if
     * its offsets array has the needed size.
     *
     * @return The match result or null if no match.
     */
    public MatchResult match(String input, int offset, boolean advance, MatchResult recycleMatchResult) {

        MatchResult newMatchResult = null;

        // If we're not uninitialized
        if (pattern != null) {
            // Try to reuse the recycled match result if possible.  This works
            // if it is not null, and the length of the previous offsets array
            // equals the size needed for the group capture offsets.
            if (recycleMatchResult == null || MatchResult.getOffsets(recycleMatchResult) == null || MatchResult.getOffsets(recycleMatchResult).length != matchArraySize) {
                // A recycled result is reused only when its array length equals matchArraySize.
                // Otherwise a fresh array of that size is allocated, since execute writes one
                // start/end pair per group into it.
                newMatchResult = new MatchResult(input, new int[matchArraySize]);
            } else {
                newMatchResult = recycleMatchResult;
                // The recycled result reads its captures from this input from now on.
                newMatchResult.input = input;
            }

            // execute fills the offsets array in place. A start of -1 in slot 0 is what signals no
            // match below.
            pattern.execute(input, offset, MatchResult.getOffsets(newMatchResult));

            // No match
            if (MatchResult.getOffsets(newMatchResult)[0] == -1)
                return null;

            // If the match request "isn't sticky" but the match succeeded in a disallowed location
            // Return null since match succeeded, but didn't occur in the required location
           
            if (!advance && MatchResult.getOffsets(newMatchResult)[0] != offset)
                return null;
        }

        // With no compiled pattern this stays null, so callers see the same result as a failed
        // match.
        return newMatchResult;
    }
}
