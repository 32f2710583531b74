package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Names;
import net.rim.ecmascript.util.ESObjectCache;

final class RegExpLiteral extends Node {
  private String flags;
  private String pattern;

  RegExpLiteral (String pattern, String flags) {
    super (36);
    setFields (pattern, flags);
  }

  @Override
  final void emit (CodeEmitter emitter) {
    // pushglobal, getname RegExp, pushstring pattern, pushstring flags, call_constructor with 2 arguments
    emitter.emitOp (103, emitter.addName (Names.RegExp));
    emitter.emitOp (36, emitter.addName (Names.RegExp));
    emitter.emitOp (104, emitter.addString (this.pattern));
    emitter.emitOp (104, emitter.addString (this.flags));
    // The argument count 2 covers the pattern and flags strings pushed just above.
    emitter.emitOp (8, 2);
  }

  private void setFields (String pattern, String flags) {
    this.flags = flags;
    this.pattern = pattern;
  }

  @Override
  final void release (ESObjectCache allocator) {
    super.release (allocator);
    flags = null;
    pattern = null;
  }

  final void reset (ESObjectCache allocator, String pattern, String flags) {
    release (allocator);
    super.init ();
    // Fields are set last because release, called first, clears them to null.
    setFields (pattern, flags);
  }
}
