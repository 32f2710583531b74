package net.rim.ecmascript.compiler;

import java.util.Vector;

import net.rim.ecmascript.util.Asserts;

/**
 * Code Assembler
 */
final class CodeAssembler {
    /**
     * The wrapped emitter
     */
    private CodeBuilder emitter;

    /**
     * The code blocks
     */
    private Vector blocks;

    /**
     * Creates an assembler for the given builder
     * 
     * @param emitter
     *            the wrapped code builder
     */
    CodeAssembler(final CodeBuilder emitter) {
        this.emitter = emitter;
        this.blocks = emitter.getBlocks();
    }

    /**
     * Build up the code stream.
     */
    final void assemble() {
        // For an empty list, last is -1. The loops then do nothing and the size checks skip the
        // final block.
        final int size = blocks.size();
        final int last = size - 1;
        int offset, i;
        boolean dirty;
        BranchNode blk, next;
        // Sizes are recomputed until no block's tryResolve reports a change. A branch switching to
        // the short form moves later offsets, which can let other branches fit.
        do {
            for (i = 0; i < last; i++) {
                blk = (BranchNode) blocks.elementAt(i);
                next = (BranchNode) blocks.elementAt(i + 1);
                // A null code array only measures. Each block's fall-through is the label from the
                // following block's getNext. The last block has none.
                blk.setSize(blk.layout(null, next.getNext(), null, 0));
            }

            if (size != 0) {
                blk = (BranchNode) blocks.elementAt(last);
                blk.setSize(blk.layout(null, null, null, 0));
            }

            offset = 0;
            for (i = 0; i < size; i++) {
                // Offsets are assigned cumulatively. After the loop, offset is the total code
                // length.
                offset = ((BranchNode) blocks.elementAt(i)).measure(offset);
            }
            dirty = false;
            for (i = blocks.size() - 1; i >= 0; i--) {
                blk = (BranchNode) blocks.elementAt(i);
                if (blk.tryResolve()) {
                    dirty = true;
                }
            }

        } while (dirty);

        // The array is sized from the last measuring pass. The writing pass below must produce
        // exactly the same sizes, so the block states must not change between them.
        byte[] code = new byte[offset];
        emitter.setCode(code);

        offset = 0;
        for (i = 0; i < last; i++) {
            blk = (BranchNode) blocks.elementAt(i);
            next = (BranchNode) blocks.elementAt(i + 1);
            offset = blk.layout(emitter, next.getNext(), code, offset);
        }
        if (size != 0) {
            blk = (BranchNode) blocks.elementAt(last);
            blk.layout(emitter, null, code, offset);
        }
    }

    /**
     * Write a short integer to <code>code</code>, high byte first.
     * 
     * @param val
     *            the value
     * @param code
     *            the stream to write to
     * @param p
     *            the current position of the stream
     * @return the new stream position
     */
    static int writeShort(final int val, final byte[] code, final int p) {
        if (code != null) {
            // High byte first. Example: 0x1234 writes 0x12, then 0x34.
            code[p] = (byte) (val >> 8);
            code[p + 1] = (byte) val;
        }
        // p advances even when code is null, which is what the measuring passes rely on.
        return p + 2;
    }

    /**
     * Write a byte to <code>code</code>.  
     * 
     * @param val
     *            the value
     * @param code
     *            the stream to write to
     * @param p
     *            the current position of the stream
     * @return the new stream position
     */
    static int writeByte(final int val, final byte[] code, final int p) {
        if (code != null) {
            code[p] = (byte) val;
        }

        return p + 1;
    }

