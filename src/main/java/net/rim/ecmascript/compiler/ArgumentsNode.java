package net.rim.ecmascript.compiler;

final class ArgumentsNode extends ValueNode {
  ArgumentsNode (int offset) {
    super (25, offset);
  }

  /**
   * resolve itself emits createarguments, so each emit writes createarguments before getname.
   */
  @Override
  final void emit (CodeEmitter emitter) {
     // getname
     emitter.emitOp (36, this.resolve (emitter));
  }
  
  @Override
  final int resolve (CodeEmitter emitter) {
    // createarguments
    emitter.emitOp (32, -1);
    return super.getValue ();
  }
}
