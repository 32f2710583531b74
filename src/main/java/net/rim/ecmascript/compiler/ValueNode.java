/*
 * Node holding an int operand that emit writes with opcode 36 and that resolve returns unchanged;
 * emitDiscard emits nothing.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

class ValueNode extends Node {
	private int value;

	ValueNode(int value) {
		super(8);
		this.value = value;
	}

	// The first argument only selects this constructor
	protected ValueNode(int kind, int value) {
		// Instances built here get node kind 25 instead of 8.
		super(25);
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

	int resolve(CodeEmitter emitter) {
		return value;
	}

	@Override
	final void emitDiscard(CodeEmitter emitter) {
	}

	@Override
	void emit(CodeEmitter emitter) {
		emitter.emitOp(36, value);
	}
}
