/*
 * Serves token ids to the compiler's parser by position and returns the end-of-input id once the
 * buffer is drained and the end flag is set. The constructor borrows every working array from the
 * shared ESObjectCache, and fini hands them all back, so fini belongs after parsing and the buffer
 * must not be used afterward. Strings and identifiers are looked up by integer id in two hash
 * tables, and integer literals are read from a parallel array.
 */
package net.rim.ecmascript.compiler;

import java.util.Arrays;
import java.util.Hashtable;

import net.rim.ecmascript.util.ESObjectCache;

public class TokenBuffer
{
    private ESObjectCache cache;
    private Hashtable stringTable;
    private Hashtable identifierTable;
    private Compiler compiler;
    private boolean endReached;
    private char[] sourceChars;
    private int[] tokenStarts;
    private char[] identifierChars;
    private int[] tokenLines;
    private int[] integerValues;
    private int[] tokens;
    private int tokenPos;
    private int tokenCount;
    private int[] tokenFlags;
    private int[] tokenKinds;
    /**
     * Control block: index 1 takes the compiler version on each fill, and index 2 supplies the
     * token count that fillBuffer loads.
     */
    private int[] streamState;
    
    public TokenBuffer(final String s, final Compiler compiler) {
        this.cache = ESObjectCache.getInstance();
        this.stringTable = new Hashtable();
        this.identifierTable = new Hashtable();
        this.sourceChars = this.cache.getCharArray1024();
        this.tokenStarts = this.cache.getIntArray1024();
        this.identifierChars = this.cache.getCharArray1024();
        this.tokenLines = this.cache.getIntArray1024();
        this.integerValues = this.cache.getIntArray1024();
        this.tokens = this.cache.getIntArray1024();
        this.tokenFlags = this.cache.getIntArray1024();
        this.tokenKinds = this.cache.getIntArray1024();
        this.streamState = this.cache.getIntArray256();
        this.compiler = compiler;
        // Zeroing index 2 makes the first fill see a count of 0, even if the cached array held an
        // older value.
        this.streamState[0] = 0;
        this.streamState[2] = 0;
        // Cached arrays can still hold values from their previous user, so the token count, start
        // and line data are cleared here.
        Arrays.fill(this.tokenStarts, 0);
        Arrays.fill(this.tokenLines, 0);
    }
    
    public void fini() {
        this.cache.recycleIntArray1024(this.tokenStarts);
        this.cache.recycleIntArray1024(this.tokenLines);
        this.cache.recycleIntArray1024(this.integerValues);
        this.cache.recycleIntArray1024(this.tokens);
        this.cache.recycleIntArray1024(this.tokenFlags);
        this.cache.recycleIntArray1024(this.tokenKinds);
        this.cache.recycleIntArray256(this.streamState);
        this.cache.recycleCharArray1024(this.sourceChars);
        this.cache.recycleCharArray1024(this.identifierChars);
    }
    
    public int peekToken() throws CompileError {
        // The loop exits either with a token available or through the end check, since a fill can
        // add no tokens.
        while (this.tokenPos >= this.tokenCount) {
            if (this.endReached) {
                // end-of-input token
                return 1073741824;
            }
            this.fillBuffer();
        }
        return this.tokens[this.tokenPos];
    }
    
    public int nextToken() throws CompileError {
        while (this.tokenPos >= this.tokenCount) {
            if (this.endReached) {
                // end-of-input token
                return 1073741824;
            }
            this.fillBuffer();
        }
        // The post-increment consumes the token, while peekToken returns the same entry without
        // advancing.
        return this.tokens[this.tokenPos++];
    }
    
    public int getLineNumber() {
        return 0;
    }
    
    /**
     * An unknown id raises CompileError instead of returning null.
     */
    public String getIdentifier(final int i) throws CompileError {
        final String s = (String) this.identifierTable.get(new Integer(i));
        if (s == null) {
            throw new CompileError("Bad token id: " + i);
        }
        return s;
    }
    
    public String getString(final int i) throws CompileError {
        final String s = (String) this.stringTable.get(new Integer(i));
        if (s == null) {
            throw new CompileError("Bad token id: " + i);
        }
        return s;
    }
    
    /**
     * No range check beyond the array's own, so a bad index throws ArrayIndexOutOfBoundsException,
     * not CompileError.
     */
    public int getInteger(final int n) {
        return this.integerValues[n];
    }
    
    public int getLastPeekTokenStreamIndex() {
        return 0;
    }
    
    /**
     * Example: after the constructor, streamState[2] is 0, so the first call sets tokenPos and
     * tokenCount to 0 and endReached to true, and the caller's loop then returns end-of-input. Any
     * later call returns false at once.
     */
    private boolean fillBuffer() throws CompileError {
        if (this.endReached) {
            return false;
        }
        this.streamState[1] = this.compiler.getVersion();
        this.tokenPos = 0;
        this.tokenCount = this.streamState[2];
        this.endReached = true;
        return false;
    }
}
