package net.rim.ecmascript.compiler;

/**
 * A basic block: straight-line code, written by the emitter as finished bytes, followed by the
 * control transfer that the subclass encodes (jump, conditional branch, return, throw, ret, try,
 * jsr). The entry label marks the first byte of the block. A block whose body is empty is
 * isEmpty; a conditional branch may overwrite the last body byte when it is a compare opcode.
 */
abstract class Instruction {
    Label entry;
    private byte[] body;
    private int length;
    private int lastOp = -1;
    private int offset;
    private int size;
    private boolean visited;

    Instruction(Instruction prev) {
        this(prev.entry);
        setBody(prev.body, prev.length, prev.lastOp);
    }

    Instruction(Label entry) {
        this.entry = entry;
        entry.setTarget(this);
    }

    final void setBody(byte[] body, int length, int lastOp) {
        this.body = body;
        this.length = length;
        this.lastOp = lastOp;
    }

    Label getEntry() {
        return entry;
    }

    abstract int branchCount();

    abstract Label getBranch(int index);

    boolean optimize() {
        return false;
    }

    abstract int encode(Label next, byte code[], int offset);

    final boolean isEmpty() {
        return length == 0;
    }

    /**
     * The opcode the body ends with, as a signed byte, or -1 when the body is empty.
     */
    final byte getCompareOp() {
        return (byte) lastOp;
    }

    final boolean isVisited() {
        return visited;
    }

    final void setVisited(boolean visited) {
        this.visited = visited;
    }

    void optimizeStage1(CodeEmitter emitter) { }

    void optimizeStage2(CodeEmitter emitter) { }

    void optimizeStage3(CodeEmitter emitter) { }

    /**
     * Writes the body and then the transfer. With a null code array only the end offset is
     * returned, so layout(null, next, null, 0) is the block size.
     */
    final int layout(CodeEmitter emitter, Label next, byte code[], int offset) {
        if (code != null && length != 0) {
            System.arraycopy(body, 0, code, offset, length);
        }
        return encode(next, code, offset + length);
    }

    final void setSize(int size) {
        this.size = size;
    }

    final int computeOffset(int offset) {
        this.offset = offset;
        return offset + size;
    }

    final int getOffset() {
        return offset;
    }

    /**
     * Tries a shorter encoding; true when one was chosen. Sizes only shrink, so assembly ends.
     */
    boolean simplify() {
        return false;
    }

    /**
     * Whether a short branch written at position (relative to this block, as recorded by the
     * last sizing pass) reaches target: opcode + 1, then an 8-bit offset from the offset byte.
     */
    final boolean checkOffset(int position, Label target) {
        int distance = target.getTarget().getOffset() - (offset + position + 1);
        return distance >= -128 && distance <= 127;
    }

    boolean hasValue() {
        return true;
    }

    boolean needsScope() {
        return false;
    }

    void dump(CodeEmitter emitter, Compiler owner, int depth) {
        entry.print(owner);
        owner.print(": ");
        for (int i = 0; i < length; i++) {
            owner.printInt(body[i]);
            owner.print(" ");
        }
    }
}
