package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

/**
 * The NumberNode class represents a double value.
 */
final class NumberNode extends Node {

    /** index of the value in the constant pool */
    private int constantIndex;

    /** double number */
    private double number;

    /**
     * Create a NumberNode.
     * 
     * @param emitter
     *            the code builder receiving the value
     * @param val
     *            the value of double number
     */
    NumberNode(final CodeEmitter emitter, final double val) {
        // Node type 28.
        super(28);
        setup(emitter, val);
    }

    /**
     * Emit code for this NumberNode to the CodeEmitter given.
     * 
     * @param emitter
     *            the output CodeEmitter
     */
    final void emit(final CodeEmitter emitter) {
        // Emits the constant pool index, not the number itself.
        emitter.emitOp(96, constantIndex);
    }

    /**
     * Return the storage for the value coerced into a long. See the Node.constantValue() method for more.
     * 
     * @return the number value
     */
    final long constantValue() {
        // Built from the stored double, not from the pool entry.
        return Value.makeDoubleValue(number);
    }

    /**
     * Set up the NumberNode.
     * 
     * @param emitter
     *            the code builder.
     * @param value
     *            the value of double number.
     */
    private void setup(final CodeEmitter emitter, final double value) {
        number = value;
        // Each setup calls addConstant on the given emitter. A reused node registers its new value
        // with that emitter.
        constantIndex = emitter.addConstant(new Double(number));
    }

    /**
     * Reset the double value.
     * 
     * @param pool
     *            the <code>ESObjectCache</code> object
     * @param emitter
     *            the code builder
     * @param val
     *            the value of double number
     */
    final void reuse(final ESObjectCache pool, final CodeEmitter emitter, final double val) {
        // Clears the old state before setup records the new number and pool index.
        release(pool);
        super.init();
        setup(emitter, val);
    }
}
