package net.rim.ecmascript.runtime;

/**
 * SyntaxErrorObject class
 * 
 */

final class SyntaxErrorObject extends ErrorObject {
  final static class SyntaxErrorConstructor extends ErrorObject.ErrorConstructor {
    SyntaxErrorConstructor(GlobalObject global) {
      super(Names.SyntaxError, global.syntaxErrorPrototype, global);
    }
  }

  SyntaxErrorObject(GlobalObject global) {
    // Chains to Error.prototype. The constructor link is added later in installMembers.
    super(Names.SyntaxError, global.errorPrototype);
  }

  final void installMembers(GlobalObject global) {
    addErrorFields(global.syntaxErrorConstructor);
  }
}
