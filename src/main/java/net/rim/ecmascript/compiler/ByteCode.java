package net.rim.ecmascript.compiler;

/**
 * The bytecode format: for every opcode of OpcodeStrings, its operand type, branch kind, stack
 * effect, stack requirement and whether the function running it needs its own scope. An
 * instruction is the opcode byte followed by the operand bytes of its type, high byte first.
 * <p>
 * Operand types; an index is checked against the CompiledScript table named:
 * <ul>
 * <li>16 none; 19 invalid opcode (the verifier rejects it)
 * <li>1 s8 local / 24 u16 local: a local variable slot, below the verifier's local count
 * <li>0 s8 local, s8 delta / 25 u16 local, s8 delta
 * <li>17 s8 literal / 23 u16 literal: an entry of literals, a String (a name or a string value)
 * <li>27 u16 literal, s8 delta
 * <li>2 s8 constant / 12 u16 constant: below constantCount (a Double, or the name of a global)
 * <li>15 s8 constant, s8 delta / 8 u16 constant, s8 delta
 * <li>11 s8 register / 9 u16 register: a temporary slot below stackBase
 * <li>13 u16 absolute target / 22 s8 target relative to the offset byte itself
 * <li>14 u16 register, u16 absolute target
 * <li>5 u16 index into functionExpressions
 * <li>3 u8 n / 18 u16 n: argument count; the verifier counts n + 1 values taken
 * <li>10 s8 value; 26 s16 value; 4 s32 value (4 bytes)
 * <li>6, 7, 20, 21 are checked by the verifier but no opcode has them.
 * </ul>
 * The one-byte forms take indexes 0-127 only. Where an opcode has a wide form (the next opcode),
 * CodeEmitter.emitOp picks it for any other index.
 * <p>
 * Branch kinds: 0 falls through; 1 returns; 2 ret (stack empty); 3 jumps to its target; 4 jumps
 * to its target or falls through; 5 throws. Kinds 1, 2, 3 and 5 never fall through.
 * <p>
 * Stack: "a b -> c" takes b from the top, then a, and pushes c. For types 3 and 18 the effect
 * and requirement given are those of n = 0; each argument takes one more value.
 */
public final class ByteCode {

