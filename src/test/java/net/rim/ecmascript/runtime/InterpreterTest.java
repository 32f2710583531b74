/*
 * Compiles and runs small scripts on a fresh global object, then checks either the result
 * converted to a string or the name and message of the error the script throws. The tests cover
 * expressions, closures, the arguments object, statements, exceptions with their line trace, and a
 * script stopped from another thread.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.rim.device.internal.util.Interruption;
import net.rim.ecmascript.compiler.Compiler;

import org.junit.Test;

public class InterpreterTest {

    /**
     * Reassigned by every run, so it holds only the global object of the latest script.
     */
    private static GlobalObject global;

    private static long run(String text) throws Exception {
        global = GlobalObject.newInstance();
        // A new global object for each script keeps variables from one eval out of the next.
        return global.run(new Compiler(text, 0, System.err, 64).compile());
    }

    private static String eval(String text) throws Exception {
        return Convert.toString(run(text));
    }

    /** The error a script ends with, as name: message. */
    private static String error(String text) throws Exception {
        try {
            run(text);
        } catch (ThrownValue e) {
            // The thrown value is read as an object with name and message fields.
            ESObject o = Value.getObjectValue(e.getValue());
            return Convert.toString(o.getField(Names.name)) + ": "
                    + Convert.toString(o.getField(Names.message));
        }
        // Reached only when the script ends without throwing, so the test fails with the script
        // text.
        fail(text);
        return null;
    }

    @Test
    public void expressionsFunctionsAndClosures() throws Exception {
        assertEquals("7", eval("1+2*3"));
        assertEquals("a1", eval("'a'+1"));
        assertEquals("6765", eval("function f(n){return n<2?n:f(n-1)+f(n-2)} f(20)"));
        // Each call of c increments the n its closure shares, so the third call returns 3.
        assertEquals("3", eval("function counter(){var n=0; return function(){return ++n}}"
                + " var c=counter(); c(); c(); c()"));
        assertEquals("120", eval("var f = function fact(n){ return n<=1 ? 1 : n*fact(n-1) }; f(5)"));
        assertEquals("2", eval("function f(){return arguments.length} f(1,'x')"));
        assertEquals("4", eval("function f(){ var x='5'; x++; x -= 2; return x } f()"));
        assertEquals("a1", eval("function f(){ var s='a'; s += 1; return s } f()"));
        assertEquals("2", eval("eval('1+1')"));
        // Numeric keys become their number strings: 1e3 becomes "1000", 0x10 becomes "16" and 1.50
        // becomes "1.5".
        assertEquals("k,h,f", eval("var o={1e3:'k', 0x10:'h', 1.50:'f'}; [o[1000], o[16], o['1.5']].join()"));
        assertEquals("undefined", eval("typeof undeclared"));
        assertEquals("true,false", eval("function P(){this.x=1} var p=new P();"
                + " (p instanceof P)+','+('y' in p)"));
    }

    @Test
    public void globalValuesAndArguments() throws Exception {
        assertEquals("undefined,true,true", eval("typeof undefined+','+(NaN!=NaN)+','+(1/0==Infinity)"));
        // Parameters and arguments are aliased: arguments[0]=9 makes a 9, so x is 9, and a=7 then
        // shows up as arguments[0].
        assertEquals("9,7", eval("function f(a){ arguments[0]=9; var x=a; a=7; return x+','+arguments[0] } f(1)"));
        assertEquals("2", eval("function g(a){ return eval('arguments.length') } g(1,2)"));
        // A var created by eval can be deleted, so delete gives true and e1 is gone afterward.
        assertEquals("true,undefined", eval("eval('var e1 = 1'); (delete e1) + ',' + typeof e1"));
    }

    @Test
    public void statements() throws Exception {
        assertEquals("a,b,", eval("var o={a:1,b:2}, s=''; for (var k in o) s+=k+','; s"));
        // Case 2 falls through into case 3 until the break, giving "23"; 9 matches no case, so
        // default adds 'd'.
        assertEquals("23d", eval("var s=''; switch(2){case 1: s+=1; case 2: s+=2; case 3: s+=3;"
                + " break; default: s+='x'} switch(9){case 1: s+=1; default: s+='d'} s"));
        // continue outer at j==1 leaves only j=0 for each i, and break outer at i==3 stops before
        // adding anything, so three pairs remain.
        assertEquals("0:0,1:0,2:0,", eval("var s=''; outer: for(var i=0;i<5;i++){"
                + " for(var j=0;j<5;j++){ if(j==1) continue outer; if(i==3) break outer;"
                + " s+=i+':'+j+',' } } s"));
        assertEquals("3", eval("var o={x:1,y:2}; with(o){x+y}"));
        // Throwing out of with removes its scope, so v is unknown in the catch.
        assertEquals("undefined", eval("var r; try { with({v:1}) { throw 0 } } catch(e) { r = typeof v } r"));
        // Every comparison with NaN is false, so both ifs take their else branches.
        assertEquals("bd", eval("var x=0/0, r=''; if (x<1) r+='a'; else r+='b';"
                + " if (x>=1) r+='c'; else r+='d'; r"));
    }

    @Test
    public void exceptions() throws Exception {
        assertEquals("try,finally,1", eval("var log=''; function f(){ try { log+='try,';"
                + " return 1 } finally { log+='finally,' } } var r=f(); log+r"));
        assertEquals("caught 5", eval("function t(){ throw 5 } var s; try { t() }"
                + " catch (e) { s='caught '+e } s"));
        assertEquals("TypeError: undefined is not a function.", error("var u; u()"));
        assertEquals("ReferenceError: \"nothere\" is not defined.", error("nothere+1"));
        // Endless recursion and joining an array that holds itself both end with the same resource
        // message, compared against the resource string rather than a literal.
        assertEquals("Error: " + net.rim.ecmascript.util.Resources.getString(69),
                error("function r(){ return r() } r()"));
        assertEquals(net.rim.ecmascript.util.Resources.getString(69),
                eval("var a=[], r; a[0]=a; try { a.join() } catch(e) { r=e.message } r"));
        // A return in finally replaces the pending throw.
        assertEquals("in finally", eval("function f(){ try { throw 1 } finally { return 'in finally' } } f()"));
        try {
            run("function f(){\n  null.x\n}\nf()");
            fail();
        } catch (ThrownValue e) {
            assertEquals("Called from line 4: Running  at line 2: TypeError: Cannot convert 'null' to an object...",
                    e.getMessage());
        }
    }

    @Test
    public void stopEndsARunningScript() throws Exception {
        final GlobalObject g = GlobalObject.newInstance();
        CompiledScript loop = new Compiler("while(true){}", 0, System.err, 64).compile();
        // After 100 ms this thread stops the global object while the endless loop is still
        // running.
        Thread stopper = new Thread() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                g.stop();
            }
        };
        stopper.start();
        try {
            g.run(loop);
            fail();
        } catch (Interruption e) {
            // The stop surfaces as an Interruption, and abortRequested stays set.
            assertTrue(g.abortRequested);
        }
    }
}
