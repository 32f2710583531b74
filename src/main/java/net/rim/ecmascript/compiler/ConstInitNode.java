/*
 * Assignment node of type 27 that emits the inherited assignment code, then opcode 116 carrying
 * the left operand's value.
 */
package net.rim.ecmascript.compiler;

final class ConstInitNode extends ReferenceErrorNode {

  ConstInitNode (Node first, Node second) {
    super (27, first, second);
  }

  @Override
  final void emitAssign (CodeEmitter emitter, int parentType) {
    // The left child must be a ValueNode, or the cast below throws.
    super.emitAssign (emitter, parentType);
    // constname
    emitter.emitOp (116, ((ValueNode)left).getValue ());
  }  
}
