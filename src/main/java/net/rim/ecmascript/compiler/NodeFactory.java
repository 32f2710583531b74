/*
 * Pools compiler tree nodes in an ESObjectCache keyed by node kind. Each obtain method asks the
 * cache for its kind number, resets a cached node with the new operands, or constructs one when
 * get returns null. release tears a node down and files it under its own kind field, so the number
 * each obtain method reads must equal the kind its node class passes to Node; otherwise the cast
 * after get would fail on a node of another class.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

// hands out nodes from the object cache, creating new ones when the
// cache has none, and returns released nodes to the cache
final class NodeFactory {
  public static ValueNode obtainLocal(ESObjectCache c, int ivalue) {
    ValueNode node = (ValueNode) c.get(8);
    if (node != null) {
      node.reset(c, ivalue);
      return node;
    } else {
      return new ValueNode(ivalue);
    }
  }

  public static NameNode obtainString(ESObjectCache c, String sValue) {
    NameNode node = (NameNode) c.get(9);
    if (node != null) {
      node.reset(c, sValue);
      return node;
    } else {
      return new NameNode(sValue);
    }
  }

  /**
   * ReferenceErrorNode is also the base of AssignOpNode, yet the two are pooled apart: this method
   * reads slot 4 while compound assignment reads slot 26, so neither obtain method hands out the
   * other's nodes.
   */
  public static ReferenceErrorNode obtainAssign(ESObjectCache c, Node left, Node right) {
    ReferenceErrorNode node = (ReferenceErrorNode) c.get(4);
    if (node != null) {
      node.reset(c, left, right);
      return node;
    } else {
      return new ReferenceErrorNode(left, right);
    }
  }

  public static ComparisonNode obtainBinary(ESObjectCache c, int opcode, Node left, Node right) {
    ComparisonNode node = (ComparisonNode) c.get(10);
    if (node != null) {
      node.reset(c, opcode, left, right);
      return node;
    } else {
      return new ComparisonNode(opcode, left, right);
    }
  }

  public static ConditionalBranch obtainCompare(ESObjectCache c, int opcode, Node left, Node right) {
    ConditionalBranch node = (ConditionalBranch) c.get(13);
    if (node != null) {
      node.reset(c, opcode, left, right);
      return node;
    } else {
      return new ConditionalBranch(opcode, left, right);
    }
  }

  public static IntLiteral obtainInt(ESObjectCache c, int ivalue) {
    IntLiteral node = (IntLiteral) c.get(15);
    if (node != null) {
      node.reset(c, ivalue);
      return node;
    } else {
      return new IntLiteral(ivalue);
    }
  }

  public static FunctionNode obtainFunction(ESObjectCache c, CodeEmitter cw, boolean saveName) {
    FunctionNode node = (FunctionNode) c.get(16);
    if (node != null) {
      node.reset(c, cw, saveName);
      return node;
    } else {
      return new FunctionNode(cw, saveName);
    }
  }

  /**
   * Slot 26 matches the kind given in AssignOpNode's constructor; its reset stores the operator
   * and passes the children to BinaryNode.reset, which releases any old children before installing
   * the new ones.
   */
  public static AssignOpNode obtainCompoundAssign(ESObjectCache c, int opcode, Node left, Node right) {
    AssignOpNode node = (AssignOpNode) c.get(26);
    if (node != null) {
      node.reset(c, opcode, left, right);
      return node;
    } else {
      return new AssignOpNode(opcode, left, right);
    }
  }

  public static NumberLiteral obtainDouble(ESObjectCache c, CodeEmitter cw, double dValue) {
    NumberLiteral node = (NumberLiteral) c.get(28);
    if (node != null) {
      node.reset(c, cw, dValue);
      return node;
    } else {
      return new NumberLiteral(cw, dValue);
    }
  }

  /**
   * FalseLiteral and TrueLiteral carry no operands, so their reset takes only the cache.
   */
  public static FalseLiteral obtainFalse(ESObjectCache c) {
    FalseLiteral node = (FalseLiteral) c.get(29);
    if (node != null) {
      node.reset(c);
      return node;
    } else {
      return new FalseLiteral();
    }
  }

  public static PairNode obtainNew(ESObjectCache c, Node left, Node right) {
    PairNode node = (PairNode) c.get(30);
    if (node != null) {
      node.reset(c, left, right);
      return node;
    } else {
      return new PairNode(left, right);
    }
  }

  public static ElementAccess obtainPostfix(ESObjectCache c, int opcode, Node child) {
    ElementAccess node = (ElementAccess) c.get(34);
    if (node != null) {
      node.reset(c, opcode, child);
      return node;
    } else {
      return new ElementAccess(opcode, child);
    }
  }

  public static UpdateNode obtainPrefix(ESObjectCache c, int opcode, Node child) {
    UpdateNode node = (UpdateNode) c.get(35);
    if (node != null) {
      node.reset(c, opcode, child);
      return node;
    } else {
      return new UpdateNode(opcode, child);
    }
  }

  public static RegExpLiteral obtainRegExp(ESObjectCache c, String pattern, String attributes) {
    RegExpLiteral node = (RegExpLiteral) c.get(36);
    if (node != null) {
      // RegExpLiteral is reused through reset, not reset.
      node.reset(c, pattern, attributes);
      return node;
    } else {
      return new RegExpLiteral(pattern, attributes);
    }
  }

  public static TrueLiteral obtainTrue(ESObjectCache c) {
    TrueLiteral node = (TrueLiteral) c.get(37);
    if (node != null) {
      node.reset(c);
      return node;
    } else {
      return new TrueLiteral();
    }
  }

  public static UnaryNode obtainUnary(ESObjectCache c, int opcode, Node child) {
    UnaryNode node = (UnaryNode) c.get(38);
    if (node != null) {
      node.reset(c, opcode, child);
      return node;
    } else {
      return new UnaryNode(opcode, child);
    }
  }

  /**
   * A null node is ignored. Otherwise the node's own release runs first; for BinaryNode and
   * DeleteNode that returns each child to the cache and nulls the field that held it, before the
   * node itself is recycled.
   */
  public static void release(ESObjectCache c, Node node) {
    if (node == null) {
      return;
    }
    node.release(c);
    int kind;
    // Kinds outside 0 to NUM_TYPES minus one are released but not recycled, which keeps recycle's
    // slot index in range; an AssignOpNode, kind 26, is filed under slot 26, where
    // obtainCompoundAssign looks for it, provided 26 is below NUM_TYPES.
    if ((kind = node.kind) < 0 || kind >= ESObjectCache.NUM_TYPES) {
      return;
    }
    c.recycle(kind, node);
  }
}
