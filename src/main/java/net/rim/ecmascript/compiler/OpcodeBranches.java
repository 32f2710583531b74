package net.rim.ecmascript.compiler;

/**
 * The branch kind of an opcode, as BytecodeVerifier reads it; the kinds are listed in ByteCode.
 */
public final class OpcodeBranches {

    /**
     * Accepts the opcode as a signed byte or as 0-144.
     */
    public static int get(int opcode) {
        return ByteCode.FORMAT[(opcode & 0xff) * 5 + 1];
    }
}
