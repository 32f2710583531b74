package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.Asserts;

/**
 * Helper class for assembling the generated instructions into a code array
 */
final class CodeAssembler {
	private CodeEmitter code;
	/**
	 * This is the emitter's own vector, not a copy. The instruction count must not change during
	 * assemble.
	 */
	private Vector instructions;

	/**
	 * Creates and initializes an instance of CodeAssembler
	 * 
	 * @param code
	 *            The code emitter to use
	 */
	CodeAssembler(CodeEmitter code) {
		this.code = code;
		this.instructions = code.getInstructions();
	}

	/**
	 * Assembles the code by computing instruction sizes and offsets, repeating
	 * this until no instruction changes its encoding any more, and then
	 * building a byte array and actually encoding the instructions.
	 */
	final void assemble() {
		int instrCount = instructions.size();
		Instruction current;
		int codeSize;
		boolean changed;
		do {
			// Compute instruction sizes
			for (int i = 0, size = instrCount - 1; i < size; i++) {
				current = (Instruction) instructions.elementAt(i);
				// With a null code array, layout returns only the end offset.
				current.setSize(current.layout(null, ((Instruction) instructions
						.elementAt(i + 1)).getEntry(), null, 0));
			}
			if (instrCount != 0) {
				current = (Instruction) instructions.elementAt(instrCount - 1);
				current.setSize(current.layout(null, null, null, 0));
			}
			// Compute instruction offsets and the size of the code array
			codeSize = 0;
			for (int i = 0, size = instructions.size(); i < size; i++) {
				current = (Instruction) instructions.elementAt(i);
				codeSize = current.computeOffset(codeSize);
			}
			// Let the instructions pick a shorter encoding where possible
			changed = false;
			// A shorter encoding moves every later offset, so sizes and offsets are computed
			// again. The loop ends after a pass in which no instruction changed.
			for (int i = instructions.size() - 1; i >= 0; i--) {
				if (((Instruction) instructions.elementAt(i)).simplify()) {
					changed = true;
				}
			}
		} while (changed);
		// Emit the instructions
		byte codeArray[] = new byte[codeSize];
		code.setCode(codeArray);
		codeSize = 0;
		// The write pass uses the same successor labels as sizing, so each instruction keeps the
		// size it was given.
		for (int i = 0, size = instrCount - 1; i < size; i++) {
			current = (Instruction) instructions.elementAt(i);
			Instruction next = (Instruction) instructions
					.elementAt(i + 1);
			codeSize = current.layout(code, next.getEntry(), codeArray,
					codeSize);
		}
		if (instrCount != 0) {
			current = (Instruction) instructions.elementAt(instrCount - 1);
			codeSize = current.layout(code, null, codeArray, codeSize);
		}
	}

	/**
	 * Encodes the low 16 bits of an integer as two bytes in big-endian order.
	 * This method does not compute any offsets.
	 * 
	 * @param value
	 *            The integer to encode
	 * @param code
	 *            The code array, or null to only compute the size
	 * @param offset
	 *            The offset
	 * @return the new offset, the previous offset + two
	 */
	static int encodeShort(int value, byte code[], int offset) {
		if (code != null) {
			// A target or index past 16 bits (code or tables too large) cannot be written.
			if (value > 0xFFFF)
				throw new IllegalStateException("Code too large");
			code[offset] = (byte) (value >> 8);
			code[offset + 1] = (byte) value;
		}
		return offset + 2;
	}

	/**
	 * Encodes one byte. This method does not compute any offsets.
	 * 
	 * @param value
	 *            The value to encode
	 * @param code
	 *            The code array, or null to only compute the size
	 * @param offset
	 *            The offset
	 * @return the new offset, the previous offset + one
	 */
	static int encodeByte(int value, byte code[], int offset) {
		if (code != null) {
			code[offset] = (byte) value;
		}
		return offset + 1;
	}

