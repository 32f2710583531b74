package net.rim.ecmascript.compiler;

/**
 * Maps opcode numbers to names for display. The position of each name is its opcode number, so
 * entries must not be reordered or removed. For example "getname" sits at 36 and "ursh" at 138.
 */
public final class OpcodeStrings
{
    private static final String[] opcodeNames = {
        "add", "bitand", "bitnot", "bitor", "bitxor", "call_eval", "call", 
        "call_wide", "call_constructor", "call_constructor_wide", "_unused_0", 
        "cmpeq", "cmpge", "cmpgt", "cmple", "cmplt", "cmpne", "cmpstricteq", 
        "cmpstrictne", "dec", "deletearguments", "deletename", "deletefield", 
        "deleteelement", "div", "dup", "dup_x1", "dup_x2", "dup2", "forinstart", 
        "forintest", "forinnext", "createarguments", "getelement", "getfield", 
        "getfield_wide", "getname", "getlocal", "getlocal_wide", "getglobal", 
        "getglobal_wide", "getname_this", "getlocal_this", "getlocal_this_wide", 
        "getglobal_this", "getglobal_this_wide", "gettemp", "gettemp_wide", 
        "iffalse_wide", "iffalse", "iftrue_wide", "iftrue", "ifeq_wide", "ifeq", 
        "ifge_wide", "ifge", "ifge_r_wide", "ifge_r", "ifgt_wide", "ifgt", 
        "ifgt_r_wide", "ifgt_r", "ifle_wide", "ifle", "ifle_r_wide", "ifle_r", 
        "iflt_wide", "iflt", "iflt_r_wide", "iflt_r", "ifne_wide", "ifne", 
        "ifstricteq_wide", "ifstricteq", "ifstrictne_wide", "ifstrictne", 
        "in", "inc", "incname", "inclocal", "inclocal_wide", "incglobal", 
        "incglobal_wide", "instanceof", "jmp_wide", "jmp", "jsr", "lsh", 
        "mod", "mul", "neg", "newfunction", "pop", "poptry", "popwith", 
        "pushfalse", "pushdouble", "pushint", "pushint_immed", "pushbyte", 
        "pushzero", "pushone", "pushnull", "pushglobal", "pushstring", 
        "pushstring_wide", "pushthis", "pushnew", "pushnewarray", "pushtrue", 
        "pushtry", "pushundef", "pushwith", "putelement", "putfield", 
        "putfield_wide", "constname", "putname", "putlocal", "putlocal_wide", 
        "putglobal", "putglobal_wide", "puttemp", "puttemp_wide", "ret", 
        "return", "returnundef", "rsh", "savetemp", "setproto", "sub", "swap", 
        "testeq", "testne", "tonumber", "throw", "typeofname", "typeof", 
        "ursh", "linenum", "breakpoint", "_unused2_", "_unused3_", "call_java_constructor", 
        "call_java_constructor_wide", null
    };
    
    /**
     * The mask lets signed byte opcodes index the table. get(-118) reads entry 138, "ursh". Any
     * masked value above 145 throws ArrayIndexOutOfBoundsException, and entry 145 returns null.
     */
    public static String get(final int i) {
        return OpcodeStrings.opcodeNames[(i & 0xff)];
    }
}
