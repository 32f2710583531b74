package net.rim.ecmascript.compiler;

/**
 * The operand type of an opcode, as BytecodeVerifier reads it; the types are listed in ByteCode.
 */
public final class OperandTypes {

    /**
     * Accepts the opcode as a signed byte or as 0-144.
     */
    public static int get(int opcode) {
        return ByteCode.FORMAT[(opcode & 0xff) * 5 + 0];
    }
}
