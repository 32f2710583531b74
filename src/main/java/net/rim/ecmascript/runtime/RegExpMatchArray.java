package net.rim.ecmascript.runtime;

import net.rim.ecmascript.regexp.RegExp;

/**
 * RegExp match array class. This class implements a lazy array holding the
 * result of a regular expression match.
 * 
 */

final class RegExpMatchArray extends ESLazyArray {
  /**
   * The match result used to generate this object.
   */
  private RegExp.MatchResult matchResult;

  /**
   * Constructs a RegExpMatchArray instance
   * 
   * @param global the current global object
   * @param matchResult the match results used to construct this lazy array
   */
  RegExpMatchArray(GlobalObject global, RegExp.MatchResult matchResult) throws ThrownValue {
    // The array length is the capture count. Elements are filled in only when populate runs.
    super(matchResult.getNumCaptures(), global);
    this.matchResult = matchResult;
  }

  /**
   * populates the array with the match results and named properties of this
   * RegExpMatchArray
   */
  public final void populate() throws ThrownValue {
    putField(Names.index, Value.makeIntegerValue(matchResult.getStartIndex()));
    putField(Names.input, Value.makeStringValue(matchResult.getInput()));

    int numCaptures = matchResult.getNumCaptures();
    for (int i = 0; i < numCaptures; i++) {
      String capture = matchResult.getCapture(i);

      // Captures that did not take part (null) become undefined rather than empty strings.
      putIndex(i, capture == null ? Value.UNDEFINED : Value.makeStringValue(capture));
    }
  }
}
