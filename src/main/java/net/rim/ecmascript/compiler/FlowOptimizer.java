package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * This class is responsible for performing various forms of control flow
 * optimization on the generated code. The class performs this kind of
 * optimization in multiple passes, until no more improvements can be made. It
 * also removes instructions that cannot be reached.
 */
final class FlowOptimizer {
	private Compiler compiler;
	private CodeEmitter code;
	private Vector instructions;

	/**
	 * Creates and initializes an instance of FlowOptimizer
	 * 
	 * @param compiler
	 *            The compilation context
	 * @param code
	 *            The code object being generated
	 */
	FlowOptimizer(Compiler compiler, CodeEmitter code) {
		this.code = code;
		this.instructions = code.getInstructions();
		this.compiler = compiler;
	}

	/**
	 * Marks the given instruction as visited and visits its branch targets
	 * recursively. Targets found beyond a fixed recursion depth are added to
	 * the targets vector instead, to avoid a stack overflow.
	 */
	private void collectTargets(Instruction target, int depth, Vector targets) {
		if (target.isVisited()) {
			return;
		}
		target.setVisited(true);
		for (int i = target.branchCount() - 1; i >= 0; i--) {
			Instruction branch = target.getBranch(i).getTarget();
			// Below depth 50 targets are visited recursively. Deeper ones are queued for optimize
			// to drain, which bounds the Java stack.
			if (depth >= 50) {
				targets.addElement(branch);
			} else {
				collectTargets(branch, depth + 1, targets);
			}
		}
		return;
	}

	/**
	 * This method is the entry point of the flow optimizer. It replaces
	 * redirects to empty returns, threads jumps and removes all instructions
	 * that cannot be reached from the first one, then runs the per-instruction
	 * optimization stages.
	 */
	final void optimize() {
		boolean modified;
		// Repeats while a redirect was replaced or a jump was threaded. Removal alone does not
		// force another round.
		do {
			modified = false;
			// Replace redirects that lead to an empty return
			boolean found = false;
			for (int i = instructions.size() - 1; i >= 0; i--) {
				Object instruction = instructions.elementAt(i);
				if (instruction instanceof Redirect) {
					Redirect redirect = (Redirect) instruction;
					Instruction target = redirect.getTarget().getTarget();
					// Only a Redirect whose target is an empty ReturnNode is swapped for its
					// replacement.
					if ((target instanceof ReturnNode) && (target.isEmpty())) {
						instructions.setElementAt(
								redirect.getReplacement(), i);
						found = true;
					}
				}
			}
			if (found) {
				modified = true;
			}
			// Let the entry label of an empty jump lead to its target
			for (int i = instructions.size() - 1; i >= 0; i--) {
				Object instruction = instructions.elementAt(i);
				if (instruction instanceof JumpInstruction) {
					JumpInstruction bn = (JumpInstruction) instruction;
					if (bn.isEmpty()) {
						// This must run before threading, which follows the link just set.
						bn.getEntry().linkNext(bn.getTarget());
					}
				}
			}
			// Transfer jumps to jumps
			found = false;
			for (int i = instructions.size() - 1; i >= 0; i--) {
				if (((Instruction) instructions.elementAt(i)).optimize()) {
					found = true;
				}
			}
			if (found) {
				modified = true;
			}
			// Now remove any unreachable code
			if (instructions.size() != 0) {
				// Flags from the previous round must be cleared before marking again.
				for (int i = instructions.size() - 1; i >= 0; i--) {
					((Instruction) instructions.elementAt(i))
							.setVisited(false);
				}
				Instruction target = (Instruction) instructions.elementAt(0);
				ESObjectCache cache = ESObjectCache.getInstance();
				Vector targets = cache.getVector();
				collectTargets(target, 0, targets);
				int pending;
				while ((pending = targets.size()) != 0) {
					pending--;
					target = (Instruction) targets.elementAt(pending);
					targets.removeElementAt(pending);
					collectTargets(target, 0, targets);
				}
				cache.recycleVector(targets);
				for (int i = instructions.size() - 1; i >= 0; i--) {
					Instruction scan = (Instruction) instructions
							.elementAt(i);
					if (!scan.isVisited()) {
						// Scanning from the end keeps the remaining lower indexes valid after each
						// removal.
						instructions.removeElement(scan);
					}
				}
			}
		} while (modified);
		// The first two stages are skipped when peephole optimization is off
		// or compact code is requested
		if ((!compiler.isNoPeephole()) && (!compiler.isCompact())) {
			for (int i = instructions.size() - 1; i >= 0; i--) {
				((Instruction) instructions.elementAt(i))
						.optimizeStage1(code);
			}
			for (int i = instructions.size() - 1; i >= 0; i--) {
				((Instruction) instructions.elementAt(i))
						.optimizeStage2(code);
			}
		}
		// Stage 3 is always required
		for (int i = instructions.size() - 1; i >= 0; i--) {
			((Instruction) instructions.elementAt(i)).optimizeStage3(code);
		}
		// Compact mode also flushes the emitter after stage 3.
		if (compiler.isCompact()) {
			code.flush();
		}
	}
}
