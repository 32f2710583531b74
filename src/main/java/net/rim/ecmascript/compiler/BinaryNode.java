/*
 * Keeps two child nodes and recycles them: release returns each non-null child to the cache
 * through NodeFactory.release, and reset releases before installing new children.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

// base class for nodes with two children
abstract class BinaryNode extends Node {
  protected Node left;
  protected Node right;

  BinaryNode(int kind, Node left, Node right) {
    super(kind);
    setChildren(left, right);
  }

  protected final void setChildren(Node left, Node right) {
    this.left = left;
    this.right = right;
  }

  @Override
  void release(ESObjectCache c) {
    super.release(c);
    if (left != null) {
      NodeFactory.release(c, left);
      left = null;
    }
    if (right != null) {
      NodeFactory.release(c, right);
      right = null;
    }
  }

  /**
   * Order matters: release must run before setChildren, or the newly given children would be the
   * ones released and cleared.
   */
  void reset(ESObjectCache c, Node left, Node right) {
    release(c);
    super.init();
    setChildren(left, right);
  }
}
