package net.rim.ecmascript.runtime;

import net.rim.ecmascript.util.ESObjectCache;

////////////////////////////////////////////////////////////////
//
//  FragmentedString is an efficient String representation to
//  handle fragmentation data such as loops using String +=
//  operator...
//
////////////////////////////////////////////////////////////////

public class FragmentedString
  {

    ////////////////////////////////////
    // Constant members

    public static final int
      MaxChainLength = 1000;

    ////////////////////////////////////
    // String members

    private FragmentedString
      previous;
    private String
      text;
    /**
     * Number of fragments before this one in the chain; zero means text already holds the whole
     * string and previous is null.
     */
    private int
      chainLength;

    ////////////////////////////////////
    // Constructor

    public FragmentedString( FragmentedString previous, String text )
      {
        this.previous = previous;
        this.text = text;
        if( this.previous != null )
          this.chainLength = previous.chainLength + 1;
        // Flattening here bounds any chain at MaxChainLength: once this fragment joins its 999
        // predecessors, the next fragment appended to it starts again at chainLength 1.
        if( this.chainLength >= MaxChainLength )
          this.toString();
      }

    ////////////////////////////////////
    // Custom methods

    @Override
    public synchronized String toString()
      {
        // Abort if the String was already optimized
        if( chainLength == 0 )
          return text;

        // Ensure string is not too big at 512K
        int textLength = text.length();
        // Slot 0 holds this fragment and higher slots hold older ones, so chainLength + 1 slots
        // cover the full walk. For example, chainLength 3 needs 4 slots.
        FragmentedString[] queue = new FragmentedString[ chainLength + 1 ];
        int queueSize = 0;
        queue[ 0 ] = this;
        FragmentedString previous = this.previous;
        while( previous != null )
          {
            queueSize++;
            textLength += previous.text.length();
            // The running total includes this fragment's own text, so the whole string is capped
            // at 524288 characters.
            if( textLength > 524288 )
              throw new OutOfMemoryError();
            queue[ queueSize ] = previous;
            previous = previous.previous;
          }

        // Build composite text; small texts use a buffer from the object cache
        StringBuffer buffer;
        // Only results of 256 characters or fewer borrow a pooled buffer. Larger ones get a buffer
        // sized exactly to textLength.
        ESObjectCache cache = (textLength > 256) ? null : ESObjectCache.getInstance();
        buffer = cache != null ? cache.getStringBuffer() : new StringBuffer( textLength );
        // This appends from the oldest fragment down to slot 0, so the text comes out in the order
        // it was appended.
        while( queueSize >= 0 )
          // Lock the fragment, in case some other thread decides to concatenate
          synchronized( queue[ queueSize ] )
            {
              // If this is a final optimized text, reset the buffer
              if( queue[ queueSize ].chainLength == 0 )
                buffer.setLength( 0 );
              // Post-decrement moves the walk one fragment newer after each append.
              buffer.append( queue[ queueSize-- ].text );
            }
        // Dropping the link lets older fragments be collected, and the zero chainLength makes
        // later calls return text at once.
        this.previous = null;
        this.chainLength = 0;
        this.text = buffer.toString();
        // The pooled buffer goes back only after its contents have been copied into text.
        if (cache != null)
            cache.recycleStringBuffer(buffer);
        return text;
      }

  }
