// Stand-in for the device platform's regular expression engine (net.rim.regex.Pattern):
// only the members this project calls. It translates the ECMAScript pattern syntax where
// java.util.regex reads it differently and hands the matching on to java.util.regex.
package net.rim.regex;

import java.util.regex.Matcher;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled ECMAScript regular expression.
 */
public class Pattern {
    private static final String LINE_TERMINATORS = "\\n\\r\\u2028\\u2029";
    private static final String WHITE_SPACE = "\\t\\n\\x0B\\f\\r \\u00A0\\u1680\\u2000-\\u200A"
            + "\\u2028\\u2029\\u202F\\u205F\\u3000\\uFEFF";

    private final java.util.regex.Pattern pattern;
    private final int numGroups;

    private Pattern(java.util.regex.Pattern pattern) {
        this.pattern = pattern;
        this.numGroups = pattern.matcher("").groupCount();
    }

    /**
     * Compiles an ECMAScript pattern.
     * @exception IllegalArgumentException if the pattern is malformed.
     */
    public static Pattern compile(String source, boolean ignoreCase, boolean multiLine) {
        int flags = ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.UNICODE_CASE : 0;
        try {
            return new Pattern(java.util.regex.Pattern.compile(translate(source, multiLine), flags));
        } catch (PatternSyntaxException e) {
            throw new IllegalArgumentException(e.getDescription() + " in /" + source + "/");
        }
    }

    /**
     * @return the number of capturing groups, not counting the whole match.
     */
    public int getNumGroups() {
        return numGroups;
    }

    /**
     * Searches the input forward from start. Fills offsets with a start and end pair for the
     * whole match and for each group, -1 for a group that took no part; offsets[0] is -1 when
     * nothing matches.
     */
    public void execute(String input, int start, int[] offsets) {
        java.util.Arrays.fill(offsets, -1);
        if (start < 0 || start > input.length())
            return;
        Matcher m = pattern.matcher(input);
        if (!m.find(start))
            return;
        int pairs = Math.min(offsets.length >> 1, m.groupCount() + 1);
        for (int g = 0; g < pairs; g++) {
            offsets[g << 1] = m.start(g);
            offsets[(g << 1) + 1] = m.end(g);
        }
    }

    /**
     * Rewrites ECMAScript pattern text as java.util.regex pattern text.
     */
    static String translate(String s, boolean multiLine) {
        int groups = countGroups(s);
        StringBuilder out = new StringBuilder();
        boolean inClass = false;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                if (++i >= n)
                    throw new IllegalArgumentException("\\ at end of pattern");
                i = translateEscape(s, i, inClass, groups, out);
                continue;
            }
            if (inClass) {
                if (c == ']') {
                    inClass = false;
                    out.append(c);
                } else if (c == '[' || c == '&') {
                    out.append('\\').append(c);
                } else {
                    out.append(c);
                }
                continue;
            }
            switch (c) {
            case '[':
                if (s.startsWith("[^]", i)) {
                    out.append("[\\s\\S]");
                    i += 2;
                } else if (s.startsWith("[]", i)) {
                    out.append("(?!)");
                    i += 1;
                } else {
                    inClass = true;
                    out.append(c);
                    if (i + 1 < n && s.charAt(i + 1) == '^')
                        out.append(s.charAt(++i));
                }
                break;
            case '.':
                out.append("[^").append(LINE_TERMINATORS).append(']');
                break;
            case '^':
                out.append(multiLine ? "(?:^|(?<=[" + LINE_TERMINATORS + "]))" : "^");
                break;
            case '$':
                out.append(multiLine ? "(?=[" + LINE_TERMINATORS + "]|\\z)" : "\\z");
                break;
            case '{':
                int end = quantifierEnd(s, i);
                if (end < 0) {
                    out.append("\\{");
                } else {
                    out.append(s, i, end + 1);
                    i = end;
                    checkNotPossessive(s, i);
                }
                break;
            case '}':
                out.append("\\}");
                break;
            case '*':
            case '+':
            case '?':
                out.append(c);
                checkNotPossessive(s, i);
                break;
            default:
                out.append(c);
            }
        }
        if (inClass)
            throw new IllegalArgumentException("Unclosed character class in /" + s + "/");
        return out.toString();
    }

    // Java reads x*+ as a possessive quantifier; ECMAScript has nothing to repeat there.
    private static void checkNotPossessive(String s, int i) {
        if (i + 1 < s.length() && s.charAt(i + 1) == '+')
            throw new IllegalArgumentException("Nothing to repeat in /" + s + "/");
    }

    // Returns the index of the closing brace of a {n}, {n,} or {n,m} quantifier at i, else -1.
    private static int quantifierEnd(String s, int i) {
        int j = i + 1;
        int digits = 0;
        while (j < s.length() && Character.isDigit(s.charAt(j))) {
            j++;
            digits++;
        }
        if (digits == 0)
            return -1;
        if (j < s.length() && s.charAt(j) == ',') {
            j++;
            while (j < s.length() && Character.isDigit(s.charAt(j)))
                j++;
        }
        return j < s.length() && s.charAt(j) == '}' ? j : -1;
    }

    // Translates the escape whose letter is at i; returns the index of its last character.
    private static int translateEscape(String s, int i, boolean inClass, int groups, StringBuilder out) {
        char c = s.charAt(i);
        switch (c) {
        case 'd': case 'D': case 'w': case 'W': case 't': case 'n': case 'r': case 'f':
        case 'c': case 'x': case 'u':
            out.append('\\').append(c);
            return i;
        case 'b': case 'B':
            if (inClass && c == 'b')
                out.append("\\x08");
            else
                out.append('\\').append(c);
            return i;
        case 'v':
            out.append("\\x0B");
            return i;
        case 's':
            out.append('[').append(WHITE_SPACE).append(']');
            return i;
        case 'S':
            out.append("[^").append(WHITE_SPACE).append(']');
            return i;
        default:
        }
        if (c >= '0' && c <= '9') {
            int j = i;
            int value = 0;
            while (j < s.length() && Character.isDigit(s.charAt(j)))
                value = value * 10 + (s.charAt(j++) - '0');
            if (c != '0' && !inClass && value <= groups) {
                out.append('\\').append(value);
                return j - 1;
            }
            // Not a back reference: an octal escape.
            j = i;
            int octal = 0;
            while (j < s.length() && j < i + 3 && s.charAt(j) >= '0' && s.charAt(j) <= '7'
                    && octal * 8 + (s.charAt(j) - '0') <= 0377)
                octal = octal * 8 + (s.charAt(j++) - '0');
            if (j == i) {
                out.append(c);
                return i;
            }
            out.append(String.format("\\x%02x", octal));
            return j - 1;
        }
        if (Character.isLetter(c)) {
            // Any other letter stands for itself, where Java may read it as a class or quote.
            out.append(c);
        } else {
            out.append('\\').append(c);
        }
        return i;
    }

    private static int countGroups(String s) {
        int count = 0;
        boolean inClass = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                i++;
            } else if (inClass) {
                if (c == ']')
                    inClass = false;
            } else if (c == '[') {
                inClass = true;
            } else if (c == '(' && (i + 1 >= s.length() || s.charAt(i + 1) != '?')) {
                count++;
            }
        }
        return count;
    }
}
