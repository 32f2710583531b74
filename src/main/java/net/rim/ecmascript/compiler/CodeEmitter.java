package net.rim.ecmascript.compiler;

import java.util.Hashtable;
import java.util.Vector;

import net.rim.ecmascript.runtime.CompiledScript;

/**
 * Collects the code of one function (or of the global code) as a list of blocks, with the names,
 * strings and numbers it uses, and turns it into a CompiledScript.
 * <p>
 * What the interpreter must know beyond the opcode tables (ByteCode):
 * <ul>
 * <li>literals: one pool per function, in order of first use, without repeats: names and string
 * values as String, numbers as Double. Every name, string and number operand (getname, putname,
 * constname, deletename, typeofname, incname, getname_this, getfield, putfield, deletefield,
 * pushstring, pushdouble) indexes it; constantCount is its length, so "constant" and "literal"
 * operands index the same pool. jumpTargets and labels are empty.</li>
 * <li>variableNames: the names the function declares, its paramCount parameters first in order,
 * then var, const and function declarations in order of appearance (a named function expression
 * also declares its own name after the parameters). Code reaches variables by name only
 * (getname/putname along the scope chain; no local or global slot opcodes are emitted), so the
 * interpreter binds them in the activation before the code runs (for the global code: on the
 * global object), and binds each functionDeclarations[i] to its name.</li>
 * <li>Registers are temporaries only, numbered 0 .. stackBase-1 in the order the parser takes
 * them (the global code's completion value is register 0); gettemp/puttemp and jsr/ret use them.
 * The operand stack sits above them, up to stackLimit.</li>
 * <li>newfunction n closes functionExpressions[n] over the current scope; function expressions
 * are numbered in the order their text starts, declarations likewise in their own array.</li>
 * <li>incname packs (delta &lt;&lt; 24) | nameIndex and is written as the u16 name index and the
 * signed delta byte. linenum packs (min(offset, 0xFFFF) &lt;&lt; 16) + line, written as 4 bytes,
 * high byte first. Calls take this, the function, then the arguments; for call_constructor,
 * this is a fresh object from pushnew and setproto, or the global object (built-in constructors,
 * regular expression literals, ReferenceError), in which case the constructor makes the object.
 * </li>
 * <li>Global code: pushundef, puttemp 0; the statements, each expression statement storing its
 * value in register 0; gettemp 0, return. Function code: its statements, then returnundef. A
 * finally block is a subroutine: jsr r, target; it ends with ret r.</li>
 * </ul>
 */
final class CodeEmitter {
    /** Operand bytes for each operand type of OperandTypes. */
    private static final byte[] OPERAND_SIZE = { 2, 1, 1, 1, 4, 2, 2, 1, 3, 2, 1, 1, 2, 2, 4, 2, 0, 1, 2, 0, 2, 1, 1, 2, 2, 3, 2, 3 };

    private Compiler compiler;
    private CodeEmitter parent;
    private String name;
    private boolean isExpr;
    private int index = -1;
    private Vector instructions = new Vector();
    private Vector literals = new Vector();
    private Hashtable literalIndex = new Hashtable();
    private Vector variables = new Vector();
    private int paramCount;
    private Vector declarations = new Vector();
    private Vector expressions = new Vector();
    private int slotCount;
    private int tailSlot = -1;
    private int withDepth;
    private boolean usesEval;
    private byte[] code;
    private int start;
    private int end;

    private Label entry;
    private boolean fresh;
    private byte[] body = new byte[64];
    private int length;
    private int lastOp = -1;

    CodeEmitter(Compiler compiler, CodeEmitter parent, String name, boolean isExpr) {
        this.compiler = compiler;
        this.parent = parent;
        this.name = name;
        this.isExpr = isExpr;
        entry = new Label(compiler);
        fresh = true;
    }

    final Compiler getCompiler() {
        return compiler;
    }

    final String getId() {
        return name;
    }

    final int getIndex() {
        return index;
    }

    final CodeEmitter enterNested(CodeEmitter child) {
        child.index = expressions.size();
        expressions.addElement(child);
        return child;
    }

    final CodeEmitter enterChild(CodeEmitter child) {
        child.index = declarations.size();
        declarations.addElement(child);
        return child;
    }

    final CodeEmitter exitFunction() {
        return parent;
    }

    final Vector getInstructions() {
        return instructions;
    }

    final void setCode(byte[] code) {
        this.code = code;
    }

    final void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    // Names, literals and variables

