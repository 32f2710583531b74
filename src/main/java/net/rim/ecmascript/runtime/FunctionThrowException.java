package net.rim.ecmascript.runtime;

/**
 * This exception carries a function. It only has package visibility
 * 
 */

final class FunctionThrowException extends Exception {
  private ESFunction function;

  /**
   * Creates a new FunctionThrowException given a ESFunction object. The class
   * automatically associates the function callee with the exception
   * 
   * @param function the function callee
   */
  FunctionThrowException(ESFunction function) {
    // Stores the function as given, with no null check. getFunction hands back this same reference
    // to the caller.
    this.function = function;
  }

  /**
   * Returns the function callee associated with this exception.
   * 
   * @return the function callee
   */
  final ESFunction getFunction() {
    return function;
  }
}
