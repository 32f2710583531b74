/*
 * Node of type 29 that pushes the constant false.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;

final class FalseLiteral extends Node {
  FalseLiteral () {
    super (29);
  }

  @Override
  final void emit (CodeEmitter emitter) {
    // pushfalse
    emitter.emitOp (95, -1);
  }

  /**
   * Returning a value other than UNDEFINED lets ConstantFolder fold this node as a constant.
   */
  @Override
  final long constantValue () {
    return Value.FALSE;
  }
}
