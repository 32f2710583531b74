/*
 * Short-circuit OR node of kind 33 with a branching path for conditions and a value path. The
 * value path matches LogicalAndNode except that opcode -123 replaces -124 before the branch to
 * cont or body.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

final class LogicalOrNode extends BinaryNode {
	private Compiler compiler;

	LogicalOrNode(Compiler compiler, Node left, Node right) {
		super(33, left, right);
		this.compiler = compiler;
	}

	final void reset(ESObjectCache cache, Compiler compiler, Node left,
			Node right) {
		release(cache);
		super.setChildren(left, right);
		this.compiler = compiler;
	}

	@Override
	final void emit(CodeEmitter emitter) {
		// Evaluates left, then branches to body or cont.
		Label cont = new Label(compiler);
		Label body = new Label(compiler);
		left.emit(emitter);
		emitter.emitOp(25, -1);
		emitter.emitOp(-123, -1);
		emitter.addBranch(cont, body);
		emitter.placeLabel(body);
		emitter.emitOp(92, -1);
		right.emit(emitter);
		emitter.setBranch(cont);
		emitter.placeLabel(cont);
	}

	@Override
	final void emitBranch(CodeEmitter emitter, Label cont, Label brk) {
		Label body = new Label(compiler);
		// A true left operand jumps straight to cont, and only a false one reaches body, where the
		// right operand decides.
		left.emitBranch(emitter, cont, body);
		emitter.placeLabel(body);
		right.emitBranch(emitter, cont, brk);
	}

	@Override
	final void release(ESObjectCache cache) {
		super.release(cache);
		compiler = null;
	}
}
