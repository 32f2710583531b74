/*
 * Holds a line and offset pair, starting from reset's values.
 */
package net.rim.ecmascript.runtime;

class SourceMark 
{
    int line, offset;
    final void reset()
    {
        line = -1;
        // Offset starts at the largest int, so any real offset compares smaller.
        offset = Integer.MAX_VALUE;
    }
    
    SourceMark()
    {
        reset();
    }
}
