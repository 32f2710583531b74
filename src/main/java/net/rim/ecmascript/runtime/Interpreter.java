/*
 * Executes compiled script bytecode. run starts global code and invoke starts a script function
 * call; both go through execute, which counts depth in the global's scope state, binds declared
 * names with bind and then interprets with loop. loop first decodes each opcode's operands by
 * operand type, then dispatches on the opcode over one value array whose low slots hold
 * temporaries and whose upper part is the operand stack. Name access walks ScopeChain links with
 * lookup and find, with statements push links, and pushtry records handlers that loop's catch
 * jumps to when a ThrownValue or StackOverflowError escapes. Calls leave through
 * GlobalObject.call, and a direct eval compiles its text and re-enters execute with the caller's
 * scope.
 */
package net.rim.ecmascript.runtime;

import net.rim.device.internal.util.Interruption;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.compiler.OpcodeStrings;
import net.rim.ecmascript.compiler.OperandTypes;
import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Runs the bytecode of compiled scripts. A frame is one array of values: the registers (the
 * temporaries) below stackBase and the operand stack above them, up to stackLimit. Operands
 * are read by the operand type of their opcode; a branch operand is read as its absolute
 * target. Names are entries of the literals; the declared names of a function live in its
 * activation, which heads the scope chain while the function runs.
 */
final class Interpreter {

    /** Script calls nested deeper than this end in a script error (resource runtimeStackOverflow). */
    private static final int MAX_DEPTH = 500;

    private Interpreter() {
    }

    /**
     * Runs global code: the global object is its scope, its variable object and this.
     */
    static long run(GlobalObject global, CompiledScript script) throws ThrownValue {
        // Global code gets one scope link whose object and this are both the global, and the
        // global is also the variable object, so bind declares its names there; function is null,
        // so no arguments object or named-function binding is made.
        return execute(global, script, null, new ScopeChain(null, global, global), global, global,
                Names.NoParms, 0, 0);
    }

    /**
     * Calls a script function with count parameters from parms, starting at off. When construct
     * is set, that is the object being made; it is the result unless the function returns an
     * object.
     */
    static long invoke(GlobalObject global, ESFunction function, ESObject that, long[] parms, int off,
            int count, boolean construct, Object context) throws ThrownValue {
        CompiledScript script = function.getScript(global);
        ScopeChain scope = function.scope;
        ESObject activation = null;
        // Only a script marked hasScope gets an activation: a fresh object with no prototype,
        // pushed as the innermost link with that as its this. Otherwise variables stays null,
        // execute skips bind, and the closure's own scope is used as it is.
        if (script.hasScope) {
            activation = new ESObject(Names.activation, null);
            scope = new ScopeChain(scope, activation, that);
        }
        long result = execute(global, script, function, scope, that, activation, parms, off, count);
        // Type 6 is the object type (typeOf maps it to function or object), so a constructor that
        // returns a primitive yields the new object instead; returning 5 from new F() gives that.
        if (construct && Value.getType(result) != 6)
            return Value.makeObjectValue(that);
        return result;
    }

    /**
     * Binds the declared names and runs the code; too deep a recursion is a script error.
     */
    private static long execute(GlobalObject global, CompiledScript script, ESFunction function,
            ScopeChain scope, ESObject thisObject, ESObject variables, long[] parms, int off,
            int count) throws ThrownValue {
        ScopeState state = global.scopeState;
        // The depth counter lives in the global's scope state, so it spans every script frame run
        // on this global; at 500 a further call fails before any binding happens.
        if (state.depth >= MAX_DEPTH)
            throw ThrownValue.error(Resources.getString(J2SEConstants.runtimeStackOverflow));
        // The increment sits before the try, so the finally's popFrame runs only for frames that
        // passed the depth check.
        state.depth++;
        try {
            // variables is null for a function without an activation; such a frame declares no
            // names.
            if (variables != null)
                bind(global, script, function, scope, variables, parms, off, count);
            return loop(global, script, function, scope, thisObject, variables, parms, off, count);
        } catch (StackOverflowError e) {
            // An overflow thrown by bind, outside loop's own catch, becomes the same script error.
            throw ThrownValue.error(Resources.getString(J2SEConstants.runtimeStackOverflow));
        } finally {
            state.popFrame();
        }
    }

