package net.rim.ecmascript.runtime;

/**
 * This exception carries a function. It only has package visibility.
 * 
 */

final class FunctionReturnException extends Exception {
  private ESFunction function;

  /**
   * Creates a new FunctionReturnException given a function
   * 
   * @param function the function returned to
   */
  FunctionReturnException(ESFunction function) {
    // Stores the function as given, with no null check; getFunction hands back the same reference.
    this.function = function;
  }

  /**
   * Returns the function associated with this exception.
   * 
   * @return the function
   */
  final ESFunction getFunction() {
    return function;
  }
}
