package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class LoopNode extends BinaryNode {
	private Compiler compiler;

	LoopNode(Compiler compiler, Node left, Node right) {
		super(33, left, right);
		this.compiler = compiler;
	}

	final void reinit(ESObjectCache cache, Compiler compiler, Node left,
			Node right) {
		release(cache);
		super.setChildren(left, right);
		this.compiler = compiler;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		// Evaluates first, then branches to body or cont.
		Label cont = new Label(compiler);
		Label body = new Label(compiler);
		first.emit(emitter);
		emitter.emitOp(25, -1);
		emitter.emitOp(-123, -1);
		emitter.emitJumpPair(cont, body);
		emitter.bindLabel(body);
		emitter.emitOp(92, -1);
		second.emit(emitter);
		// This goto targets the label bound right after it. Such a jump encodes to no bytes when
		// that label is the next entry.
		emitter.emitGoto(cont);
		emitter.bindLabel(cont);
	}

	@Override
	final void emitBranch(CodeEmitter emitter, Label cont, Label brk) {
		Label body = new Label(compiler);
		first.emitBranch(emitter, cont, body);
		emitter.bindLabel(body);
		second.emitBranch(emitter, cont, brk);
	}

	@Override
	final void release(ESObjectCache cache) {
		super.release(cache);
		compiler = null;
	}
}
