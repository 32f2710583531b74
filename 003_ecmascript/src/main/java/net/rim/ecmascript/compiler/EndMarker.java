package net.rim.ecmascript.compiler;

final class EndMarker extends ValueNode {
  EndMarker (int offset) {
    super (25, offset);
  }

  /**
   * computeSize itself emits createarguments, so each emit writes createarguments before getname.
   */
  @Override
  final void emit (CodeEmitter emitter) {
     // getname
     emitter.emitInstruction (36, this.computeSize (emitter));
  }
  
  @Override
  final int computeSize (CodeEmitter emitter) {
    // createarguments
    emitter.emitInstruction (32, -1);
    return super.getValue ();
  }
}
