/*
 * Integer literal node of kind 15 that emits its value through emitInt and reports it as a
 * constant integer Value; reset lets a cached instance take a new value.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Value;
import net.rim.ecmascript.util.ESObjectCache;

final class IntLiteral extends Node {
	private int value;

	IntLiteral(int value) {
		super(15);
		this.value = value;
	}

	final void reset(ESObjectCache cache, int value) {
		release(cache);
		super.init();
		this.value = value;
	}

	final int getValue() {
		return value;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		emitter.emitInt(this.value);
	}

	@Override
	final long constantValue() {
		return Value.makeIntegerValue(value);
	}
}
