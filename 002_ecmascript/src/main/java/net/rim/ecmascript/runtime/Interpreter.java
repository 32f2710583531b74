package net.rim.ecmascript.runtime;

import net.rim.device.internal.util.Interruption;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.compiler.OperandTypes;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Executes the bytecode of a CompiledScript. A frame is one long array: the registers
 * (locals and temps) below stackBase, the operand stack from stackBase up to stackLimit.
 * Operands are decoded by their OperandTypes entry; every branch operand is decoded to
 * its absolute target.
 */
final class Interpreter
{
    /** Script calls nested deeper than this end in a script error (resource 69). */
    private static final int MAX_DEPTH = 1000;

    private Interpreter()
    {
    }

    /**
     * Runs global code with the global object as scope, variable object and this.
     */
    static long run(GlobalObject g, CompiledScript script) throws ThrownValue
    {
        return execute(g, script, new ScopeChain(null, g, g), g, g, null, 0, 0);
    }

    /**
     * Calls a script function. parms[off..off+count) are the arguments; construct is set when
     * the call comes from new, in which case that is the object being built and is the result
     * unless the function returns an object.
     */
    static long invoke(GlobalObject g, ESFunction f, ESObject that, long[] parms, int off,
                       int count, boolean construct, Object context)
        throws ThrownValue
    {
        CompiledScript script = f.script;
        if (that == null)
            that = g;
        ESObject activation = new ESObject(Names.Object, null);
        ScopeChain scope = new ScopeChain(f.scope, activation, that);
        long result = execute(g, script, scope, that, activation, parms, off, count);
        if (construct && Value.getType(result) != 6)
            return Value.makeObjectValue(that);
        return result;
    }

    /**
     * The interpreter loop.
     */
    private static long execute(GlobalObject g, CompiledScript s, ScopeChain scope,
                                ESObject thisObject, ESObject variables, long[] parms,
                                int off, int count)
        throws ThrownValue
    {
        ScopeState state = g.scopeState;
        if (state.depth >= MAX_DEPTH)
            throw new ThrownValue(Value.makeObjectValue(new ESError(Resources.getString(69))));
        state.depth++;
        SourceMark mark = new SourceMark();
        try {
            return loop(g, s, scope, thisObject, variables, parms, off, count, mark);
        } catch (StackOverflowError e) {
            throw new ThrownValue(Value.makeObjectValue(new ESError(Resources.getString(69))));
        } finally {
            state.popFrame();
        }
    }

