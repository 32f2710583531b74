/*
 * Runs scripts against the built-ins and eval; each script joins its results into one string that
 * is compared with an expected line. Error cases catch the script exception and compare its
 * message with text built from the resource table, so the expectations follow the resources rather
 * than fixed wording.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import net.rim.ecmascript.engine.ECMAScriptEngine;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The built-in objects GlobalObject.newInstance installs, used by scripts run through the engine.
 */
public class BuiltinsTest {

    private Engine engine;

    static class Engine extends ECMAScriptEngine {
        Engine() {
            create();
        }
    }

    @Before
    public void setUp() {
        engine = new Engine();
    }

    private Object run(String script) {
        return engine.executeScript(script, null);
    }

    /**
     * Builds an expected message from resource number index and arg through Misc.replace.
     */
    private static String resource(int index, String arg) {
        return Misc.replace(Resources.getString(index), arg, null);
    }

    @Test
    public void object() {
        // toString is inherited, so hasOwnProperty is false for it, and it is not enumerable even
        // on Object.prototype; reading o.g runs the getter.
        assertEquals("true,false,true,false,[object Object],true,true,42,function", run(
                "var o = {k: 1};"
                + "o.__defineGetter__('g', function () { return 42; });"
                + "[Object.prototype.hasOwnProperty.call(o, 'k'), o.hasOwnProperty('toString'),"
                + " o.propertyIsEnumerable('k'), Object.prototype.propertyIsEnumerable('toString'),"
                + " o.toString(), o.constructor === Object, new Object() instanceof Object,"
                + " o.g, typeof o.__lookupGetter__('g')].join()"));
        assertEquals("true,false", run("function A() {} function B() {} B.prototype = new A();"
                + " [A.prototype.isPrototypeOf(new B()), A.prototype.isPrototypeOf(A.prototype)].join()"));
        // Accessors defined on the key '1' also serve the numeric index q[1]: the setter stores 7
        // in q.s, the getter returns 'g', and the result is "g7".
        assertEquals("g7", run("var q = {}; q.__defineGetter__('1', function () { return 'g'; });"
                + " q.__defineSetter__('1', function (v) { this.s = v; }); q[1] = 7; q[1] + q.s"));
    }

    @Test
    public void function() {
        // f adds this.v to its two arguments, so apply and call with v = 10 both give 10 + 1 + 2 =
        // 13. A non-array second argument to apply, and apply called on a non-function this, fail
        // with the resource messages.
        assertEquals("13,13,5,9,function anonymous(a,b) {return a+b},true,function f(x, y) { return this.v + x + y; }|" + resource(30, null)
                + "|" + resource(50, Names.apply), run(
                "function f(x, y) { return this.v + x + y; }"
                + "var o = {v: 10}, r = [f.apply(o, [1, 2]), f.call(o, 1, 2),"
                + " new Function('a', 'b', 'return a+b')(2, 3), Math.max.apply(null, [4, 9]),"
                + " new Function('a', 'b', 'return a+b').toString(), f.constructor === Function, f.toString()];"
                + "try { f.apply(o, 5); } catch (e) { r = r + '|' + (e instanceof TypeError && e.message); }"
                + "try { f.apply.call(o); } catch (e) { r = r + '|' + e.message; }"
                + "r"));
        // length counts the declared parameters, both for script functions and for those made by
        // Function.
        assertEquals("2,3", run("function f(a, b) {} [f.length, new Function('a', 'b', 'c', 'return 1').length].join()"));
        // A body that tries to close the function early fails, and the catch sees the name Error.
        assertEquals("Error", run("try { new Function('a', 'return a}; b(); {')(1); } catch (e) { e.name }"));
    }

