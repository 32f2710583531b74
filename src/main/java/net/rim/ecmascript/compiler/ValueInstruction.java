/*
 * Node emitting opcode 36 with an operand from resolve, which first writes opcode 32 with -1 and
 * then returns the stored index.
 */
package net.rim.ecmascript.compiler;

final class ValueInstruction extends IndexNode
{
    ValueInstruction(final int n) {
        super(25, n);
    }
    
    final void emit(final CodeEmitter codeBuilder) {
        codeBuilder.emitOp(36, this.resolve(codeBuilder));
    }
    
    final int resolve(final CodeEmitter codeBuilder) {
        codeBuilder.emitOp(32, -1);
        return super.getIndex();
    }
}
