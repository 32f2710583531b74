package net.rim.ecmascript.compiler;

import net.rim.ecmascript.util.ESObjectCache;

/**
 * Node for operators that read a reference, combine it with a value
 * and write the result back.
 * <p>
 * The following variants of the reference exist:<br>
 * <li>local variable
 * <li>property
 * <li>indexed element
 */
final class CompoundAssignNode extends ReferenceNode {
	
	private int opcodeArg;
	
	//
	// Constructor
	//
	
	/**
	 * Constructor.
	 * @param opcode operator code
	 * @param reference reference expression
	 * @param value value operand
	 */
	CompoundAssignNode(int opcode, Node reference, Node value) {
		// The opcode 26 is also the key NodeFactory.unaryNode2 reads from the cache, so the two
		// must stay equal or a recycled node is fetched as the wrong type.
		super(26, reference, value);
		this.opcodeArg = opcode;
	}
	
	//
	// Node methods
	//
	
	final void emit(CodeBuilder builder) {
		// prepareRef selects the reference kind; a result outside 0 to 3 emits nothing.
		switch (prepareRef(builder)) {
			case 0:
				// local variable
				builder.emit(36, ((IndexNode) left).resolve(builder));
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				// Only this instruction differs from emitValue, which duplicates the combined
				// result here instead.
				builder.emit(25, -1);
				builder.emit(117, ((IndexNode) left).getIndex());
				return;
			case 1:
				// property
				builder.emit(25, -1);
				builder.emit(34, ((PropertyNode) left).getIndex());
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.emit(26, -1);
				builder.emit(114, ((PropertyNode) left).getIndex());
				return;
			case 2:
				// indexed element
				builder.emit(28, -1);
				builder.emit(33, -1);
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.emit(27, -1);
				builder.emit(113, -1);
				return;
			case 3:
				// not a reference: emit the operand and a reference error
				right.emit(builder);
				emitReferenceError(builder, 2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Like emit, but the combined result is duplicated before the store so one copy stays behind
	 * as the value of the expression.
	 */
	final void emitValue(CodeBuilder builder) {
		switch (prepareRef(builder)) {
			case 0:
				builder.emit(36, ((IndexNode) left).resolve(builder));
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.duplicate();
				builder.emit(117, ((IndexNode) left).getIndex());
				return;
			case 1:
				builder.emit(25, -1);
				builder.emit(34, ((PropertyNode) left).getIndex());
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.duplicate();
				builder.emit(114, ((PropertyNode) left).getIndex());
				return;
			case 2:
				builder.emit(28, -1);
				builder.emit(33, -1);
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.duplicate();
				builder.emit(113, -1);
				return;
			case 3:
				// The operand is still compiled before the reference error is emitted.
				right.emit(builder);
				emitReferenceError(builder, 2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Like emit, but nothing is placed between the operator and the store, since the result is not
	 * used.
	 */
	final void emitDiscard(CodeBuilder builder) {
		switch (prepareRef(builder)) {
			case 0:
				switch (opcodeArg) {
					case -126:
					case 0:
						// The short form needs an integer literal; for opcode -126 the literal is
						// negated first, so 5 is packed as -5. Integer.MIN_VALUE stays negative
						// after negation and fails the range check.
						if (right instanceof IntNode) {
							// a byte-sized integer operand is packed together
							// with the local slot into a single instruction
							int value = ((IntNode) right).getValue();
							if (opcodeArg == -126) {
								value = -value;
							}
							if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
								// The byte value goes in the top 8 bits and the resolved slot
								// below it, so -5 puts 0xFB in the top byte.
								builder.emit(78, value << 24 | ((IndexNode) left).resolve(builder));
								return;
							}
						}
						break;
					default:
						break;
				}
				builder.emit(36, ((IndexNode) left).resolve(builder));
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.emit(117, ((IndexNode) left).getIndex());
				return;
			case 1:
				builder.emit(25, -1);
				builder.emit(34, ((PropertyNode) left).getIndex());
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.emit(114, ((PropertyNode) left).getIndex());
				return;
			case 2:
				builder.emit(28, -1);
				builder.emit(33, -1);
				right.emit(builder);
				builder.emit(opcodeArg, -1);
				builder.emit(113, -1);
				return;
			case 3:
				right.emit(builder);
				emitReferenceError(builder, 2);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reinitializes this node for reuse from the object cache.
	 * 
	 * @param cache object cache
	 * @param opcode operation opcode
	 * @param left left operand
	 * @param right right operand
	 */
	final void reset(ESObjectCache cache, int opcode, Node left, Node right) {
		// reinit recycles the current operands before the new ones are stored.
		super.reinit(cache,left, right);
		this.opcodeArg = opcode;
	}
}
