package net.rim.ecmascript.compiler;

import java.util.Hashtable;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.runtime.Convert;
import net.rim.ecmascript.util.Resources;

/**
 * Splits script text into the tokens the parsers read, with one token of lookahead.
 * <p>
 * Token codes: 0 end of text; 1-29 and 35 the keywords of KEYWORDS; 100-147 the punctuators of
 * PUNCTUATORS; 200 string, 201 double, 202 int (a decimal or hex integer up to 2^31 - 1),
 * 203 identifier, 204 regular expression literal (only from nextToken).
 * <p>
 * A "/" or "/=" token is a division until the parser, wanting an operand, calls nextToken to scan
 * the rest of it as a regular expression literal.
 */
final class Tokenizer {

    /**
     * The keyword of each token code from 0 to 35.
     */
    private static final String[] KEYWORDS = {
        null, "break", "case", "catch", "continue", "default", "delete", "do", "else", "finally",
        "for", "function", "if", "in", "instanceof", "new", "return", "switch", "this", "throw",
        "try", "typeof", "var", "void", "while", "with", "null", "true", "false", "const",
        null, null, null, null, null, "debugger"
    };

    /**
     * The punctuator of each token code from 100 to 147.
     */
    private static final String[] PUNCTUATORS = {
        "-", "--", "-=", "!", "!=", "!==", "%", "%=", "&", "&&", "&=", "(", ")", "*", "*=", ",",
        ".", "/", "/=", ":", ";", "?", "[", "]", "^", "^=", "{", "|", "||", "|=", "}", "~", "+",
        "++", "+=", "<", "<<", "<<=", "<=", "=", "==", "===", ">", ">=", ">>", ">>=", ">>>", ">>>="
    };

    /**
     * Keywords and punctuators mapped to their token codes.
     */
    private static final Hashtable CODES = new Hashtable();

