/*
 * Node of type 32 that emits a single push of null.
 */
package net.rim.ecmascript.compiler;

final class NullNode extends Node {
  NullNode () {
    super (32);
  }

  @Override
  final void emit (CodeEmitter emitter) {
    // pushnull
    emitter.emitOp (102, -1);
  }
}