    private static long loop(GlobalObject g, CompiledScript s, ScopeChain scope,
                             ESObject thisObject, ESObject variables, long[] parms,
                             int off, int count, SourceMark mark)
        throws ThrownValue
    {
        byte[] code = s.bytecode;
        long[] r = new long[s.stackLimit];
        int base = s.stackBase;
        int sp = base;
        int pc = 0;
        // try handlers, innermost first: the scope at pushtry and the handler offset as depth
        ScopeNode tries = null;

        for (int i = 0; i < base; i++)
            r[i] = Value.UNDEFINED;
        bind(g, s, scope, variables, parms, off, count);

        for (;;) {
            try {
                for (;;) {
                    int start = pc;
                    int op = code[pc++] & 0xff;
                    int a = 0, b = 0;
                    switch (OperandTypes.get(op)) {
                    case 0:
                        a = code[pc++];
                        b = code[pc++];
                        break;
                    case 1: case 2: case 7: case 11: case 17: case 21:
                        a = code[pc++];
                        break;
                    case 3: case 10:
                        a = code[pc++] & 0xff;
                        break;
                    case 4:
                        a = (code[pc] << 24) | ((code[pc + 1] & 0xff) << 16)
                            | ((code[pc + 2] & 0xff) << 8) | (code[pc + 3] & 0xff);
                        pc += 4;
                        break;
                    case 5: case 6: case 9: case 12: case 13: case 18: case 20: case 23: case 24:
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        pc += 2;
                        break;
                    case 8: case 25: case 27:
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        b = code[pc + 2];
                        pc += 3;
                        break;
                    case 14:
                        a = ((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff);
                        b = ((code[pc + 2] & 0xff) << 8) | (code[pc + 3] & 0xff);
                        pc += 4;
                        break;
                    case 15:
                        a = code[pc++];
                        b = code[pc++];
                        break;
                    case 22:
                        a = pc + code[pc];
                        pc++;
                        break;
                    case 26:
                        a = (short) (((code[pc] & 0xff) << 8) | (code[pc + 1] & 0xff));
                        pc += 2;
                        break;
                    default:
                        break;
                    }

                    long v, w;
                    ESObject o;
                    switch (op) {
                    case 0: // add
                        sp--;
                        r[sp - 1] = Expr.add(r[sp - 1], r[sp]);
                        break;
                    case 1:
                        sp--;
                        r[sp - 1] = Expr.bitand(r[sp - 1], r[sp]);
                        break;
                    case 2:
                        r[sp - 1] = Expr.bitnot(r[sp - 1]);
                        break;
                    case 3:
                        sp--;
                        r[sp - 1] = Expr.bitor(r[sp - 1], r[sp]);
                        break;
                    case 4:
                        sp--;
                        r[sp - 1] = Expr.bitxor(r[sp - 1], r[sp]);
                        break;
                    case 5: // call_eval
                    case 6: case 7: // call
                        sp -= a + 2;
                        if (op == 5 && isEval(g, r[sp + 1]))
                            r[sp] = eval(g, a > 0 ? r[sp + 2] : Value.UNDEFINED, scope,
                                         thisObject, variables, mark);
                        else
                            r[sp] = call(g, r[sp], r[sp + 1], r, sp + 2, a);
                        sp++;
                        break;
                    case 8: case 9: // call_constructor
                        sp -= a + 2;
                        r[sp] = construct(g, r[sp], r[sp + 1], r, sp + 2, a);
                        sp++;
                        break;
                    case 11:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.eq(r[sp - 1], r[sp]));
                        break;
                    case 12:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.ge(r[sp - 1], r[sp]));
                        break;
                    case 13:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.gt(r[sp - 1], r[sp]));
                        break;
                    case 14:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.le(r[sp - 1], r[sp]));
                        break;
                    case 15:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.lt(r[sp - 1], r[sp]));
                        break;
                    case 16:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(!Expr.eq(r[sp - 1], r[sp]));
                        break;
                    case 17:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(Expr.stricteq(r[sp - 1], r[sp]));
                        break;
                    case 18:
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(!Expr.stricteq(r[sp - 1], r[sp]));
                        break;
                    case 19: // dec
                        r[sp - 1] = Expr.sub(Convert.toNumber(r[sp - 1]), Value.ONE);
                        break;
                    case 20: // deletearguments
                        r[sp++] = Value.FALSE;
                        break;
                    case 21: { // deletename
                        String n = name(s, a);
                        ScopeChain f = lookup(scope, n);
                        r[sp++] = Value.makeBooleanValue(f == null || f.object.deleteField(n));
                        break;
                    }
                    case 22: // deletefield
                        r[sp - 1] = Value.makeBooleanValue(
                            Convert.toObject(r[sp - 1]).deleteField(name(s, a)));
                        break;
                    case 23: // deleteelement
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(
                            Convert.toObject(r[sp - 1]).deleteElement(r[sp]));
                        break;
                    case 24:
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
                        r[sp] = r[sp - 2];
                        r[sp + 1] = r[sp - 1];
                        sp += 2;
                        break;
                    case 29: // forinstart
                        v = r[sp - 1];
                        switch (Value.getType(v)) {
                        case 2: case 3:
                            o = null;
                            break;
                        default:
                            o = Convert.toObject(v);
                        }
                        r[sp - 1] = Value.makeObjectValue(new PropertyEnumerator(o));
                        break;
                    case 30: // forintest
                        r[sp - 1] = Value.makeBooleanValue(
                            ((PropertyEnumerator) Value.getObjectValue(r[sp - 1])).hasMoreElements());
                        break;
                    case 31: { // forinnext
                        Object n = ((PropertyEnumerator) Value.getObjectValue(r[sp - 1])).nextElement();
                        r[sp - 1] = n instanceof String ? Value.makeStringValue((String) n)
                            : ((Long) n).longValue();
                        break;
                    }
                    case 32: // createarguments
                        if (variables.getFieldSlot(Names.arguments) < 0)
                            variables.addField(Names.arguments, 4,
                                Value.makeObjectValue(arguments(g, parms, off, count)));
                        break;
                    case 33: // getelement
                        sp--;
                        r[sp - 1] = Convert.toObject(r[sp - 1]).getElement(r[sp]);
                        break;
                    case 34: case 35: // getfield
                        r[sp - 1] = Convert.toObject(r[sp - 1]).getField(name(s, a));
                        break;
                    case 36: // getname
                        r[sp++] = getName(scope, name(s, a));
                        break;
                    case 37: case 38: // getlocal
                        r[sp++] = r[a];
                        break;
                    case 39: case 40: // getglobal
                        r[sp++] = getName(g, name(s, a));
                        break;
                    case 41: { // getname_this
                        String n = name(s, a);
                        ScopeChain f = lookup(scope, n);
                        if (f == null)
                            throw undefined(n);
                        r[sp++] = f.thisObject == f.object ? Value.makeObjectValue(f.object)
                            : Value.NULL;
                        r[sp++] = f.object.getField(n);
                        break;
                    }
                    case 42: case 43: // getlocal_this
                        r[sp++] = Value.NULL;
                        r[sp++] = r[a];
                        break;
                    case 44: case 45: // getglobal_this
                        r[sp++] = Value.NULL;
                        r[sp++] = getName(g, name(s, a));
                        break;
                    case 46: case 47: // gettemp
                        r[sp++] = r[a];
                        break;
                    case 48: case 49: // iffalse
                        if (!Convert.toBoolean(r[--sp]))
                            pc = a;
                        break;
                    case 50: case 51: // iftrue
                        if (Convert.toBoolean(r[--sp]))
                            pc = a;
                        break;
                    case 52: case 53: // ifeq
                        sp -= 2;
                        if (Expr.eq(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 54: case 55: // ifge
                        sp -= 2;
                        if (Expr.ge(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 56: case 57: // ifge_r: not less than
                        sp -= 2;
                        if (!Expr.lt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 58: case 59: // ifgt
                        sp -= 2;
                        if (Expr.gt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 60: case 61: // ifgt_r: not less or equal
                        sp -= 2;
                        if (!Expr.le(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 62: case 63: // ifle
                        sp -= 2;
                        if (Expr.le(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 64: case 65: // ifle_r: not greater than
                        sp -= 2;
                        if (!Expr.gt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 66: case 67: // iflt
                        sp -= 2;
                        if (Expr.lt(r[sp], r[sp + 1]))
                            pc = a;
                        break;
                    case 68: case 69: // iflt_r: not greater or equal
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
                    case 76: { // in: name obj
                        sp--;
                        o = Value.checkIfObjectValue(r[sp]);
                        if (o == null)
                            throw typeError(54, r[sp]);
                        r[sp - 1] = Value.makeBooleanValue(has(o, r[sp - 1]));
                        break;
                    }
                    case 77: // inc
                        r[sp - 1] = Expr.add(Convert.toNumber(r[sp - 1]), Value.ONE);
                        break;
                    case 78: { // incname: delta in the top byte, name below
                        String n = name(s, a & 0xffffff);
                        ScopeChain f = lookup(scope, n);
                        if (f == null)
                            throw undefined(n);
                        f.object.putField(n, Expr.add(f.object.getField(n), a >> 24));
                        break;
                    }
                    case 79: case 80: // inclocal
                        r[a] = Expr.add(r[a], b);
                        break;
                    case 81: case 82: { // incglobal
                        String n = name(s, a);
                        g.putField(n, Expr.add(getName(g, n), b));
                        break;
                    }
                    case 83: // instanceof
                        sp--;
                        r[sp - 1] = Value.makeBooleanValue(instanceOf(r[sp - 1], r[sp]));
                        break;
                    case 84: case 85: // jmp
                        if (a <= start)
                            poll(g);
                        pc = a;
                        break;
                    case 86: // jsr: return offset in the register
                        r[a] = pc;
                        pc = b;
                        break;
                    case 87:
                        sp--;
                        r[sp - 1] = Expr.lsh(r[sp - 1], r[sp]);
                        break;
                    case 88:
                        sp--;
                        r[sp - 1] = Expr.mod(r[sp - 1], r[sp]);
                        break;
                    case 89:
                        sp--;
                        r[sp - 1] = Expr.mul(r[sp - 1], r[sp]);
                        break;
                    case 90:
                        r[sp - 1] = Expr.neg(r[sp - 1]);
                        break;
                    case 91: // newfunction
                        r[sp++] = Value.makeObjectValue(
                            newFunction(g, s.functionExpressions[a], scope));
                        break;
                    case 92: // pop
                        sp--;
                        break;
                    case 93: // poptry
                        tries = tries.parent;
                        break;
                    case 94: // popwith
                        scope = scope.outer;
                        break;
                    case 95:
                        r[sp++] = Value.FALSE;
                        break;
                    case 96: // pushdouble
                        r[sp++] = Value.makeDoubleValue(((Double) s.literals[a]).doubleValue());
                        break;
                    case 97: case 98: case 99: // pushint, pushint_immed, pushbyte
                        r[sp++] = a;
                        break;
                    case 100:
                        r[sp++] = Value.ZERO;
                        break;
                    case 101:
                        r[sp++] = Value.ONE;
                        break;
                    case 102:
                        r[sp++] = Value.NULL;
                        break;
                    case 103: // pushglobal
                        r[sp++] = Value.makeObjectValue(g);
                        break;
                    case 104: case 105: // pushstring
                        r[sp++] = Value.makeStringValue((String) s.literals[a]);
                        break;
                    case 106: // pushthis
                        r[sp++] = Value.makeObjectValue(thisObject);
                        break;
                    case 107: // pushnew
                        r[sp++] = Value.makeObjectValue(new ESObject(Names.Object, g.objectPrototype));
                        break;
                    case 108: // pushnewarray: length or single element
                        r[sp - 1] = newArray(g, r[sp - 1]);
                        break;
                    case 109:
                        r[sp++] = Value.TRUE;
                        break;
                    case 110: // pushtry
                        tries = new ScopeNode(tries, scope, a);
                        break;
                    case 111:
                        r[sp++] = Value.UNDEFINED;
                        break;
                    case 112: // pushwith
                        o = Convert.toObject(r[--sp]);
                        scope = new ScopeChain(scope, o, o);
                        break;
                    case 113: // putelement: obj key value
                        sp -= 3;
                        Convert.toObject(r[sp]).putElement(r[sp + 1], r[sp + 2]);
                        break;
                    case 114: case 115: // putfield: obj value
                        sp -= 2;
                        Convert.toObject(r[sp]).putField(name(s, a), r[sp + 1]);
                        break;
                    case 116: // constname
                        variables.addField(name(s, a), 5, r[--sp]);
                        break;
                    case 117: { // putname
                        String n = name(s, a);
                        ScopeChain f = lookup(scope, n);
                        (f == null ? g : f.object).putField(n, r[--sp]);
                        break;
                    }
                    case 118: case 119: // putlocal
                    case 122: case 123: // puttemp
                        r[a] = r[--sp];
                        break;
                    case 120: case 121: // putglobal
                        g.putField(name(s, a), r[--sp]);
                        break;
                    case 124: // ret
                        pc = (int) r[a];
                        break;
                    case 125: // return
                        return r[--sp];
                    case 126: // returnundef
                        return Value.UNDEFINED;
                    case 127:
                        sp--;
                        r[sp - 1] = Expr.rsh(r[sp - 1], r[sp]);
                        break;
                    case 128: // savetemp
                        r[a] = r[sp - 1];
                        break;
                    case 129: // setproto: obj ctor -> obj ctor
                        setProto(g, Value.getObjectValue(r[sp - 2]), r[sp - 1]);
                        break;
                    case 130:
                        sp--;
                        r[sp - 1] = Expr.sub(r[sp - 1], r[sp]);
                        break;
                    case 131: // swap
                        v = r[sp - 1];
                        r[sp - 1] = r[sp - 2];
                        r[sp - 2] = v;
                        break;
                    case 132: // testeq: logical not
                        r[sp - 1] = Value.makeBooleanValue(!Convert.toBoolean(r[sp - 1]));
                        break;
                    case 133: // testne: to boolean
                        r[sp - 1] = Value.makeBooleanValue(Convert.toBoolean(r[sp - 1]));
                        break;
                    case 134: // tonumber
                        r[sp - 1] = Convert.toNumber(r[sp - 1]);
                        break;
                    case 135: // throw
                        throw new ThrownValue(r[--sp]);
                    case 136: { // typeofname
                        String n = name(s, a);
                        ScopeChain f = lookup(scope, n);
                        r[sp++] = Value.makeStringValue(
                            f == null ? Names.undefined : typeOf(f.object.getField(n)));
                        break;
                    }
                    case 137: // typeof
                        r[sp - 1] = Value.makeStringValue(typeOf(r[sp - 1]));
                        break;
                    case 138:
                        sp--;
                        r[sp - 1] = Expr.ursh(r[sp - 1], r[sp]);
                        break;
                    case 139: // linenum
                        mark.line = a & 0xffff;
                        mark.offset = a >>> 16;
                        break;
                    case 140: // breakpoint
                        break;
                    case 143: case 144: // call_java_constructor: global ctor args literal
                        sp -= a + 3;
                        r[sp] = construct(g, r[sp], r[sp + 1], r, sp + 2, a + 1);
                        sp++;
                        break;
                    default:
                        throw ThrownValue.error(Resources.getString(53));
                    }
                }
            } catch (ThrownValue e) {
                if (tries == null)
                    throw e;
                scope = tries.table;
                pc = tries.depth;
                tries = tries.parent;
                sp = base;
                r[sp++] = e.getValue();
            }
        }
    }

    /**
     * Binds the arguments to the parameter names and the declared functions to their names
     * in the variable object.
     */
    private static void bind(GlobalObject g, CompiledScript s, ScopeChain scope,
                             ESObject variables, long[] parms, int off, int count)
        throws ThrownValue
    {
        String[] params = s.parameterNames;
        if (params != null)
            for (int i = 0; i < params.length; i++)
                variables.putField(params[i], i < count ? parms[off + i] : Value.UNDEFINED);
        for (int i = 0, n = s.getNumFunctionDeclarations(); i < n; i++) {
            CompiledScript f = s.functionDeclarations[i];
            variables.putField(f.name, Value.makeObjectValue(newFunction(g, f, scope)));
        }
    }

    private static String name(CompiledScript s, int index)
    {
        return s.variableNames[index];
    }

    /** The innermost scope frame whose object has the name, or null. */
    private static ScopeChain lookup(ScopeChain scope, String n) throws ThrownValue
    {
        for (; scope != null; scope = scope.outer)
            if (has(scope.object, Value.makeStringValue(n)))
                return scope;
        return null;
    }

    /** Whether the object or its prototypes have the property. */
    private static boolean has(ESObject o, long key) throws ThrownValue
    {
        for (; o != null; o = o.getPrototype())
            if (o.hasOwnElement(key))
                return true;
        return false;
    }

    private static long getName(ScopeChain scope, String n) throws ThrownValue
    {
        ScopeChain f = lookup(scope, n);
        if (f == null)
            throw undefined(n);
        return f.object.getField(n);
    }

    private static long getName(GlobalObject g, String n) throws ThrownValue
    {
        if (!has(g, Value.makeStringValue(n)))
            throw undefined(n);
        return g.getField(n);
    }

    private static ThrownValue undefined(String n)
    {
        return new ThrownValue(Value.makeObjectValue(new ESReferenceError(
            Misc.replace(Resources.getString(56), n, null))));
    }

    private static ThrownValue typeError(int resource, long v) throws ThrownValue
    {
        return new ThrownValue(Value.makeObjectValue(new ESTypeError(
            Misc.replace(Resources.getString(resource), Convert.toString(v), null))));
    }

    /** Stops the script when the global object was told to stop. */
    private static void poll(GlobalObject g)
    {
        if (g.abortRequested)
            throw new Interruption();
    }

    private static long call(GlobalObject g, long thisValue, long fv, long[] args, int off,
                             int count)
        throws ThrownValue
    {
        ESObject f = Value.checkIfObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw typeError(53, fv);
        poll(g);
        ESObject that = Value.checkIfObjectValue(thisValue);
        return g.callFunction((ESFunction) f, that == null ? g : that, args, off, count);
    }

    private static long construct(GlobalObject g, long thisValue, long fv, long[] args,
                                  int off, int count)
        throws ThrownValue
    {
        ESObject f = Value.checkIfObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw typeError(53, fv);
        poll(g);
        ESObject that = Value.checkIfObjectValue(thisValue);
        if (that == g && !(f instanceof HostFunction)) {
            that = new ESObject(Names.Object, g.objectPrototype);
            setProto(g, that, fv);
        }
        return g.call((ESFunction) f, that, args, off, count, true);
    }

    private static void setProto(GlobalObject g, ESObject o, long fv) throws ThrownValue
    {
        ESObject f = Value.checkIfObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw typeError(53, fv);
        ESObject proto = Value.checkIfObjectValue(f.getField(Names.prototype));
        o.setPrototype(proto == null ? g.objectPrototype : proto);
    }

    static ESFunction newFunction(GlobalObject g, CompiledScript s, ScopeChain scope)
    {
        return new ESFunction(s, scope, g);
    }

    private static ESObject arguments(GlobalObject g, long[] parms, int off, int count)
    {
        ESObject args = new ESObject(Names.Arguments, g.objectPrototype);
        for (int i = 0; i < count; i++)
            args.putIndex(i, parms[off + i]);
        args.addField(Names.length, 2, count);
        return args;
    }

    private static long newArray(GlobalObject g, long v) throws ThrownValue
    {
        ESArray array;
        switch (Value.getType(v)) {
        case 0: case 9:
            long n = ESObject.toArrayLength(v);
            if (n < 0)
                throw ThrownValue.invalidArrayLength(Convert.toString(v));
            array = new ESArray(n, g);
            break;
        default:
            array = new ESArray(0, g);
            array.append(v);
        }
        return Value.makeObjectValue(array);
    }

    private static boolean instanceOf(long v, long fv) throws ThrownValue
    {
        ESObject f = Value.checkIfObjectValue(fv);
        if (!(f instanceof ESFunction))
            throw typeError(53, fv);
        ESObject o = Value.checkIfObjectValue(v);
        if (o == null)
            return false;
        long pv = f.getField(Names.prototype);
        ESObject proto = Value.checkIfObjectValue(pv);
        if (proto == null)
            throw new ThrownValue(Value.makeObjectValue(new ESTypeError(Misc.replace(
                Resources.getString(63), Convert.toString(pv), Convert.toString(fv)))));
        for (o = o.getPrototype(); o != null; o = o.getPrototype())
            if (o == proto)
                return true;
        return false;
    }

    static String typeOf(long v)
    {
        switch (Value.getType(v)) {
        case 2:
            return Names.undefined;
        case 4:
            return Names._boolean;
        case 5: case 7: case 8:
            return Names.string;
        case 0: case 9:
            return Names.number;
        case 6:
            return Value.getObjectValue(v) instanceof ESFunction ? Names.function : Names.object;
        default:
            return Names.object;
        }
    }

    private static boolean isEval(GlobalObject g, long fv)
    {
        return Value.checkIfObjectValue(fv) instanceof EvalFunction;
    }

    /**
     * Direct eval: compiles the text and runs it in the caller's scope, variable object and
     * this. A value other than a string is the result as it is.
     */
    private static long eval(GlobalObject g, long text, ScopeChain scope, ESObject thisObject,
                             ESObject variables, SourceMark mark)
        throws ThrownValue
    {
        if (Value.getType(text) != 5 && Value.getType(text) != 7)
            return text;
        CompiledScript script;
        try {
            script = new Compiler(Value.getStringValue(text), g.version, g.compileContext,
                                  g.compileFlags | Compiler.EVAL).compile();
        } catch (CompileError e) {
            throw new ThrownValue(Value.makeObjectValue(new ESSyntaxError(
                Misc.replace(Resources.getString(8), e.toString(), null))));
        }
        return execute(g, script, scope, thisObject, variables, null, 0, 0);
    }

    /**
     * The global eval function. Called through a name other than eval it refuses to run
     * (resource 44); a direct call is executed by call_eval.
     */
    static final class EvalFunction extends HostFunction
    {
        EvalFunction(GlobalObject g)
        {
            super(Names.Function, Names.eval, 1, g);
        }

        @Override
        public long run(GlobalObject g) throws ThrownValue
        {
            throw new ThrownValue(Value.makeObjectValue(new ESEvalError(Resources.getString(44))));
        }
    }
}