    private int literal(Object value) {
        Integer i = (Integer) literalIndex.get(value);
        if (i == null) {
            i = new Integer(literals.size());
            literals.addElement(value);
            literalIndex.put(value, i);
        }
        return i.intValue();
    }

    final int addName(String name) {
        return literal(name);
    }

    final int addString(String s) {
        return literal(s);
    }

    final int addConstant(Object value) {
        return literal(value);
    }

    final String getId(int index) {
        return (String) literals.elementAt(index);
    }

    final int declareName(String name) {
        if (!variables.contains(name)) {
            variables.addElement(name);
        }
        return addName(name);
    }

    /**
     * Constness is carried by the constname that ConstInitNode emits; the name itself is declared
     * like any other.
     */
    final void declareConstant(String name) {
        declareName(name);
    }

    final void addParam(String name) {
        variables.insertElementAt(name, paramCount++);
    }

    final int resolveLocal(String name) {
        return addName(name);
    }

    /**
     * The position of a name index among this function's declared names, or -1. Global code has
     * no locals.
     */
    final int localIndex(int nameIndex) {
        return parent == null ? -1 : variables.indexOf(getId(nameIndex));
    }

    final void enterBlock() {
        withDepth++;
    }

    final void exitBlock() {
        withDepth--;
    }

    final boolean inWith() {
        return withDepth != 0;
    }

    final void setEval() {
        usesEval = true;
    }

    final boolean inEval() {
        return usesEval;
    }

    // Temporaries and the completion value

    final int nextSlotId() {
        return slotCount++;
    }

    /**
     * Sets the slot that keeps the completion value of the global code.
     */
    final void setTailSlot(int slot) {
        tailSlot = slot;
    }

    final boolean isTail() {
        return tailSlot >= 0;
    }

    final void completeTail() {
        emitOp(122, tailSlot);
    }

    /**
     * Copies the value on top of the stack into the completion slot.
     */
    final void markTailValue() {
        emitOp(25, -1);
        emitOp(122, tailSlot);
    }

    /** No operands are held back; code is written as it comes. */
    final void flush() { }

    final void clearPending() { }

    // Straight-line code

    private void put(int b) {
        if (length == body.length) {
            byte[] grown = new byte[length * 2];
            System.arraycopy(body, 0, grown, 0, length);
            body = grown;
        }
        body[length++] = (byte) b;
    }

    private void put16(int v) {
        put(v >> 8);
        put(v);
    }

    /**
     * Writes opcode op (opcodes above 127 may be given as signed bytes) with its operand; -1 means
     * none. Opcodes that have a wide form at op + 1 take it when the operand is outside 0..127.
     */
    final void emitOp(int op, int operand) {
        op = (byte) op;
        lastOp = op;
        fresh = false;
        switch (op & 0xff) {
        case 6: case 8: case 34: case 37: case 39: case 42: case 44: case 46:
        case 104: case 114: case 118: case 120: case 122:
            if (operand < 0 || operand > 127) {
                put(op + 1);
                put16(operand);
            } else {
                put(op);
                put(operand);
            }
            return;
        case 78:
            put(op);
            put16(operand & 0xffffff);
            put(operand >> 24);
            return;
        case 97:
        case 139:
            put(op);
            put16(operand >> 16);
            put16(operand);
            return;
        case 5: case 99: case 143:
            put(op);
            put(operand);
            return;
        case 21: case 22: case 36: case 41: case 91: case 96: case 98: case 116: case 117: case 136:
            put(op);
            put16(operand);
            return;
        default:
            put(op);
        }
    }

    final void emitInt(int value) {
        if (value == 0) {
            emitOp(100, -1);
        } else if (value == 1) {
            emitOp(101, -1);
        } else if (value >= -128 && value <= 127) {
            emitOp(99, value);
        } else if (value >= -32768 && value <= 32767) {
            emitOp(98, value);
        } else {
            emitOp(97, value);
        }
    }

    // Blocks

    private void endBlock(Instruction block) {
        block.setBody(body, length, lastOp);
        instructions.addElement(block);
        body = new byte[64];
        length = 0;
        lastOp = -1;
        entry = new Label(compiler);
        fresh = true;
    }

    final void placeLabel(Label label) {
        label.mark();
        if (fresh) {
            entry = label;
        } else {
            endBlock(new JumpInstruction(entry, label));
            entry = label;
        }
        fresh = false;
    }

    final void setBranch(Label target) {
        endBlock(new JumpInstruction(entry, target));
    }