    /**
     * Write a branch to <code>label</code>.
     * 
     * @param opcode
     *            the opcode to execute
     * @param big
     *            use the short form: opcode + 1 followed by a one byte relative offset
     * @param label
     *            the target label
     * @param code
     *            the code stream
     * @param p
     *            the position in the code stream
     * @return the new offset in the stream
     */
    static int writeBranch(final int opcode, final boolean big, final Label label, final byte[] code, int p) {
        int offset;
        // Short form, 2 bytes: the relative offset is taken from the position after the opcode
        // byte. Example: opcode at 10 and target at 20 writes 9. Only the low 8 bits are kept.
        if (big) {
            p = writeByte(opcode + 1, code, p);
            offset = label.getTarget().getOffset() - p;
            p = writeByte(offset, code, p);
        } else {
            // Long form, 3 bytes: the opcode followed by the absolute target offset.
            p = writeByte(opcode, code, p);
            p = writeShort(label.getTarget().getOffset(), code, p);
        }

        return p;
    }

    /**
     * Write an opcode followed by a one byte value.
     * 
     * @param opcode
     *            the opcode
     * @param val
     *            the value to write
     * @param code
     *            the array to write to
     * @param p
     *            the current position in the array
     * @return new p 
     */
    static int writeTwoBytes(final int opcode, final int val, final byte[] code, int p) {
        // The opcode comes first, then the value's low byte.
        return writeByte(val, code, writeByte(opcode, code, p));
    }

    /**
     * Set <code>opcode</code> at current place of in the stream, then write a short integer.
     * 
     * @param opcode
     *            the opcode
     * @param val
     *            the value to write
     * @param code
     *            the array to write to
     * @param p
     *            the current position in the array
     * @return new p 
     */
    static int writeByteAndShort(final int opcode, final int val, final byte[] code, int p) {
        return writeShort(val, code, writeByte(opcode, code, p));
    }

    /**
     * Write an opcode followed by a 32 bit integer to <code>code</code>. 
     * 
     * @param opcode
     *            the opcode
     * @param val
     *            the value to write
     * @param code
     *            the array to write to
     * @param p
     *            the current position in the array
     */
    static int writeInt(final int opcode, final int val, final byte[] code, int p) {
        // 5 bytes in all: the opcode, then val high byte first. Example: 0x01020304 writes 01 02
        // 03 04.
        p = writeByte(opcode, code, p);
        if (code != null) {
            code[p] = (byte) (val >> 24);
            code[p + 1] = (byte) (val >> 16);
            code[p + 2] = (byte) (val >> 8);
            code[p + 3] = (byte) val;
        }
        
        return p + 4;
    }

    /**
     * Jump to a label of the compiler. 
     * 
     * @param comp
     *            the compiler to get the label from
     * @param opcode
     *            the branch opcode 
     * @param big
     *            use the short form: opcode + 1 followed by a one byte relative offset
     * @param target
     *            the target label
     * @param code
     *            the array to write to
     * @param p
     *            the current position in the array
     */
    static int writeBranchTo(final Compiler comp, final int opcode, final boolean big, final int target, final byte[] code, int p) {
        int offset;

        // Same layout as writeBranch, with the label looked up by number in comp.
        if (big) {
            p = writeByte(opcode + 1, code, p);
            offset = comp.getLabel(target).getTarget().getOffset() - p;
            p = writeByte(offset, code, p);

        } else {
            p = writeByte(opcode, code, p);
            p = writeShort(comp.getLabel(target).getTarget().getOffset(), code, p);
        }

        return p;
    }

    /**
     * Generate a bytecode which can access a range of 16 bit integers. If <code>idx</code> is in to a single byte range,
     * generate a one byte index version bytecode or generate a two byte index version.
     * 
     * @param opcode
     *            the variable access opcode
     * @param idx
     *            the constants pool index of the variable
     * @param code
     *            the array to write to
     * @param p
     *            the current position in the array
     */
    static int writeIndexed(final int opcode, final int idx, final byte[] code, int p) {
        // 0..127 takes 2 bytes: the opcode and one index byte. Any other value, negatives
        // included, takes 3 bytes: opcode + 1 and the low 16 bits of idx.
        if (idx >= 0 && idx <= 127) {
            p = writeTwoBytes(opcode, idx, code, p);
        } else {
            // The wide form is not allowed for opcode -128.
            Asserts.check(opcode != -128);
            p = writeByteAndShort(opcode + 1, idx, code, p);
        }
        return p;
    }

}
