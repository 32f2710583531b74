package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * A named field reference on a child node. Holds the index of the encoded
 * name in the emitter's name table.
 */
final class NameReference extends SingleChildNode {
  private int nameIndex;

  /**
   * Call init on the base class and encode name.
   *
   * @param emitter the CodeEmitter the name is added to
   * @param child node representing the base object
   * @param nsPrefix namespace prefix, or null
   * @param nsLocalName local name
   * @param isAttr true if the name refers to an attribute
   */
  NameReference (CodeEmitter emitter, Node child, String nsPrefix,
                 String nsLocalName, boolean isAttr) {
    super (14, child);
    encodeName (emitter, nsPrefix, nsLocalName, isAttr);
  }

  @Override
  final void emit (CodeEmitter emitter) {
    child.emit (emitter);
    // getfield
    emitter.emitOp (34, nameIndex);
  }

  final int getNameIndex () {
    return nameIndex;
  }

  /**
   * Set the nameIndex field to the index of the encoded name in the CodeEmitter's name table.
   *
   * There are 3 variations on the symbol in the table.
   * 1. Simple name.
   * 2. '@'<name> for an attribute without a prefix.
   * 3. Prefixed form: '1'/'0'<pre len><local len><pre><local>
   * "0" means element reference, "1" means attribute reference;
   * the lengths are written as the character '0' plus the length.
   * @param emitter the CodeEmitter where the name string is added
   * @param prefix namespace prefix, or null
   * @param localName local name
   * @param isAttr true if it refers to an Attribute
   */
  private void encodeName (CodeEmitter emitter, String prefix, String localName, boolean isAttr) {
    // With a prefix, prefix "ns", local name "id" and isAttr true encode as "122nsid". Each length
    // is a single character '0' plus the length, so a length of 10 becomes ':'.
    if (prefix != null) {
     StringBuffer buffer = new StringBuffer ();

      // '0' means Element name '1' means Attribute name
      buffer.append (isAttr ? '1' : '0');
      // the prefix length
      buffer.append ((char)('0' + prefix.length ()));
      // the local name length
      buffer.append ((char)('0' + localName.length ()));
      // the prefix literal string
      buffer.append (prefix);
      // the local part literal string
      buffer.append (localName);
      localName = buffer.toString ();
    }
    else {
      // Without a prefix, an element name is stored unchanged, and an attribute differs only by
      // its leading '@'.
      if (isAttr)
        localName = "@" + localName;
    }
    // The node keeps only the index, and emit writes it as the getfield operand.
    this.nameIndex = emitter.addName (localName);
  }

  /**
   * Release, then set the child and encode the name.
   *
   * @param allocator the object cache
   * @param emitter the CodeEmitter the name is added to
   * @param child node representing the base object
   * @param nsPrefix namespace prefix, or null
   * @param nsLocalName local name
   * @param isAttr true if the name is for an attribute
   */
  final void reset (ESObjectCache allocator, CodeEmitter emitter,
                     Node child, String nsPrefix, String nsLocalName,
                     boolean isAttr) {
    // Release runs before the new child is set and the name is encoded again into the given
    // emitter.
    release (allocator);
    super.setChild (child);
    encodeName (emitter, nsPrefix, nsLocalName, isAttr);
  }

}
