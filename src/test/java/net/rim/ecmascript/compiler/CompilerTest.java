/*
 * Compiles script text and checks the result. A program using most statement and expression forms
 * must compile and pass the runtime's bytecode verifier with the expected function counts. Bad
 * texts must each raise a CompileError whose text is a message resource with its arguments filled
 * in, then placed in the line template of resource 17.
 */
package net.rim.ecmascript.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

import net.rim.ecmascript.runtime.CompiledScript;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

public class CompilerTest {

    /**
     * Covers labelled break and continue, nested and expression functions, try/finally, a getter,
     * for-in, switch fall-through, with, eval, a regex literal and const. Inside outer, inner is
     * the one declaration and sq the one expression.
     */
    private static final String GOOD =
        "function outer(a, b) {\n"
        + "  var total = 0;\n"
        + "  function inner(x) { return x * 2; }\n"
        + "  var sq = function (y) { return y * y; };\n"
        + "  rows: for (var i = 0; i < a; i++) {\n"
        + "    for (var j = 0; j < b; j++) {\n"
        + "      if (j == 2) continue rows;\n"
        + "      if (i > 5) break rows;\n"
        + "      total += inner(i) + sq(j);\n"
        + "    }\n"
        + "  }\n"
        + "  while (total > 100) { total--; if (total == 50) break; }\n"
        + "  do { total++; } while (total < 10);\n"
        + "  try { return total; } finally { total = 0; }\n"
        + "}\n"
        + "var o = { a: 1, 'b': [1, , 3], get c() { return this.a; } }, arr = [1, 2];\n"
        + "for (var k in o) { arr.push(k); }\n"
        + "switch (o.a) { case 1: arr[0] = 'one'; break; case 2: arr[0] = 'two'; default: arr[0] = null; }\n"
        + "try { throw new Error('x'); } catch (e) { arr.length = 0; } finally { arr.push(/ab+c/gi.test('abbc')); }\n"
        + "with (o) { a = typeof b; }\n"
        + "var r = eval('1 + 2');\n"
        + "delete o.a;\n"
        + "var t = r > 2 ? !true : void 0, u = -r + ~r;\n"
        + "const K = 5, L = 1.5;\n"
        + "var f = new outer(1, 2);\n"
        + "outer(3, 4);\n";

    private static CompiledScript compile(String text, int flags) throws CompileError {
        return new Compiler(text, 0, System.err, flags).compile();
    }

    /** Runs the runtime's verifier, which also walks every nested function. */
    private static void verify(CompiledScript script) throws Exception {
        // The verifier is reached by reflection: it is loaded by name, built through its int
        // constructor with 0, and its verify method is opened with setAccessible before the call.
        Class c = Class.forName("net.rim.ecmascript.runtime.BytecodeVerifier");
        Constructor make = c.getDeclaredConstructor(new Class[] { int.class });
        make.setAccessible(true);
        Method verify = c.getMethod("verify", new Class[] { CompiledScript.class });
        verify.setAccessible(true);
        verify.invoke(make.newInstance(new Object[] { new Integer(0) }), new Object[] { script });
    }

    @Test
    public void goodProgramCompilesToVerifiedCode() throws Exception {
        CompiledScript script = compile(GOOD, 64);
        verify(script);
        // outer is declared; the getter is an expression of the global code
        assertEquals(1, script.getNumFunctionDeclarations());
        assertEquals(1, script.getNumFunctionExpressions());
        // Index 0 is outer, the single declaration counted just above.
        CompiledScript outer = script.functionDeclarations[0];
        assertEquals("outer", outer.name);
        assertEquals(2, outer.paramCount);
        assertEquals(1, outer.getNumFunctionDeclarations());
        assertEquals(1, outer.getNumFunctionExpressions());

        // the Function constructor's form: the text is one function expression
        CompiledScript function = compile("function anonymous(a, b) { return a + b; }", 0x2000000)
                .getFirstFunction();
        verify(function);
        assertEquals(2, function.paramCount);
    }

    /**
     * compile must throw; reaching fail means the bad text was accepted.
     */
    private static void assertError(String text, int line, int id, String arg1, String arg2) {
        try {
            compile(text, 64);
            fail(text);
        } catch (CompileError e) {
            // Builds the expected text in two steps: arg1 and arg2 fill %1 and %2 of resource id,
            // then that message and the line fill resource 17.
            String message = Misc.replace(Resources.getString(id), arg1, arg2);
            assertEquals(text, Misc.replace(Resources.getString(17), String.valueOf(line), message),
                    e.toString());
        }
    }

    @Test
    public void badTextsRaiseCompileErrorWithLine() throws Exception {
        assertError("var = 1;", 1, 6, Tokenizer.tokenText(203), "=");
        // Lines count from 1, so an error on the second line reports 2; empty strings remove the
        // markers, whereas null arguments would leave them in place.
        assertError("x = 1;\nvar s = 'abc", 2, 28, "", "");
        assertError("x = 1;\n/* never closed", 2, 24, "", "");
        assertError("x = 1;\nreturn 1;", 2, 11, "", "");
        assertError("x = 1;\nbreak;", 2, 14, "", "");
        // The inner label repeats the outer one, so the error carries the label name "a".
        assertError("a: for (;;) {\n a: x++; }", 2, 2, "a", "");
        // A second compile on the same Compiler must fail with resource 1 as its plain message,
        // without the line template.
        Compiler compiler = new Compiler("1;", 0, System.err, 64);
        compiler.compile();
        try {
            compiler.compile();
            fail();
        } catch (CompileError e) {
            assertEquals(Resources.getString(1), e.getMessage());
        }
    }
}
