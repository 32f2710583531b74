package net.rim.ecmascript.runtime;

/**
 * This class implements a generic enumeration to perform "for in" style
 * iteration. It only has package visibility and is used internally by the
 * runtime library.
 * 
 */

final class PropertyEnumerator extends ESObject {
  private Object[] items;
  private int      _index;

  /**
   * Creates a new PropertyEnumerator instance with the specified base object
   * 
   * @param baseObject the base object to enumerate over.
   */
  PropertyEnumerator(ESObject baseObject) {
    // Names are taken once here, so properties added during the loop are not visited. A null base
    // enumerates nothing.
    if (baseObject != null)
      items = baseObject.getPropertyNames();
    else
      items = new Object[0];
  }

  /**
   * Returns true if further enumeration is possible.
   * 
   * @return true if further elements are available in this PropertyEnumerator
   */
  final boolean hasMoreElements() {
    return _index < items.length;
  }

  /**
   * Returns the next item in the iteration.
   * 
   * @return the next element in the iteration
   */
  final Object nextElement() {
    // No bounds check. Call hasMoreElements first, or this throws ArrayIndexOutOfBoundsException.
    return items[_index++];
  }
}