    final void addBranch(Label trueLabel, Label falseLabel) {
        endBlock(new ConditionalJumpInstruction(entry, trueLabel, falseLabel));
    }

    final void setBranches(Label tryLabel, Label handlerLabel) {
        endBlock(new TryCatchNode(entry, tryLabel, handlerLabel));
    }

    final void jumpToFinally(Label finallyLabel, int slot) {
        Label resume = new Label(compiler);
        endBlock(new Redirect(entry, finallyLabel, slot, resume));
        placeLabel(resume);
    }

    /**
     * Ends a finally block: ret through the slot its jsr stored the return address in.
     */
    final void emitEndFinally(int slot) {
        endBlock(new ReturnNode(entry, slot));
    }

    final void emitThrow() {
        endBlock(new ThrowNode(entry));
    }

    final void finish(boolean hasValue) {
        endBlock(new ReturnInstruction(hasValue, entry));
    }

    // The compiled result

    /**
     * Optimizes and assembles this function and the functions nested in it.
     */
    final CompiledScript getCompiledScript() {
        new FlowOptimizer(compiler, this).optimize();
        new CodeAssembler(this).assemble();
        CompiledScript script = new CompiledScript();
        script.bytecode = code;
        script.name = name;
        script.paramCount = paramCount;
        script.source = compiler.getSourceText(start, end);
        script.literals = new Object[literals.size()];
        literals.copyInto(script.literals);
        script.constantCount = literals.size();
        script.variableNames = new String[variables.size()];
        variables.copyInto(script.variableNames);
        script.jumpTargets = new int[0];
        script.labels = new int[0][];
        script.functionDeclarations = compile(declarations);
        script.functionExpressions = compile(expressions);
        script.stackBase = slotCount;
        script.stackLimit = slotCount + maxDepth();
        boolean scope = variables.size() != 0 || declarations.size() != 0 || expressions.size() != 0;
        for (int i = instructions.size() - 1; i >= 0; i--) {
            scope |= ((Instruction) instructions.elementAt(i)).needsScope();
        }
        for (int i = 0; i < code.length; i += 1 + OPERAND_SIZE[OperandTypes.get(code[i])]) {
            scope |= ByteCode.requiresScope(code[i] & 0xff);
        }
        script.hasScope = scope;
        return script;
    }

    private static CompiledScript[] compile(Vector functions) {
        CompiledScript[] scripts = new CompiledScript[functions.size()];
        for (int i = 0; i < scripts.length; i++) {
            scripts[i] = ((CodeEmitter) functions.elementAt(i)).getCompiledScript();
        }
        return scripts;
    }

    /**
     * The deepest operand stack the code reaches, found as the verifier walks it: in order, with
     * the depth each branch records at its target. A finally block reached by a jsr with the
     * thrown value on the stack runs one deeper than the verifier counts, so one more is kept.
     */
    private int maxDepth() {
        int[] depthAt = new int[code.length + 1];
        int depth = 0;
        int max = 0;
        int below = 0;
        for (int i = 0; i < code.length;) {
            if (depthAt[i] != 0) {
                depth = depthAt[i] - 1;
            }
            int op = code[i];
            int type = OperandTypes.get(op);
            int next = i + 1 + OPERAND_SIZE[type];
            if (type == 3) {
                depth -= (code[i + 1] & 0xff) + 1 + (op == -113 ? 1 : 0);
            } else if (type == 18) {
                depth -= ((code[i + 1] & 0xff) << 8) + (code[i + 2] & 0xff) + 1;
            } else {
                depth += OpcodeStackEffect.get(op);
            }
            max = Math.max(max, depth);
            if (type == 14 && depth > 0) {
                below = 1;
            }
            int target = -1;
            if (type == 13) {
                target = ((code[i + 1] & 0xff) << 8) + (code[i + 2] & 0xff);
            } else if (type == 22) {
                target = i + 1 + code[i + 1];
            }
            if (target >= 0 && depthAt[target] == 0) {
                depthAt[target] = (op == 110 ? 1 : depth) + 1;
            }
            switch (OpcodeBranches.get(op)) {
            case 1: case 2: case 3: case 5:
                depth = 0;
            }
            i = next;
        }
        return max + below;
    }

    /** Prints the blocks of this function, for debugging. */
    final void dump(int depth) {
        for (int i = 0; i < instructions.size(); i++) {
            ((Instruction) instructions.elementAt(i)).dump(this, compiler, depth);
        }
    }
}
