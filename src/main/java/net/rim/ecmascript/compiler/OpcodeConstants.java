package net.rim.ecmascript.compiler;

/**
 * Marks the classes that write opcodes. They write the opcode numbers of OpcodeStrings as
 * literals, so this holds no constants; the format of each opcode is defined in ByteCode.
 */
public interface OpcodeConstants {
}
