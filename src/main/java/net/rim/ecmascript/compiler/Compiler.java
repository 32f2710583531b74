package net.rim.ecmascript.compiler;

import java.io.PrintStream;
import java.util.Vector;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.util.Resources;

/**
 * Compiles one script text, once: compile() parses it, optimizes and assembles the global code
 * and every function nested in it, and returns the global code's CompiledScript (see CodeEmitter
 * for its layout). With flag 0x2000000 the text is one function expression (the Function
 * constructor's); getFirstFunction() on the result is that function.
 */
public final class Compiler {
    private static final int DEBUG = 0x1;
    private static final int COMPACT = 0x2;
    private static final int NO_PEEPHOLE = 0x4;
    private static final int FUNCTION_CODE = 0x2000000;

    private String source;
    private int version;
    private PrintStream out;
    private int flags;
    private boolean compiled;
    private CodeEmitter globalCode;
    private CompiledScript globalCompiledCode;
    private Vector labels = new Vector();

    public Compiler(String source, int version, PrintStream out, int flags) {
        this.source = source;
        this.version = version;
        this.out = out;
        this.flags = flags;
    }

    public CompiledScript compile() throws CompileError {
        if (compiled) {
            throw new CompileError(Resources.getString(J2SEConstants.compilerCompilerNotReusable));
        }
        compiled = true;
        Tokenizer tokenizer = new Tokenizer(source);
        try {
            new EcmaScriptParser(this, tokenizer).parse();
        } catch (CompileError e) {
            e.setLineNumber(tokenizer.getLineNumber());
            throw e;
        }
        try {
            globalCompiledCode = globalCode.getCompiledScript();
        } catch (IllegalStateException e) {
            throw new CompileError(e.getMessage());
        }
        if (isDebug()) {
            globalCode.dump(0);
        }
        return globalCompiledCode;
    }

    public CompiledScript getGlobalCompiledCode() {
        return globalCompiledCode;
    }

    public int getVersion() {
        return version;
    }

    public boolean isFunctionCode() {
        return (flags & FUNCTION_CODE) != 0;
    }

    public boolean isDebug() {
        return (flags & DEBUG) != 0;
    }

    public boolean isCompact() {
        return (flags & COMPACT) != 0;
    }

    public boolean isNoPeephole() {
        return (flags & NO_PEEPHOLE) != 0;
    }

    final void addCode(CodeEmitter code) {
        globalCode = code;
    }

    final CodeEmitter getGlobalCode() {
        return globalCode;
    }

    /**
     * Numbers each label in the order it is made; the number names it in debug output.
     */
    final void registerLabel(Label label) {
        label.setIndex(labels.size());
        labels.addElement(label);
    }

    final Label labelAt(int index) {
        return (Label) labels.elementAt(index);
    }

    final void print(String s) {
        out.print(s);
    }

    final void printInt(int value) {
        out.print(value);
    }

    /**
     * Ends the line with s and indents the next one by depth.
     */
    final void printLine(String s, int depth) {
        out.println(s);
        for (int i = 0; i < depth; i++) {
            out.print("  ");
        }
    }

    /**
     * @return the text between two offsets of the script, null when the range is not in it
     */
    final String getSourceText(int start, int end) {
        return start < end && end <= source.length() ? source.substring(start, end) : null;
    }
}
