package net.rim.ecmascript.runtime;

/**
 * URIErrorObject
 * 
 */

final class URIErrorObject extends ErrorObject {
  /**
   * URIErrorConstructor
   */
  static final class URIErrorConstructor extends ErrorObject.ErrorConstructor {
    URIErrorConstructor(GlobalObject global) {
      super(Names.URIError, global.uriErrorPrototype, global);
    }
  }

  URIErrorObject(GlobalObject global) {
    // Chains to Error.prototype. The constructor link is added later in installMembers.
    super(Names.URIError, global.errorPrototype);
  }

  final void installMembers(GlobalObject global) {
    addErrorFields(global.uriErrorConstructor);
  }
}
