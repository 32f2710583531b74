/*
 * Expression node of kind 16 that emits opcode 91 with the target emitter's index and, when a name
 * was saved, stores the result under that name with opcode 117; pooled instances are reused
 * through release and reset.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class FunctionNode extends Node {
	private CodeEmitter target;
	private String name;

	FunctionNode(CodeEmitter target, boolean saveName) {
		super(16);
		assign(target, saveName);
	}

	final void reset(ESObjectCache cache, CodeEmitter target,
			boolean saveName) {
		// Release has to come before assign, because assign sets name only when saveName is true,
		// so a recycled node would otherwise keep an earlier name.
		release(cache);
		super.init();
		assign(target, saveName);
	}

	@Override
	final void emit(CodeEmitter emitter) {
		emitter.emitOp(91, target.getIndex());
		emitter.flush();
		if (name != null) {
			emitter.emitOp(25, -1);
			emitter.emitOp(117, emitter.addName(name));
		}
	}

	@Override
	final void emitDiscard(CodeEmitter emitter) {
		// Without a saved name, the discarded form emits no code at all.
		if (name != null) {
			emitter.flush();
			emitter.emitOp(91, target.getIndex());
			emitter.emitOp(117, emitter.addName(name));
		}
	}

	private void assign(CodeEmitter target, boolean saveName) {
		this.target = target;
		if (saveName) {
			name = this.target.getId();
		}
	}

	@Override
	final void release(ESObjectCache cache) {
		super.release(cache);
		target = null;
		name = null;
	}
}