    /**
     * Binds the parameters to the arguments, the other declared names to undefined where they
     * are not bound yet, and the declared functions to their closures.
     */
    private static void bind(GlobalObject global, CompiledScript script, ESFunction function,
            ScopeChain scope, ESObject variables, long[] parms, int off, int count) throws ThrownValue {
        String[] names = script.variableNames;
        // variableNames lists the parameters first, in order, then the other declared names; for
        // function f(a, b) { var c; } called with one argument, a gets parms[off] while b and c
        // get undefined.
        for (int i = 0; i < names.length; i++) {
            if (i < script.paramCount)
                variables.addField(names[i], 4, i < count ? parms[off + i] : Value.UNDEFINED);
            else if (function != null && names[i].equals(script.name))
                // A named function expression declares its name in its own scope
                variables.addField(names[i], 4, Value.makeObjectValue(function));
            else if (!variables.hasOwnElement(Value.makeStringValue(names[i])))
                variables.addField(names[i], 4, Value.UNDEFINED);
        }
        // Declarations come after the variables and use putField, so a function and a var of the
        // same name end as the function; each closure captures scope, which already includes the
        // activation.
        for (int i = 0, n = script.getNumFunctionDeclarations(); i < n; i++) {
            CompiledScript f = script.functionDeclarations[i];
            variables.putField(f.name, Value.makeObjectValue(new ESFunction(f, scope, global)));
        }
    }