    static {
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i] != null) {
                CODES.put(KEYWORDS[i], Integer.valueOf(i));
            }
        }
        for (int i = 0; i < PUNCTUATORS.length; i++) {
            CODES.put(PUNCTUATORS[i], Integer.valueOf(100 + i));
        }
    }

    private final String source;
    private final int length;

    /**
     * The next character to scan, and its line (lines count from 1).
     */
    private int pos;
    private int line = 1;

    /**
     * True while the last scanned token waits to be taken by getToken.
     */
    private boolean peeked;

    /**
     * Where the scan of the last token began (the end of the token before it), and its line.
     */
    private int scanStart;
    private int scanLine = 1;

    /**
     * The last scanned token: its code, offset, line, and whether a line break came before it.
     */
    private int token;
    private int tokenStart;
    private int tokenLine = 1;
    private boolean lineBreak;

    /**
     * The offset of the last token getToken returned.
     */
    private int position;

    /**
     * The identifier, the string value, the regexp source or the source text of a number.
     */
    private String text;
    private String flags;
    private double value;

    private int savedPos;
    private int savedLine;
    private int savedPosition;

    private StringBuffer buffer = new StringBuffer();

    Tokenizer(String source) {
        this.source = source;
        this.length = source.length();
    }

    /**
     * Returns the next token without taking it.
     */
    int peekToken() throws CompileError {
        if (!peeked) {
            scan();
            peeked = true;
        }
        return token;
    }

    /**
     * Takes the next token.
     */
    int getToken() throws CompileError {
        peekToken();
        peeked = false;
        position = tokenStart;
        return token;
    }

    /**
     * Scans the rest of a regular expression literal after getToken returned "/" (117) or
     * "/=" (118); getStringValue then gives its source and getRegexFlags its flags.
     * @param startsWithAssign whether the literal's opening token was "/="
     * @return 204
     */
    int nextToken(boolean startsWithAssign) throws CompileError {
        int start = startsWithAssign ? pos - 1 : pos;
        boolean inClass = false;
        for (;;) {
            if (pos >= length || newline(pos) != 0) {
                throw error(J2SEConstants.compilerUnterminatedRegexpLiteral, tokenLine);
            }
            char c = source.charAt(pos++);
            if (c == '\\') {
                if (pos >= length || newline(pos) != 0) {
                    throw error(J2SEConstants.compilerUnterminatedRegexpLiteral, tokenLine);
                }
                pos++;
            } else if (c == '[') {
                inClass = true;
            } else if (c == ']') {
                inClass = false;
            } else if (c == '/' && !inClass) {
                break;
            }
        }
        text = source.substring(start, pos - 1);
        start = pos;
        while (pos < length && isIdentifierPart(source.charAt(pos))) {
            pos++;
        }
        flags = source.substring(start, pos);
        peeked = false;
        return token = 204;
    }

    int readToken(boolean startsWithAssign) throws CompileError {
        return nextToken(startsWithAssign);
    }

    /**
     * True if a line break (also one inside a comment) comes before the peeked token.
     */
    boolean isNewlineBefore() {
        return lineBreak;
    }

    boolean hasLineBreak() {
        return isNewlineBefore();
    }

    /**
     * The offset of the last token getToken returned.
     */
    int getPosition() {
        return position;
    }

    /**
     * The offset of the last scanned token, which is the peeked one if there is one.
     */
    int getLastPeekTokenStreamIndex() {
        return tokenStart;
    }

    int getColumn() {
        return getLastPeekTokenStreamIndex();
    }

    /**
     * The line of the last scanned token.
     */
    int getLineNumber() {
        return tokenLine;
    }

    /**
     * The name of an identifier token, interned.
     */
    String getIdentifier() {
        return text;
    }

    /**
     * The value of a string token, or the source of a regular expression literal.
     */
    String getStringValue() {
        return text;
    }

    String getText() {
        return getStringValue();
    }

    /**
     * The source text of a number token.
     */
    String getNumberText() {
        return text;
    }

    /**
     * A number token as a property name: ToString of its value, so 1e3 names "1000".
     */
    String getNumericName() {
        return Convert.numberToString(value);
    }

    String getRegexFlags() {
        return flags;
    }

    String getFlags() {
        return getRegexFlags();
    }

    /**
     * The value of an int token (202).
     */
    int tokenValue() {
        return (int) value;
    }

    /**
     * The value of a double token (201).
     */
    double tokenDouble() {
        return value;
    }

    /**
     * Remembers the state with the peeked token still to come, for restoreState.
     */
    void saveState() {
        savedPos = peeked ? scanStart : pos;
        savedLine = peeked ? scanLine : line;
        savedPosition = position;
    }

    void mark() {
        saveState();
    }

    /**
     * Goes back to the state of the last saveState; the token peeked then is scanned again.
     */
    void restoreState() {
        pos = savedPos;
        line = savedLine;
        position = savedPosition;
        peeked = false;
    }

    void rewind() {
        restoreState();
    }

    /**
     * The text of a token code for messages: the keyword or punctuator, or the kind of literal.
     */
    static String tokenName(int code) {
        if (code == 0) {
            return "end of file";
        }
        if (code < KEYWORDS.length) {
            return KEYWORDS[code];
        }
        switch (code) {
        case 200:
            return Resources.getString(J2SEConstants.compilerTokenString);
        case 201:
        case 202:
            return Resources.getString(J2SEConstants.compilerTokenNumber);
        case 203:
            return Resources.getString(J2SEConstants.compilerTokenIdentifier);
        case 204:
            return Resources.getString(J2SEConstants.compilerTokenRegExp);
        default:
            return PUNCTUATORS[code - 100];
        }
    }

    static String tokenText(int code) {
        return tokenName(code);
    }

    /**
     * Like tokenName, but an identifier or number gives its own text; the code must be that of
     * the last scanned token.
     */
    String describeToken(int code) {
        switch (code) {
        case 201:
        case 202:
        case 203:
            return text;
        default:
            return tokenName(code);
        }
    }

    private void scan() throws CompileError {
        scanStart = pos;
        scanLine = line;
        lineBreak = false;
        skipSpace();
        tokenStart = pos;
        tokenLine = line;
        if (pos >= length) {
            token = 0;
            return;
        }
        char c = source.charAt(pos);
        if (isDigit(c) || (c == '.' && pos + 1 < length && isDigit(source.charAt(pos + 1)))) {
            scanNumber();
        } else if (c == '"' || c == '\'') {
            scanString(c);
        } else if (isIdentifierStart(c) || c == '\\') {
            scanIdentifier();
        } else {
            for (int n = Math.min(4, length - pos); n > 0; n--) {
                Integer code = (Integer) CODES.get(source.substring(pos, pos + n));
                if (code != null) {
                    pos += n;
                    token = code.intValue();
                    return;
                }
            }
            throw unexpected(c);
        }
    }

    /**
     * Skips white space, line breaks and comments, noting line breaks.
     */
    private void skipSpace() throws CompileError {
        while (pos < length) {
            char c = source.charAt(pos);
            int n = newline(pos);
            if (n != 0) {
                pos += n;
                line++;
                lineBreak = true;
            } else if (c == '/' && pos + 1 < length && source.charAt(pos + 1) == '/') {
                while (pos < length && newline(pos) == 0) {
                    pos++;
                }
            } else if (c == '/' && pos + 1 < length && source.charAt(pos + 1) == '*') {
                int startLine = line;
                for (pos += 2;; pos++) {
                    if (pos + 1 >= length) {
                        throw error(J2SEConstants.compilerUnclosedComment, startLine);
                    }
                    if (source.charAt(pos) == '*' && source.charAt(pos + 1) == '/') {
                        pos += 2;
                        break;
                    }
                    n = newline(pos);
                    if (n != 0) {
                        pos += n - 1;
                        line++;
                        lineBreak = true;
                    }
                }
            } else if (c == ' ' || c == '\t' || c == '\u000B' || c == '\f' || c == '\uFEFF'
                    || Character.getType(c) == Character.SPACE_SEPARATOR) {
                pos++;
            } else {
                return;
            }
        }
    }

    /**
     * The length of the line break at p: 2 for CR LF, 1 for another line terminator, else 0.
     */
    private int newline(int p) {
        switch (source.charAt(p)) {
        case '\r':
            return p + 1 < length && source.charAt(p + 1) == '\n' ? 2 : 1;
        case '\n':
        case '\u2028':
        case '\u2029':
            return 1;
        default:
            return 0;
        }
    }

    /**
     * Scans a decimal number with optional fraction and exponent, or a hex integer.
     */
    private void scanNumber() throws CompileError {
        int start = pos;
        boolean isDouble = false;
        if (source.charAt(pos) == '0' && pos + 1 < length && (source.charAt(pos + 1) | 0x20) == 'x') {
            pos += 2;
            value = 0;
            int digit;
            while (pos < length && (digit = Character.digit(source.charAt(pos), 16)) >= 0) {
                value = value * 16 + digit;
                pos++;
            }
            if (pos == start + 2) {
                throw error(J2SEConstants.compilerInvalidNumber, tokenLine);
            }
        } else {
            skipDigits();
            if (pos < length && source.charAt(pos) == '.') {
                isDouble = true;
                pos++;
                skipDigits();
            }
            if (pos < length && (source.charAt(pos) | 0x20) == 'e') {
                isDouble = true;
                pos++;
                if (pos < length && (source.charAt(pos) == '+' || source.charAt(pos) == '-')) {
                    pos++;
                }
                int digits = pos;
                skipDigits();
                if (pos == digits) {
                    throw error(J2SEConstants.compilerExponentMustHaveOneDigit, tokenLine);
                }
            }
            value = Double.parseDouble(source.substring(start, pos));
        }
        // A number may not run into an identifier or a digit, as in 3in or 0x1g.
        if (pos < length && (isIdentifierStart(source.charAt(pos)) || isDigit(source.charAt(pos)))) {
            throw error(J2SEConstants.compilerInvalidNumber, tokenLine);
        }
        text = source.substring(start, pos);
        token = isDouble || value > Integer.MAX_VALUE ? 201 : 202;
    }

    private void skipDigits() {
        while (pos < length && isDigit(source.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Scans a quoted string, replacing its escapes.
     */
    private void scanString(char quote) throws CompileError {
        buffer.setLength(0);
        pos++;
        for (;;) {
            if (pos >= length || newline(pos) != 0) {
                throw error(J2SEConstants.compilerUnterminatedStringLiteral, tokenLine);
            }
            char c = source.charAt(pos++);
            if (c == quote) {
                break;
            }
            if (c == '\\') {
                if (pos >= length || newline(pos) != 0) {
                    throw error(J2SEConstants.compilerUnterminatedStringLiteral, tokenLine);
                }
                c = source.charAt(pos++);
                switch (c) {
                case 'b':
                    c = '\b';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'v':
                    c = '\u000B';
                    break;
                case 'f':
                    c = '\f';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case 'x':
                    c = hexEscape(2, c);
                    break;
                case 'u':
                    c = hexEscape(4, c);
                    break;
                default:
                    // Octal escapes, \0 to \377.
                    if (c >= '0' && c <= '7') {
                        int v = c - '0';
                        while (pos < length && source.charAt(pos) >= '0' && source.charAt(pos) <= '7'
                                && v * 8 + source.charAt(pos) - '0' <= 0377) {
                            v = v * 8 + source.charAt(pos++) - '0';
                        }
                        c = (char) v;
                    }
                    break;
                }
            }
            buffer.append(c);
        }
        text = buffer.toString();
        token = 200;
    }

    /**
     * Reads the digits of an x or u escape at pos; if they are not all hex digits, the escape
     * stands for its letter.
     */
    private char hexEscape(int digits, char letter) {
        if (pos + digits > length) {
            return letter;
        }
        int v = 0;
        for (int i = 0; i < digits; i++) {
            int d = Character.digit(source.charAt(pos + i), 16);
            if (d < 0) {
                return letter;
            }
            v = v * 16 + d;
        }
        pos += digits;
        return (char) v;
    }

    /**
     * Scans an identifier or keyword; \\u escapes are allowed, and an escaped name is never a
     * keyword.
     */
    private void scanIdentifier() throws CompileError {
        buffer.setLength(0);
        boolean escaped = false;
        while (pos < length) {
            char c = source.charAt(pos);
            if (c == '\\') {
                if (pos + 1 < length && source.charAt(pos + 1) == 'u') {
                    pos += 2;
                    c = hexEscape(4, c);
                }
                if (c == '\\' || !isIdentifierPart(c)) {
                    throw unexpected('\\');
                }
                escaped = true;
            } else if (isIdentifierPart(c)) {
                pos++;
            } else {
                break;
            }
            buffer.append(c);
        }
        text = buffer.toString().intern();
        Integer code = (Integer) CODES.get(text);
        token = code != null && !escaped ? code.intValue() : 203;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static boolean isIdentifierStart(char c) {
        return Character.isLetter(c) || c == '$' || c == '_';
    }

    private static boolean isIdentifierPart(char c) {
        if (Character.isLetterOrDigit(c) || c == '$' || c == '_') {
            return true;
        }
        switch (Character.getType(c)) {
        case Character.NON_SPACING_MARK:
        case Character.COMBINING_SPACING_MARK:
        case Character.CONNECTOR_PUNCTUATION:
            return true;
        default:
            return false;
        }
    }

    private CompileError error(int id, int line) {
        CompileError e = new CompileError(Resources.getString(id));
        e.setLineNumber(line);
        return e;
    }

    /**
     * A character that starts no token.
     */
    private CompileError unexpected(char c) {
        CompileError e = new CompileError(Resources.getString(J2SEConstants.compilerUnexpectedToken), String.valueOf(c));
        e.setLineNumber(line);
        return e;
    }
}
