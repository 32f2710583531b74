/*
 * Holds a regular expression's source and flags and emits code that builds the RegExp object at
 * runtime; the node can be released and reset for reuse through the object cache.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.runtime.Names;
import net.rim.ecmascript.util.ESObjectCache;

final class RegExpLiteral extends Node
{
    private String flags;
    private String source;
    
    RegExpLiteral(final String source, final String flags) {
        super(36);
        this.assignFields(source, flags);
    }
    
    // Emits "new RegExp(source, flags)".
    final void emit(final CodeEmitter codeBuilder) {
        final int nameIndex = codeBuilder.addName(Names.RegExp);
        codeBuilder.emitOp(103, nameIndex);
        // Opcode 36 is the same getfield opcode NameReference emits.
        codeBuilder.emitOp(36, codeBuilder.addName(Names.RegExp));
        // Source, then flags, are pushed as string-table entries, matching the argument count 2
        // below.
        codeBuilder.emitOp(104, codeBuilder.addString(this.source));
        codeBuilder.emitOp(104, codeBuilder.addString(this.flags));
        codeBuilder.emitOp(8, 2);
    }
    
    private void assignFields(final String source, final String flags) {
        this.flags = flags;
        this.source = source;
    }
    
    final void release(final ESObjectCache esObjectCache) {
        super.release(esObjectCache);
        this.flags = null;
        this.source = null;
    }
    
    /**
     * The old strings are cleared before init, and the new ones are stored afterwards.
     */
    final void reset(final ESObjectCache esObjectCache, final String source, final String flags) {
        this.release(esObjectCache);
        super.init();
        this.assignFields(source, flags);
    }
}
