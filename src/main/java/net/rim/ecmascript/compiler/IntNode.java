package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * The IntNode class represents an integral value.
 */
final class IntNode extends Node {

    /**
     * the value of this node
     */
    private int _value;

    /**
     * Create a IntNode object.
     * 
     * @param value
     *            the value of this node
     */
    IntNode(final int value) {
        // Node type 15.
        super(15);
        this._value = value;
    }

    /**
     * Emit an integer to the code stream.
     * 
     * @param emitter
     *            the CodeEmitter to write to
     */
    final void emit(final CodeEmitter emitter) {
        // The encoding is left to emitInt.
        emitter.emitInt(_value);
    }

    /**
     * Return an integer.
     * 
     * @return the value of this node
     */
    final int getValue() {
        return _value;
    }

    /**
     * Typecast the value to long.
     * 
     * @return the value of this node
     */
    final long constantValue() {
        // Built with makeIntegerValue, where NumberNode uses makeDoubleValue.
        return Value.makeIntegerValue(_value);
    }

    /**
     * Set a new value.
     * 
     * @param pool
     *            the value cache
     * @param value
     *            the new value
     */
    final void reset(final ESObjectCache pool, final int value) {
        // Releases and reinitialises the node before the new value is stored.
        super.release(pool);
        super.init();
        this._value = value;
    }

}