    private static long loop(GlobalObject global, CompiledScript script, ESFunction function,
            ScopeChain scope, ESObject thisObject, ESObject variables, long[] parms, int off,
            int count) throws ThrownValue {
        byte[] code = script.bytecode;
        Object[] literals = script.literals;
        // One array per frame: slots below stackBase are registers addressed by operand (gettemp,
        // puttemp, jsr, ret), and the operand stack grows upward from stackBase; nothing here
        // checks sp against stackLimit.
        long[] r = new long[script.stackLimit];
        int base = script.stackBase;
        int sp = base;
        int pc = 0;
        // previous holds the start of the last instruction; straight-line code only moves forward,
        // so start <= previous means a branch went back.
        int previous = -1;
        // The try handlers, innermost first: the scope at pushtry and the handler's position
        ScopeNode tries = null;
        // mark follows the latest linenum, so an error that leaves the frame can carry its line.
        SourceMark mark = new SourceMark();

        // The outer loop re-enters the inner one after the catch below has selected a handler.
        for (;;) {
            try {
                for (;;) {
                    int start = pc;
                    // A jump back (a loop) is where a stop request is seen
                    if (start <= previous && global.abortRequested)
                        throw new Interruption();
                    previous = start;
                    // Opcodes are read as unsigned bytes, 0 to 255; their operands follow at once
                    // and pc is left on the next opcode.
                    int op = code[pc++] & 0xff;
                    int a = 0, b = 0;
                    // Operand types set a and b: types 0 and 15 two signed bytes, 1, 2, 10, 11 and
                    // 17 one signed byte, 3 one unsigned byte, 4 a signed big-endian int, 26 a
                    // signed 16-bit value, and the other 16-bit forms unsigned.
                    switch (OperandTypes.get(op)) {
                    case 0: case 15:
                        a = code[pc++];
                        b = code[pc++];
                        break;
                    case 1: case 2: case 10: case 11: case 17:
                        a = code[pc++];
                        break;
                    case 3:
                        // Byte 0xC8 gives 200 here, where the signed cases above give -56.
                        a = code[pc++] & 0xff;
                        break;
                    case 4:
                        // Big-endian with the first byte kept signed: bytes 00 00 01 2C give 300,
                        // and FF FF FF FE give -2.
                        a = (code[pc] << 24) | ((code[pc + 1] & 0xff) << 16)
                                | ((code[pc + 2] & 0xff) << 8) | (code[pc + 3] & 0xff);
                        pc += 4;
                        break;
                    case 5: case 9: case 12: case 13: case 18: case 23: case 24:
                        // Unsigned big-endian 16-bit index: bytes 01 02 give 258, so up to 65535
                        // literals, names or registers can be addressed.
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        pc += 2;
                        break;
                    case 8: case 25: case 27:
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        // b is a signed byte read after the 16-bit a.
                        b = code[pc + 2];
                        pc += 3;
                        break;
                    case 14:
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        b = ((code[pc + 2] & 0xff) << 8) | (code[pc + 3] & 0xff);
                        pc += 4;
                        break;
                    case 22:
                        // Relative branch: the signed offset counts from the offset byte itself,
                        // so an opcode at 10 with offset -5 at 11 targets 6, and pc moves on to 12
                        // for the next instruction.
                        a = pc + code[pc];
                        pc++;
                        break;
                    case 26:
                        // The cast keeps the sign: bytes FF FE give -2, not 65534.
                        a = (short) (((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff));
                        pc += 2;
                        break;
                    default:
                        break;
                    }

                    long v;
                    ESObject o;
                    ScopeChain f;
                    String n;
                    // Binary operators pop the right operand by decrementing sp and overwrite the
                    // left one in place, leaving one value where there were two.
                    switch (op) {
                    case 0: // add
                        sp--;
                        r[sp - 1] = Expr.add(r[sp - 1], r[sp]);
                        break;
                    case 1: // bitand
                        sp--;
                        r[sp - 1] = Expr.bitand(r[sp - 1], r[sp]);
                        break;
                    case 2: // bitnot
                        r[sp - 1] = Expr.bitnot(r[sp - 1]);
                        break;
                    case 3: // bitor
                        sp--;
                        r[sp - 1] = Expr.bitor(r[sp - 1], r[sp]);
                        break;
                    case 4: // bitxor
                        sp--;
                        r[sp - 1] = Expr.bitxor(r[sp - 1], r[sp]);
                        break;
                    case 5: // call_eval
                    case 6: case 7: // call
                        // Stack before a call with a arguments: this, the function, then the
                        // arguments. With a = 2, sp backs up by four, r[sp] is this, r[sp+1] the
                        // function, r[sp+2] and r[sp+3] the arguments, and the result replaces
                        // this.
                        sp -= a + 2;
                        // Only the eval object itself reached through call_eval becomes a direct
                        // eval, using the first argument or undefined when none was passed;
                        // createArguments makes sure arguments exists first and hands back the
                        // variables. Any other function reached here is an ordinary call.
                        if (op == 5 && Value.getObjectValue(r[sp + 1]) instanceof EvalFunction)
                            r[sp] = eval(global, a == 0 ? Value.UNDEFINED : r[sp + 2], scope,
                                    thisObject,
                                    createArguments(global, function, variables, parms, off, count));
                        else
                            r[sp] = call(global, r[sp], r[sp + 1], r, sp + 2, a, false);
                        sp++;
                        break;
                    case 8: case 9: // call_constructor
                        sp -= a + 2;
                        // construct is passed on to global.call; for script functions invoke then
                        // returns the new object unless the function returns an object.
                        r[sp] = call(global, r[sp], r[sp + 1], r, sp + 2, a, true);
                        sp++;
                        break;
                    case 11: // cmpeq
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.eq(r[sp - 1], r[sp]));
                        break;
                    case 12: // cmpge
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.ge(r[sp - 1], r[sp]));
                        break;
                    case 13: // cmpgt
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.gt(r[sp - 1], r[sp]));
                        break;
                    case 14: // cmple
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.le(r[sp - 1], r[sp]));
                        break;
                    case 15: // cmplt
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.lt(r[sp - 1], r[sp]));
                        break;
                    case 16: // cmpne
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(!Expr.eq(r[sp - 1], r[sp]));
                        break;
                    case 17: // cmpstricteq
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.stricteq(r[sp - 1], r[sp]));
                        break;
                    case 18: // cmpstrictne
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(!Expr.stricteq(r[sp - 1], r[sp]));
                        break;
                    case 19: // dec
                        // dec converts first, so the string "5" becomes 4 rather than being used
                        // as a string.
                        r[sp - 1] = Expr.sub(Convert.toNumber(r[sp - 1]), Value.ONE);
                        break;
                    case 20: // deletearguments
                        // The arguments binding is never deleted, so the result is always false.
                        r[sp++] = Value.FALSE;
                        break;
                    case 21: // deletename
                        n = (String) literals[a];
                        // lookup, not find: deleting a name bound nowhere yields true rather than
                        // a ReferenceError.
                        f = lookup(scope, n);
                        r[sp++] = Value.makeBooleanValue(f == null || f.object.deleteField(n));
                        break;
                    case 22: // deletefield
                        r[sp - 1] = Value.makeBooleanValue(
                                Convert.toObject(r[sp - 1]).deleteField((String) literals[a]));
                        break;
                    case 23: // deleteelement
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(
                                Convert.toObject(r[sp - 1]).deleteElement(r[sp]));
                        break;
                    case 24: // div
                        sp--;
                        r[sp - 1] = Expr.div(r[sp - 1], r[sp]);
                        break;
                    case 25: // dup
                        r[sp] = r[sp - 1];
                        sp++;
                        break;
                    case 26: // dup_x1: a b -> b a b
                        v = r[sp - 1];
                        r[sp] = v;
                        r[sp - 1] = r[sp - 2];
                        r[sp - 2] = v;
                        sp++;
                        break;
                    case 27: // dup_x2: a b c -> c a b c
                        v = r[sp - 1];
                        r[sp] = v;
                        r[sp - 1] = r[sp - 2];
                        r[sp - 2] = r[sp - 3];
                        r[sp - 3] = v;
                        sp++;
                        break;
                    case 28: // dup2
                        // dup2: a b -> a b a b.
                        r[sp] = r[sp - 2];
                        r[sp + 1] = r[sp - 1];
                        sp += 2;
                        break;
                    case 29: // forinstart
                        v = r[sp - 1];
                        // Types 2 and 3 are not converted, so for-in over them builds an
                        // enumerator of null rather than reaching Convert.toObject.
                        o = Value.getType(v) == 2 || Value.getType(v) == 3 ? null : Convert.toObject(v);
                        // The enumerator replaces the object in the same slot, where forintest and
                        // forinnext read it.
                        r[sp - 1] = Value.makeObjectValue(new PropertyEnumerator(o));
                        break;
                    case 30: // forintest
                        r[sp - 1] = Value.makeBooleanValue(
                                ((PropertyEnumerator) Value.getObjectValue(r[sp - 1])).hasMoreElements());
                        break;
                    case 31: // forinnext
                        r[sp - 1] = Value.makeStringValue(
                                (String) ((PropertyEnumerator) Value.getObjectValue(r[sp - 1])).nextElement());
                        break;
                    case 32: // createarguments
                        // The returned variables are dropped; only the binding of arguments in the
                        // activation matters.
                        createArguments(global, function, variables, parms, off, count);
                        break;
                    case 33: // getelement
                        sp--;
                        // The key is popped, and the converted object in the slot below is
                        // replaced by the value.
                        r[sp - 1] = Convert.toObject(r[sp - 1]).getElement(r[sp]);
                        break;
                    case 34: case 35: // getfield
                        r[sp - 1] = Convert.toObject(r[sp - 1]).getField((String) literals[a]);
                        break;
                    case 36: // getname
                        n = (String) literals[a];
                        // find raises a ReferenceError for an unbound name, unlike typeofname and
                        // deletename, which use lookup.
                        r[sp++] = find(scope, n).object.getField(n);
                        break;
                    case 37: case 38: // getlocal
                        // Local opcodes index variableNames and read the variable object directly,
                        // skipping the scope chain.
                        r[sp++] = variables.getField(script.variableNames[a]);
                        break;
                    case 39: case 40: // getglobal
                        n = (String) literals[a];
                        // Reads only the global and its prototypes; a missing name is a
                        // ReferenceError.
                        r[sp++] = globalValue(global, n);
                        break;
                    case 41: // getname_this
                        n = (String) literals[a];
                        f = find(scope, n);
                        // A with object or the global object is the this of the call; an
                        // activation (whose this is its function's) gives null, so the global
                        r[sp++] = f.thisObject == f.object ? Value.makeObjectValue(f.object) : Value.NULL;
                        // this is pushed first, so the call opcodes find it below the function.
                        r[sp++] = f.object.getField(n);
                        break;
                    case 42: case 43: // getlocal_this
                        // A local called as a plain function gets the global as this.
                        r[sp++] = Value.makeObjectValue(global);
                        r[sp++] = variables.getField(script.variableNames[a]);
                        break;
                    case 44: case 45: // getglobal_this
                        n = (String) literals[a];
                        r[sp++] = Value.makeObjectValue(global);
                        r[sp++] = globalValue(global, n);
                        break;
                    case 46: case 47: // gettemp
                        // Registers are the slots below stackBase, read by index.
                        r[sp++] = r[a];
                        break;
                    case 48: case 49: // iffalse
                        // Conditional branches pop their test value whether they jump or not.
                        if (!Convert.toBoolean(r[--sp]))
                            pc = a;
                        break;
                    case 50: case 51: // iftrue
                        if (Convert.toBoolean(r[--sp]))
                            pc = a;
                        break;
                    case 52: case 53: // ifeq
                        // Compare-and-branch pops both operands: r[sp] is the left, r[sp+1] the
                        // right.
                        sp -= 2;
                        if (Expr.eq(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 54: case 55: // ifge
                        sp -= 2;
                        if (Expr.ge(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 56: case 57: // ifge_r: unless a < b
                        sp -= 2;
                        // The _r forms branch on the negation of the opposite test, which differs
                        // from ifge when, as with NaN under ECMAScript comparison, neither test
                        // holds: here NaN jumps, and with ifge it does not.
                        if (!Expr.lt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 58: case 59: // ifgt
                        sp -= 2;
                        if (Expr.gt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 60: case 61: // ifgt_r: unless a <= b
                        sp -= 2;
                        if (!Expr.le(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 62: case 63: // ifle
                        sp -= 2;
                        if (Expr.le(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 64: case 65: // ifle_r: unless a > b
                        sp -= 2;
                        if (!Expr.gt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 66: case 67: // iflt
                        sp -= 2;
                        if (Expr.lt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 68: case 69: // iflt_r: unless a >= b
                        sp -= 2;
                        if (!Expr.ge(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 70: case 71: // ifne
                        sp -= 2;
                        if (!Expr.eq(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 72: case 73: // ifstricteq
                        sp -= 2;
                        if (Expr.stricteq(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 74: case 75: // ifstrictne
                        sp -= 2;
                        if (!Expr.stricteq(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 76: // in: name obj
                        sp--;
                        // The right operand has to be an object; the left is the key, searched on
                        // that object and its prototypes.
                        o = Value.getObjectValue(r[sp]);
                        if (o == null)
                            throw error(J2SEConstants.runtimeIsNotAnObject, r[sp]);
                        r[sp - 1] = Value.makeBooleanValue(has(o, r[sp - 1]));
                        break;
                    case 77: // inc
                        r[sp - 1] = Expr.add(Convert.toNumber(r[sp - 1]), Value.ONE);
                        break;
                    case 78: // incname: ToNumber, as x++, x-- and x -= k need
                        n = (String) literals[a];
                        f = find(scope, n);
                        // b is the step added; the sum is stored on the object of the link where
                        // the name was found, such as a with object or an activation.
                        f.object.putField(n, Expr.add(Convert.toNumber(f.object.getField(n)), b));
                        break;
                    case 79: case 80: // inclocal
                        n = script.variableNames[a];
                        variables.putField(n, Expr.add(Convert.toNumber(variables.getField(n)), b));
                        break;
                    case 81: case 82: // incglobal
                        n = (String) literals[a];
                        // Read through globalValue, so an undeclared global is a ReferenceError
                        // before anything is stored.
                        global.putField(n, Expr.add(Convert.toNumber(globalValue(global, n)), b));
                        break;
                    case 83: // instanceof
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(instanceOf(r[sp - 1], r[sp]));
                        break;
                    case 84: case 85: // jmp
                        pc = a;
                        break;
                    case 86: // jsr: the register keeps where to go on
                        // r[a] holds a raw code position, not a tagged value; ret reads it back by
                        // casting to int.
                        r[a] = pc;
                        pc = b;
                        break;
                    case 87: // lsh
                        sp--;
                        r[sp - 1] = Expr.lsh(r[sp - 1], r[sp]);
                        break;
                    case 88: // mod
                        sp--;
                        r[sp - 1] = Expr.mod(r[sp - 1], r[sp]);
                        break;
                    case 89: // mul
                        sp--;
                        r[sp - 1] = Expr.mul(r[sp - 1], r[sp]);
                        break;
                    case 90: // neg
                        r[sp - 1] = Expr.neg(r[sp - 1]);
                        break;
                    case 91: // newfunction
                        // Each evaluation makes a new closure over the current scope, so one
                        // created inside a with block sees the with object.
                        r[sp++] = Value.makeObjectValue(
                                new ESFunction(script.functionExpressions[a], scope, global));
                        break;
                    case 92: // pop
                        sp--;
                        break;
                    case 93: // poptry
                        // Handlers form a stack kept in step by pushtry and poptry; poptry drops
                        // the innermost.
                        tries = tries.parent;
                        break;
                    case 94: // popwith
                        // popwith drops the innermost link, the one pushwith added.
                        scope = scope.outer;
                        break;
                    case 95: // pushfalse
                        r[sp++] = Value.FALSE;
                        break;
                    case 96: // pushdouble
                        // Doubles are stored among the literals as boxed Double objects.
                        r[sp++] = Value.makeDoubleValue(((Double) literals[a]).doubleValue());
                        break;
                    case 97: case 98: case 99: // pushint, pushint_immed, pushbyte
                        // The operand type has already sized and signed a, so the three opcodes
                        // share one push.
                        r[sp++] = Value.makeIntegerValue(a);
                        break;
                    case 100: // pushzero
                        r[sp++] = Value.ZERO;
                        break;
                    case 101: // pushone
                        r[sp++] = Value.ONE;
                        break;
                    case 102: // pushnull
                        r[sp++] = Value.NULL;
                        break;
                    case 103: // pushglobal
                        r[sp++] = Value.makeObjectValue(global);
                        break;
                    case 104: case 105: // pushstring
                        r[sp++] = Value.makeStringValue((String) literals[a]);
                        break;
                    case 106: // pushthis
                        r[sp++] = Value.makeObjectValue(thisObject);
                        break;
                    case 107: // pushnew
                        r[sp++] = Value.makeObjectValue(new ESObject(Names.Object, global.objectPrototype));
                        break;
                    case 108: // pushnewarray
                        r[sp - 1] = newArray(global, r[sp - 1]);
                        break;
                    case 109: // pushtrue
                        r[sp++] = Value.TRUE;
                        break;
                    case 110: // pushtry
                        // The handler keeps the scope at entry, so a throw from inside nested with
                        // blocks restores it; a is the handler position.
                        tries = new ScopeNode(tries, scope, a);
                        break;
                    case 111: // pushundef
                        r[sp++] = Value.UNDEFINED;
                        break;
                    case 112: // pushwith
                        o = Convert.toObject(r[--sp]);
                        // The with object is both the link's object and its this, which
                        // getname_this turns into the this of a call.
                        scope = new ScopeChain(scope, o, o);
                        break;
                    case 113: // putelement
                        sp -= 3;
                        // Stack: object, key, value, all popped; nothing is pushed.
                        Convert.toObject(r[sp]).putElement(r[sp + 1], r[sp + 2]);
                        break;
                    case 114: case 115: // putfield
                        sp -= 2;
                        Convert.toObject(r[sp]).putField((String) literals[a], r[sp + 1]);
                        break;
                    case 116: // constname: the variable putname just set becomes read-only
                        n = (String) literals[a];
                        // Re-adds the name with attribute 5 in place of bind's 4, keeping the raw
                        // stored value; it acts on the variable object, not on the scope chain.
                        variables.addField(n, 5, variables.getRawField(n));
                        break;
                    case 117: // putname
                        n = (String) literals[a];
                        // An unbound name is created on the global object rather than raising an
                        // error.
                        f = lookup(scope, n);
                        (f == null ? global : f.object).putField(n, r[--sp]);
                        break;
                    case 118: case 119: // putlocal
                        variables.putField(script.variableNames[a], r[--sp]);
                        break;
                    case 120: case 121: // putglobal
                        global.putField((String) literals[a], r[--sp]);
                        break;
                    case 122: case 123: // puttemp
                        r[a] = r[--sp];
                        break;
                    case 124: // ret
                        // Resumes after the jsr that stored the position in this register.
                        pc = (int) r[a];
                        break;
                    case 125: // return
                        // The finally in execute still runs, so popFrame stays paired with the
                        // depth increment.
                        return r[--sp];
                    case 126: // returnundef
                        return Value.UNDEFINED;
                    case 127: // rsh
                        sp--;
                        r[sp - 1] = Expr.rsh(r[sp - 1], r[sp]);
                        break;
                    case 128: // savetemp
                        // savetemp copies the top value without popping, unlike puttemp.
                        r[a] = r[sp - 1];
                        break;
                    case 129: // setproto
                        // Stack: the new object under the constructor; both stay on the stack.
                        o = Value.getObjectValue(r[sp - 1]);
                        if (!(o instanceof ESFunction))
                            throw error(J2SEConstants.runtimeIsNotAFunction, r[sp - 1]);
                        o = Value.getObjectValue(o.getField(Names.prototype));
                        // A prototype field that is not an object falls back to the global's
                        // object prototype, so the new object always gets a prototype.
                        Value.getObjectValue(r[sp - 2]).setPrototype(o == null ? global.objectPrototype : o);
                        break;
                    case 130: // sub
                        sp--;
                        r[sp - 1] = Expr.sub(r[sp - 1], r[sp]);
                        break;
                    case 131: // swap
                        v = r[sp - 1];
                        r[sp - 1] = r[sp - 2];
                        r[sp - 2] = v;
                        break;
                    case 132: // testeq
                        // testeq pushes the negated truth value and testne the truth value itself,
                        // both as booleans.
                        r[sp - 1] = Value.makeBooleanValue(!Convert.toBoolean(r[sp - 1]));
                        break;
                    case 133: // testne
                        r[sp - 1] = Value.makeBooleanValue(Convert.toBoolean(r[sp - 1]));
                        break;
                    case 134: // tonumber
                        r[sp - 1] = Convert.toNumber(r[sp - 1]);
                        break;
                    case 135: // throw
                        // The thrown value goes to the catch below, which either jumps to the
                        // innermost handler or leaves this frame.
                        throw new ThrownValue(r[--sp]);
                    case 136: // typeofname
                        n = (String) literals[a];
                        f = lookup(scope, n);
                        // typeof of an unbound name is undefined rather than a ReferenceError.
                        r[sp++] = Value.makeStringValue(f == null ? Names.undefined : typeOf(f.object.getField(n)));
                        break;
                    case 137: // typeof
                        r[sp - 1] = Value.makeStringValue(typeOf(r[sp - 1]));
                        break;
                    case 138: // ursh
                        sp--;
                        r[sp - 1] = Expr.ursh(r[sp - 1], r[sp]);
                        break;
                    case 139: // linenum
                        mark.line = a & 0xffff;
                        mark.offset = a >>> 16;
                        break;
                    case 140: // breakpoint
                        // breakpoint does nothing here.
                        break;
                    case 143: case 144: // call_java_constructor: the literal is one more argument
                        // The extra argument lies after the a normal ones, so a + 3 slots are
                        // removed: this, the function and a + 1 arguments.
                        sp -= a + 3;
                        r[sp] = call(global, r[sp], r[sp + 1], r, sp + 2, a + 1, true);
                        sp++;
                        break;
                    default:
                        // An opcode without a case raises a script error carrying its name from
                        // OpcodeStrings.
                        throw ThrownValue.error(OpcodeStrings.get(op));
                    }
                }
            } catch (ThrownValue | StackOverflowError x) {
                // Too deep a recursion in Java code that this code called is caught here too
                ThrownValue e = x instanceof ThrownValue ? (ThrownValue) x
                        : ThrownValue.error(Resources.getString(J2SEConstants.runtimeStackOverflow));
                // With no handler in this frame, the line of the last linenum is attached and the
                // error leaves this frame.
                if (tries == null) {
                    e.addLine(mark.line);
                    throw e;
                }
                // The handler runs in the scope saved at pushtry, with its own entry popped so a
                // throw inside it goes to the next outer one; the operand stack is emptied down to
                // stackBase, the registers are kept, and the thrown value is pushed.
                scope = tries.scope;
                pc = tries.handler;
                tries = tries.parent;
                sp = base;
                r[sp++] = e.getValue();
            }
        }
    }

    /**
     * @return whether the object or one of its prototypes has the property
     */
    private static boolean has(ESObject o, long key) throws ThrownValue {
        // Checks own elements from o up its prototype chain; a null start gives false.
        for (; o != null; o = o.getPrototype())
            if (o.hasOwnElement(key))
                return true;
        return false;
    }

    /**
     * @return the innermost link of the scope chain whose object has the name, null if none
     */
    private static ScopeChain lookup(ScopeChain scope, String name) throws ThrownValue {
        // The name becomes a string key once, for the whole walk.
        long key = Value.makeStringValue(name);
        // Innermost link first, so a with object or an activation shadows the global.
        for (; scope != null; scope = scope.outer)
            if (has(scope.object, key))
                return scope;
        return null;
    }

    /**
     * As lookup; a name found nowhere is a ReferenceError (resource runtimeNameIsNotDefined).
     */
    private static ScopeChain find(ScopeChain scope, String name) throws ThrownValue {
        ScopeChain f = lookup(scope, name);
        // The name is substituted into the resource text with Misc.replace.
        if (f == null)
            throw ThrownValue.wrap(
                    new ESReferenceError(Misc.replace(Resources.getString(J2SEConstants.runtimeNameIsNotDefined), name, null)));
        return f;
    }

    /**
     * @return the named property of the global object; a name it lacks is a ReferenceError
     */
    private static long globalValue(GlobalObject global, String name) throws ThrownValue {
        // A one-link chain over the global alone, so no local binding can shadow the name, while
        // has still searches the global's prototypes.
        return find(new ScopeChain(null, global, global), name).object.getField(name);
    }

    /**
     * A TypeError whose text is the resource with the value filled in.
     */
    private static ThrownValue error(int resource, long value) throws ThrownValue {
        return ThrownValue.makeError(Resources.getString(resource), Convert.toString(value));
    }

    /**
     * Calls the function value fv with count arguments from args at off; a this that is not an
     * object is the global object.
     */
    private static long call(GlobalObject global, long thisValue, long fv, long[] args, int off,
            int count, boolean construct) throws ThrownValue {
        // Anything that is not an ESFunction raises runtimeIsNotAFunction with the value in the
        // message.
        ESObject f = Value.getObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw error(J2SEConstants.runtimeIsNotAFunction, fv);
        int type = Value.getType(thisValue);
        // Types 2 and 3 map to the global; any other this value goes through Convert.toObject.
        ESObject that = type == 2 || type == 3 ? global : Convert.toObject(thisValue);
        // Every call, script or host, goes through global.call with the construct flag unchanged.
        return global.call((ESFunction) f, that, args, off, count, construct);
    }

    /**
     * Gives the variables of a function call their arguments object, once; eval code may name it
     * too.
     *
     * @return variables
     */
    private static ESObject createArguments(GlobalObject global, ESFunction function,
            ESObject variables, long[] parms, int off, int count) throws ThrownValue {
        // Nothing is made for eval or global code (function null), for a frame without an
        // activation, or when arguments is already owned, for instance as a parameter or from an
        // earlier createarguments.
        if (function != null && variables != null
                && !variables.hasOwnElement(Value.makeStringValue(Names.arguments)))
            variables.addField(Names.arguments, 4, Value.makeObjectValue(
                    arguments(global, function, variables, parms, off, count)));
        return variables;
    }

    /**
     * The arguments object of a call: the arguments by index, length and callee. An element
     * that a parameter names shares its value with the parameter until it is deleted.
     */
    private static ESObject arguments(GlobalObject global, ESFunction function,
            final ESObject variables, long[] parms, int off, int count) throws ThrownValue {
        final String[] names = function.script.variableNames;
        // Only indices that both a parameter and a passed argument cover are linked: for
        // function(a, b, c) called with two arguments, shared is 2, so arguments[0] and
        // arguments[1] track a and b while c stays separate.
        final int shared = Math.min(function.script.paramCount, count);
        ESObject args = new ESObject(Names.Arguments, global.objectPrototype) {
            @Override
            public long getIndex(long index) throws ThrownValue {
                // A linked index is read from the parameter while the element is still owned;
                // after deletion the ordinary element lookup applies.
                return index < shared && hasOwnIndex(index) ? variables.getField(names[(int) index])
                        : super.getIndex(index);
            }

            @Override
            public boolean putIndex(long index, long value) throws ThrownValue {
                // A write to a linked index goes to both the parameter and the element, so either
                // one reads the new value.
                if (index < shared && hasOwnIndex(index))
                    variables.putField(names[(int) index], value);
                return super.putIndex(index, value);
            }
        };
        // Filling goes through the overridden putIndex, and the parameters already hold these
        // values from bind.
        for (int i = 0; i < count; i++)
            args.putIndex(i, parms[off + i]);
        args.addField(Names.length, 2, Value.makeIntegerValue(count));
        args.addField(Names.callee, 2, Value.makeObjectValue(function));
        return args;
    }

    /**
     * new Array(a): a number is the length, anything else the one element.
     */
    private static long newArray(GlobalObject global, long a) throws ThrownValue {
        ESArray array;
        // Types 0 and 9 are the number types typeOf reports: new Array(3) gives length 3, while
        // new Array("3") gives one element "3".
        if (Value.getType(a) == 0 || Value.getType(a) == 9) {
            long length = ESObject.toArrayLength(a);
            // A negative result from toArrayLength means the length is rejected and raises
            // invalidArrayLength.
            if (length < 0)
                throw ThrownValue.invalidArrayLength(Convert.toString(a));
            array = new ESArray(length, global);
        } else {
            array = new ESArray(0, global);
            array.append(a);
        }
        return Value.makeObjectValue(array);
    }

    /**
     * v instanceof fv: whether fv.prototype is on the prototype chain of v.
     */
    private static boolean instanceOf(long v, long fv) throws ThrownValue {
        ESObject f = Value.getObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw error(J2SEConstants.runtimeIsNotAFunction, fv);
        ESObject o = Value.getObjectValue(v);
        // A value that is not an object is never an instance and gives false before prototype is
        // read.
        if (o == null)
            return false;
        long pv = f.getField(Names.prototype);
        ESObject proto = Value.getObjectValue(pv);
        if (proto == null)
            throw ThrownValue.makeError(Resources.getString(J2SEConstants.runtimeProtoIsNotAnObject), Convert.toString(pv),
                    Convert.toString(fv));
        // The walk starts at o's prototype, not at o, so F.prototype instanceof F is false unless
        // that prototype's own chain reaches it.
        while ((o = o.getPrototype()) != null)
            if (o == proto)
                return true;
        return false;
    }

    /**
     * Maps type codes to typeof names: 0 and 9 number, 2 undefined, 4 boolean, 5, 7 and 8 string,
     * 6 function or object by class, and every other type object.
     */
    static String typeOf(long v) {
        switch (Value.getType(v)) {
        case 0: case 9:
            return Names.number;
        case 2:
            return Names.undefined;
        case 4:
            return Names._boolean;
        case 5: case 7: case 8:
            return Names.string;
        case 6:
            return Value.getObjectValue(v) instanceof ESFunction ? Names.function : Names.object;
        default:
            return Names.object;
        }
    }

    /**
     * A direct eval: the text is compiled as global code and run in the scope, variable object
     * and this of the caller. A value other than a string is the result as it is.
     */
    private static long eval(GlobalObject global, long text, ScopeChain scope, ESObject thisObject,
            ESObject variables) throws ThrownValue {
        // eval(5) returns 5 without compiling anything.
        if (!Convert.isString(text))
            return text;
        CompiledScript script;
        try {
            // Compiled with the global's version, compile context and flags, as global code rather
            // than as a function body.
            script = new Compiler(Value.getStringValue(text), global.version,
                    global.compileContext, global.compileFlags).compile();
        } catch (CompileError e) {
            // A compile error becomes a SyntaxError whose text includes the compiler's message.
            throw ThrownValue.wrap(
                    new ESSyntaxError(Misc.replace(Resources.getString(J2SEConstants.compilerInEvalString), e.getMessage(), null)));
        }
        // The variables eval code declares can be deleted (10.2.2)
        for (int i = 0; variables != null && i < script.variableNames.length; i++)
            if (!variables.hasOwnElement(Value.makeStringValue(script.variableNames[i])))
                variables.addField(script.variableNames[i], 0, Value.UNDEFINED);
        // Runs with the caller's scope, this and variables; the names added above already exist,
        // so bind leaves them with attribute 0 and only function declarations overwrite. When
        // variables is null, nothing is declared and bind does not run.
        return execute(global, script, null, scope, thisObject, variables, Names.NoParms, 0, 0);
    }

    /**
     * The global eval. It runs only when called by its name, as call_eval does; called any other
     * way it refuses (resource runtimeEvalNotIndirect).
     */
    static final class EvalFunction extends HostFunction {

        EvalFunction(GlobalObject global) {
            // Installed with length 1, for its one text argument.
            super(Names.Function, Names.eval, 1, global);
        }

        @Override
        public long run(GlobalObject global) throws ThrownValue {
            // Direct eval is handled by call_eval's check and never calls run, so reaching run
            // means eval was called some other way.
            throw ThrownValue.wrap(new ESEvalError(Resources.getString(J2SEConstants.runtimeEvalNotIndirect)));
        }
    }
}