    @Test
    public void array() {
        // Traced: a.push(4) gives 4, pop gives 4, shift gives 1 and unshift(0) gives length 3,
        // leaving 0;2;3. b.splice(1, 2) removes 2;3 and leaves 1;4;5, and concat spreads array
        // arguments one level to 1;4;5;6;7;8. Array(-1) throws a RangeError whose message is
        // resource 48 filled with -1.
        assertEquals("1,2,3|4,4,1,3,0;2;3|2;3,1;4;5,4;5,1;4;5;6;7;8,5;4;1,0,2"
                + "|true,true,2;4;6,2;4,6,3,true,1-2|" + resource(48, "-1"), run(
                "var r = [[3, 1, 2].sort().join()], a = [1, 2, 3], b = [1, 2, 3, 4, 5], s = 0;"
                + "r.push([a.push(4), a.pop(), a.shift(), a.unshift(0), a.join(';')].join());"
                + "r.push([b.splice(1, 2).join(';'), b.join(';'), b.slice(1).join(';'),"
                + " b.concat([6, 7], 8).join(';'), b.reverse().join(';'), [1, 2, 1].indexOf(1),"
                + " [1, 2, 1].lastIndexOf(1)].join());"
                + "[1, 2, 3].forEach(function (x) { s += x; });"
                + "r.push([[1, 2, 3].every(function (x) { return x > 0; }),"
                + " [1, 2, 3].some(function (x) { return x > 2; }),"
                + " [1, 2, 3].map(function (x) { return x * 2; }).join(';'),"
                + " [1, 2, 3, 4].filter(function (x) { return x % 2 == 0; }).join(';'),"
                + " s, Array(3).length, [] instanceof Array, Array.join([1, 2], '-')].join());"
                + "try { Array(-1); } catch (e) { r.push(e instanceof RangeError && e.message); }"
                + "r.join('|')"));
        // Holes survive concat: the length is 6 and the holes print as empty slots.
        assertEquals("6:1,,3,4,,6", run("var c = [1, , 3].concat([4, , 6]); c.length + ':' + c"));
    }

    @Test
    public void booleanNumberAndMath() {
        // (1e21).toFixed(2) falls back to exponent form, while (255).toString(16) gives ff.
        assertEquals("false,false,true,ff,1.01,123.5,1e+21,1.7976931348623157e+308,5,-2,1024",
                run("[new Boolean(false).toString(), new Boolean(false).valueOf(), Boolean(1),"
                + " (255).toString(16), (1.005).toFixed(2), (123.456).toPrecision(4),"
                + " (1e21).toFixed(2), Number.MAX_VALUE, Math.max(1, 5, 3), Math.floor(-1.5),"
                + " Math.pow(2, 10)].join()"));
    }

    @Test
    public void errors() {
        // An error converts to a string as its name, a colon and its message.
        assertEquals("x,RangeError: r,true,true,true,TypeError", run(
                "var r = [new TypeError('x').message, '' + new RangeError('r')];"
                + "try { undeclared; } catch (e) { r.push(e instanceof ReferenceError, e instanceof Error); }"
                + "r.push(TypeError.prototype.constructor === TypeError, TypeError.prototype.name);"
                + "r.join()"));
    }

    @Test
    public void regExp() {
        // The global /a/g on 'xaa' matches at 1 and then at 2, setting lastIndex to 2 and then 3;
        // the third exec fails, returns null and resets lastIndex to 0. A regexp can also be
        // called directly, like exec.
        assertEquals("2,12-34,12,34,3,2,3,true,0,b", run(
                "var m = /(\\d+)-(\\d+)/.exec('a 12-34 b'), g = /a/g, r = [m.index, m[0], m[1], m[2], m.length];"
                + "g.exec('xaa'); r.push(g.lastIndex); g.exec('xaa'); r.push(g.lastIndex);"
                + "r.push(g.exec('xaa') === null, g.lastIndex, /b/('abc')[0]);"
                + "r.join()"));
        // The global object keeps the last successful match, which is the b from the direct call
        // above.
        assertEquals("b", GlobalObject.getInstance().lastMatch.getCapture(0));
    }

    @Test
    public void namespaceAndEval() {
        // Namespace takes the prefix first and then the URI, so uri is 'u'.
        assertEquals("u,true,2,function", run(
                "var n = new Namespace('p', 'u');"
                + "[n.uri, n instanceof Namespace, eval('1+1'), typeof eval].join()"));
    }
}
