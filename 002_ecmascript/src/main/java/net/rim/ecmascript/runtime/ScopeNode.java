package net.rim.ecmascript.runtime;

/**
 * A node in a chain of scopes, linking a scope frame and its depth to the
 * parent node.
 */

final class ScopeNode {
  ScopeNode parent;
  ScopeChain table;
  int depth;

  /**
   * Creates a new ScopeNode instance with the specified parent node, scope
   * frame and scope frame depth.
   * 
   * @param parent The parent node for this scope node
   * @param table The scope frame for this scope node
   * @param depth The scope frame depth for this scope node
   */
  ScopeNode(ScopeNode parent, ScopeChain table, int depth) {
    // Fields are stored as given. depth is neither derived from nor checked against parent.
    this.parent = parent;
    this.table = table;
    this.depth = depth;
  }
}
