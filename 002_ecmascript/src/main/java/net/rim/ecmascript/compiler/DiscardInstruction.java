package net.rim.ecmascript.compiler;

final class DiscardInstruction extends Node
{
    DiscardInstruction() {
        super(32);
    }
    
    final void emit(final CodeBuilder codeBuilder) {
        // Takes no operand, so -1 is passed.
        codeBuilder.addInstruction(102, -1);
    }
}
