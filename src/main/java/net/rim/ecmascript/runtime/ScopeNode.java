package net.rim.ecmascript.runtime;

/**
 * A node in the chain of try handlers, linking the scope at the try and the
 * handler's position to the enclosing handler's node.
 */

final class ScopeNode {
  ScopeNode parent;
  ScopeChain scope;
  int handler;

  /**
   * Creates a new ScopeNode instance with the specified parent node, scope
   * and handler position.
   * 
   * @param parent The parent node for this scope node
   * @param scope The scope at the try
   * @param handler The bytecode position of the handler
   */
  ScopeNode(ScopeNode parent, ScopeChain scope, int handler) {
    // Fields are stored as given. handler is neither derived from nor checked against parent.
    this.parent = parent;
    this.scope = scope;
    this.handler = handler;
  }
}