	/**
	 * Encodes a jump instruction.
	 * 
	 * @param opcode
	 *            The opcode
	 * @param shortForm
	 *            If set, opcode + 1 is written followed by a one-byte offset
	 *            relative to the end of the instruction; otherwise the opcode
	 *            is written followed by the two-byte target offset
	 * @param target
	 *            The jump target label
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset
	 */
	static int encodeJump(int opcode, boolean shortForm, Label target, byte code[],
			int offset) {
		if (shortForm) {
			offset = encodeByte(opcode + 1, code, offset);
			// The distance is taken from just after the opcode byte. Example: at 10 jumping to 4
			// writes 4 - 11 = -7. Only its low byte is kept.
			return encodeByte(target.getTarget().getOffset() - offset, code,
					offset);
		}
		offset = encodeByte(opcode, code, offset);
		// The long form stores the absolute target offset in two bytes.
		return encodeShort(target.getTarget().getOffset(), code, offset);
	}

	/**
	 * Encodes a byte pair. This method does not compute any offsets.
	 * 
	 * @param first
	 *            The first byte
	 * @param second
	 *            The second byte
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset, the previous offset + two
	 */
	static int encodeBytePair(int first, int second, byte code[], int offset) {
		offset = encodeByte(first, code, offset);
		offset = encodeByte(second, code, offset);
		return offset;
	}

	/**
	 * Encodes a byte followed by a short. This method does not compute any
	 * offsets.
	 * 
	 * @param first
	 *            The first byte to encode
	 * @param second
	 *            The short to encode
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset, the previous offset + three
	 */
	static int encodeByteShort(int first, int second, byte code[], int offset) {
		offset = encodeByte(first, code, offset);
		offset = encodeShort(second, code, offset);
		return offset;
	}

	/**
	 * Encodes a byte followed by an integer. This method does not compute any
	 * offsets.
	 * 
	 * @param first
	 *            The byte to encode
	 * @param second
	 *            The integer to encode
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset, the previous offset + five
	 */
	static int encodeByteInt(int first, int second, byte code[], int offset) {
		offset = encodeByte(first, code, offset);
		if (code != null) {
			int value = second;
			// Big-endian. Example: 0x01020304 gives 01 02 03 04.
			code[offset] = (byte) (value >> 24);
			code[offset + 1] = (byte) (value >> 16);
			code[offset + 2] = (byte) (value >> 8);
			code[offset + 3] = (byte) value;
		}
		return offset + 4;
	}

	/**
	 * Encodes a jump to the label with the given index in the compilation
	 * context.
	 * 
	 * @param owner
	 *            The compilation context (needed to resolve the label offset)
	 * @param opcode
	 *            The opcode
	 * @param shortForm
	 *            If set, opcode + 1 is written followed by a one-byte relative
	 *            offset; otherwise the opcode followed by a two-byte offset
	 * @param index
	 *            The target label index
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset, previous + 2 if shortForm or previous + 3 otherwise
	 */
	static int encodeJumpTo(Compiler owner, int opcode, boolean shortForm,
			int index, byte code[], int offset) {
		if (shortForm) {
			offset = encodeByte(opcode + 1, code, offset);
			// Same layout as encodeJump, with the label looked up by index in owner.
			return encodeByte(owner.labelAt(index).getTarget().getOffset()
					- offset, code, offset);
		}
		offset = encodeByte(opcode, code, offset);
		return encodeShort(owner.labelAt(index).getTarget().getOffset(), code,
				offset);
	}

	/**
	 * Emits a "compact int" for a given opcode. This is either the opcode
	 * followed by a byte, or opcode + 1 followed by a short when the operand
	 * does not fit in 0..127.
	 * 
	 * @param opcode
	 *            The opcode
	 * @param value
	 *            The operand.
	 * @param code
	 *            The code array
	 * @param offset
	 *            The offset
	 * @return the new offset, either previous offset + two or previous offset +
	 *         three
	 */
	static int encodeCompact(int opcode, int value, byte code[], int offset) {
		// Operands in 0..127 take two bytes, as [opcode, value]. Anything else takes three bytes
		// with opcode + 1. Example: 200 gives [opcode+1, 0x00, 0xC8], and -1 gives [opcode+1,
		// 0xFF, 0xFF].
		if ((value < 0) || (value > 127)) {
			// Opcode -128 is only allowed with the one-byte operand.
			Asserts.check(opcode != -128);
			offset = encodeByteShort(opcode + 1, value, code, offset);
		} else {
			offset = encodeBytePair(opcode, value, code, offset);
		}
		return offset;
	}

}
