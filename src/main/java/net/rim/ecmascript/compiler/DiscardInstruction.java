/*
 * Node whose emit step writes opcode 102 with an argument of -1.
 */
package net.rim.ecmascript.compiler;

final class DiscardInstruction extends Node
{
    DiscardInstruction() {
        super(32);
    }
    
    final void emit(final CodeEmitter codeBuilder) {
        codeBuilder.emitOp(102, -1);
    }
}
