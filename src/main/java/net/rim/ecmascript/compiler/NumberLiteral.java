/*
 * Floating-point literal node of kind 28 whose value is added to the emitter's constant pool when
 * assigned. emit then writes only opcode 96 with that pool index, and constantValue reports the
 * double as a Value.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

final class NumberLiteral extends Node {
	private double value;
	private int constantIndex;

	NumberLiteral(CodeEmitter emitter, double value) {
		super(28);
		assign(emitter, value);
	}

	/**
	 * Each reset adds the constant again and keeps the new pool index.
	 */
	final void reset(ESObjectCache cache, CodeEmitter emitter, double value) {
		release(cache);
		super.init();
		assign(emitter, value);
	}

	@Override
	final void emit(CodeEmitter emitter) {
		emitter.emitOp(96, this.constantIndex);
	}

	@Override
	final long constantValue() {
		return Value.makeDoubleValue(value);
	}

	private void assign(CodeEmitter emitter, double value) {
		this.value = value;
		constantIndex = emitter.addConstant(new Double(value));
	}

}
