package net.rim.ecmascript.runtime;

/**
 * This exception carries a function. It only has package visibility.
 * 
 */

final class FunctionCallException extends Exception {
  private ESFunction function;

  /**
   * Creates a new FunctionCallException with a given function.
   * 
   * @param function the function associated with the exception
   */
  FunctionCallException(ESFunction function) {
    // Only carries the function. getFunction returns this exact reference, null included.
    this.function = function;
  }

  /**
   * Returns the associated function callee.
   * 
   * @return the function associated with the exception
   */
  final ESFunction getFunction() {
    return function;
  }
}