    /**
     * Five entries per opcode: operand type, branch kind, stack effect, values taken, needs scope.
     */
    static final byte[] FORMAT = {
        16, 0, -1, 2, 0, //   0 add: a b -> a + b
        16, 0, -1, 2, 0, //   1 bitand: a b -> a & b
        16, 0, 0, 1, 0, //    2 bitnot: a -> ~a
        16, 0, -1, 2, 0, //   3 bitor: a b -> a | b
        16, 0, -1, 2, 0, //   4 bitxor: a b -> a ^ b
        3, 0, -1, 2, 1, //    5 call_eval n: this fn arg1..argn -> result; a direct eval call
        3, 0, -1, 2, 0, //    6 call n: this fn arg1..argn -> fn.call(this, args)
        18, 0, -1, 2, 0, //   7 call_wide n (u16)
        3, 0, -1, 2, 0, //    8 call_constructor n: this fn arg1..argn -> object constructed on this
        18, 0, -1, 2, 0, //   9 call_constructor_wide n (u16)
        19, 0, 0, 0, 0, //   10 _unused_0
        16, 0, -1, 2, 0, //  11 cmpeq: a b -> a == b
        16, 0, -1, 2, 0, //  12 cmpge: a b -> a >= b
        16, 0, -1, 2, 0, //  13 cmpgt: a b -> a > b
        16, 0, -1, 2, 0, //  14 cmple: a b -> a <= b
        16, 0, -1, 2, 0, //  15 cmplt: a b -> a < b
        16, 0, -1, 2, 0, //  16 cmpne: a b -> a != b
        16, 0, -1, 2, 0, //  17 cmpstricteq: a b -> a === b
        16, 0, -1, 2, 0, //  18 cmpstrictne: a b -> a !== b
        16, 0, 0, 1, 0, //   19 dec: a -> ToNumber(a) - 1
        16, 0, 1, 0, 0, //   20 deletearguments: -> false
        23, 0, 1, 0, 0, //   21 deletename literal: -> delete name
        23, 0, 0, 1, 0, //   22 deletefield literal: obj -> delete obj.name
        16, 0, -1, 2, 0, //  23 deleteelement: obj key -> delete obj[key]
        16, 0, -1, 2, 0, //  24 div: a b -> a / b
        16, 0, 1, 1, 0, //   25 dup: a -> a a
        16, 0, 1, 2, 0, //   26 dup_x1: a b -> b a b
        16, 0, 1, 3, 0, //   27 dup_x2: a b c -> c a b c
        16, 0, 2, 2, 0, //   28 dup2: a b -> a b a b
        16, 0, 0, 1, 0, //   29 forinstart: obj -> iterator over its enumerable property names
        16, 0, 0, 1, 0, //   30 forintest: iterator -> true if a name is left
        16, 0, 0, 1, 0, //   31 forinnext: iterator -> the next name
        16, 0, 0, 0, 1, //   32 createarguments: binds "arguments" in the function's scope
        16, 0, -1, 2, 0, //  33 getelement: obj key -> obj[key]
        17, 0, 0, 1, 0, //   34 getfield literal: obj -> obj.name
        23, 0, 0, 1, 0, //   35 getfield_wide
        23, 0, 1, 0, 0, //   36 getname literal: -> name looked up along the scope chain
        1, 0, 1, 0, 0, //    37 getlocal local: -> its value
        24, 0, 1, 0, 0, //   38 getlocal_wide
        2, 0, 1, 0, 0, //    39 getglobal constant: -> the named property of the global object
        12, 0, 1, 0, 0, //   40 getglobal_wide
        23, 0, 2, 0, 0, //   41 getname_this literal: -> the object holding name (the this of a call), its value
        1, 0, 2, 0, 0, //    42 getlocal_this local: -> the global object, the value
        24, 0, 2, 0, 0, //   43 getlocal_this_wide
        2, 0, 2, 0, 0, //    44 getglobal_this constant: -> the global object, the value
        12, 0, 2, 0, 0, //   45 getglobal_this_wide
        11, 0, 1, 0, 0, //   46 gettemp register: -> its value
        9, 0, 1, 0, 0, //    47 gettemp_wide
        13, 4, -1, 1, 0, //  48 iffalse_wide target: a -> ; jumps if !ToBoolean(a)
        22, 4, -1, 1, 0, //  49 iffalse
        13, 4, -1, 1, 0, //  50 iftrue_wide target: a -> ; jumps if ToBoolean(a)
        22, 4, -1, 1, 0, //  51 iftrue
        13, 4, -2, 2, 0, //  52 ifeq_wide target: a b -> ; jumps if a == b
        22, 4, -2, 2, 0, //  53 ifeq
        13, 4, -2, 2, 0, //  54 ifge_wide target: a b -> ; jumps if a >= b
        22, 4, -2, 2, 0, //  55 ifge
        13, 4, -2, 2, 0, //  56 ifge_r_wide target: a b -> ; jumps unless a < b (so on NaN too)
        22, 4, -2, 2, 0, //  57 ifge_r
        13, 4, -2, 2, 0, //  58 ifgt_wide target: a b -> ; jumps if a > b
        22, 4, -2, 2, 0, //  59 ifgt
        13, 4, -2, 2, 0, //  60 ifgt_r_wide target: a b -> ; jumps unless a <= b
        22, 4, -2, 2, 0, //  61 ifgt_r
        13, 4, -2, 2, 0, //  62 ifle_wide target: a b -> ; jumps if a <= b
        22, 4, -2, 2, 0, //  63 ifle
        13, 4, -2, 2, 0, //  64 ifle_r_wide target: a b -> ; jumps unless a > b
        22, 4, -2, 2, 0, //  65 ifle_r
        13, 4, -2, 2, 0, //  66 iflt_wide target: a b -> ; jumps if a < b
        22, 4, -2, 2, 0, //  67 iflt
        13, 4, -2, 2, 0, //  68 iflt_r_wide target: a b -> ; jumps unless a >= b
        22, 4, -2, 2, 0, //  69 iflt_r
        13, 4, -2, 2, 0, //  70 ifne_wide target: a b -> ; jumps if a != b
        22, 4, -2, 2, 0, //  71 ifne
        13, 4, -2, 2, 0, //  72 ifstricteq_wide target: a b -> ; jumps if a === b
        22, 4, -2, 2, 0, //  73 ifstricteq
        13, 4, -2, 2, 0, //  74 ifstrictne_wide target: a b -> ; jumps if a !== b
        22, 4, -2, 2, 0, //  75 ifstrictne
        16, 0, -1, 2, 0, //  76 in: name obj -> name in obj
        16, 0, 0, 1, 0, //   77 inc: a -> ToNumber(a) + 1
        27, 0, 0, 0, 0, //   78 incname literal delta: name = name + delta (x++, x--, x += k, x -= k)
        0, 0, 0, 0, 0, //    79 inclocal local delta: local = local + delta
        25, 0, 0, 0, 0, //   80 inclocal_wide
        15, 0, 0, 0, 0, //   81 incglobal constant delta: global = global + delta
        8, 0, 0, 0, 0, //    82 incglobal_wide
        16, 0, -1, 2, 0, //  83 instanceof: a fn -> a instanceof fn
        13, 3, 0, 0, 0, //   84 jmp_wide target
        22, 3, 0, 0, 0, //   85 jmp
        14, 0, 0, 0, 0, //   86 jsr register target: register = the next instruction, goes to target; at most one value stays below
        16, 0, -1, 2, 0, //  87 lsh: a b -> a << b
        16, 0, -1, 2, 0, //  88 mod: a b -> a % b
        16, 0, -1, 2, 0, //  89 mul: a b -> a * b
        16, 0, 0, 1, 0, //   90 neg: a -> -a
        5, 0, 1, 0, 1, //    91 newfunction index: -> closure of the function expression over the scope
        16, 0, -1, 1, 0, //  92 pop: a ->
        16, 0, 0, 0, 0, //   93 poptry: drops the handler of the innermost pushtry
        16, 0, 0, 0, 1, //   94 popwith: drops the innermost pushwith object from the scope chain
        16, 0, 1, 0, 0, //   95 pushfalse: -> false
        12, 0, 1, 0, 0, //   96 pushdouble constant: -> the Double
        4, 0, 1, 0, 0, //    97 pushint s32: -> the value
        26, 0, 1, 0, 0, //   98 pushint_immed s16: -> the value
        10, 0, 1, 0, 0, //   99 pushbyte s8: -> the value
        16, 0, 1, 0, 0, //  100 pushzero: -> 0
        16, 0, 1, 0, 0, //  101 pushone: -> 1
        16, 0, 1, 0, 0, //  102 pushnull: -> null
        16, 0, 1, 0, 0, //  103 pushglobal: -> the global object
        17, 0, 1, 0, 0, //  104 pushstring literal: -> the string
        23, 0, 1, 0, 0, //  105 pushstring_wide
        16, 0, 1, 0, 0, //  106 pushthis: -> this
        16, 0, 1, 0, 0, //  107 pushnew: -> new Object()
        16, 0, 0, 1, 0, //  108 pushnewarray: a -> new Array(a)
        16, 0, 1, 0, 0, //  109 pushtrue: -> true
        13, 0, 0, 0, 1, //  110 pushtry target: a throw goes to target with the thrown value alone on the stack
        16, 0, 1, 0, 0, //  111 pushundef: -> undefined
        16, 0, -1, 1, 1, // 112 pushwith: obj -> ; obj goes in front of the scope chain
        16, 0, -3, 3, 0, // 113 putelement: obj key value -> ; obj[key] = value
        17, 0, -2, 2, 0, // 114 putfield literal: obj value -> ; obj.name = value
        23, 0, -2, 2, 0, // 115 putfield_wide
        23, 0, 0, 0, 1, // 116 constname literal: -> ; makes the variable name, just stored by putname, read-only
        23, 0, -1, 1, 0, // 117 putname literal: value -> ; name = value along the scope chain
        1, 0, -1, 1, 0, //  118 putlocal local: value ->
        24, 0, -1, 1, 0, // 119 putlocal_wide
        2, 0, -1, 1, 0, //  120 putglobal constant: value -> ; sets the property of the global object
        12, 0, -1, 1, 0, // 121 putglobal_wide
        11, 0, -1, 1, 0, // 122 puttemp register: value ->
        9, 0, -1, 1, 0, //  123 puttemp_wide
        9, 2, 0, 0, 0, //   124 ret register: goes to the instruction the jsr stored there
        16, 1, -1, 1, 0, // 125 return: value -> ; returns value
        16, 1, 0, 0, 0, //  126 returnundef: returns undefined
        16, 0, -1, 2, 0, // 127 rsh: a b -> a >> b
        11, 0, 0, 1, 0, //  128 savetemp register (no wide form): a -> a; copies a into the register
        16, 0, 0, 2, 0, //  129 setproto: obj fn -> obj fn; obj's prototype = fn.prototype
        16, 0, -1, 2, 0, // 130 sub: a b -> a - b
        16, 0, 0, 2, 0, //  131 swap: a b -> b a
        16, 0, 0, 1, 0, //  132 testeq: a -> !ToBoolean(a)
        16, 0, 0, 1, 0, //  133 testne: a -> ToBoolean(a)
        16, 0, 0, 1, 0, //  134 tonumber: a -> ToNumber(a)
        16, 5, -1, 1, 0, // 135 throw: a -> ; throws a
        23, 0, 1, 0, 0, //  136 typeofname literal: -> typeof name ("undefined" if not found)
        16, 0, 0, 1, 0, //  137 typeof: a -> typeof a
        16, 0, -1, 2, 0, // 138 ursh: a b -> a >>> b
        4, 0, 0, 0, 0, //   139 linenum u16 source offset, u16 line: the statement's position
        16, 0, 0, 0, 0, //  140 breakpoint: a debugger statement
        19, 0, 0, 0, 0, //  141 _unused2_
        19, 0, 0, 0, 0, //  142 _unused3_
        3, 0, -2, 3, 0, //  143 call_java_constructor n: global fn arg1..argn literal -> object
        18, 0, -2, 3, 0, // 144 call_java_constructor_wide n (u16)
    };

    /**
     * True if the function running the opcode needs its own scope (CompiledScript.hasScope).
     */
    public static boolean requiresScope(int opcode) {
        // The verifier asks before it checks the opcode's range.
        int i = (opcode & 0xff) * 5 + 4;
        return i < FORMAT.length && FORMAT[i] != 0;
    }
}
