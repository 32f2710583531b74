package net.rim.ecmascript.compiler;

/**
 * The number of values an opcode leaves on the stack less the number it takes; see ByteCode.
 */
public final class OpcodeStackEffect {

    /**
     * Accepts the opcode as a signed byte or as 0-144.
     */
    public static int get(int opcode) {
        return ByteCode.FORMAT[(opcode & 0xff) * 5 + 2];
    }
}
