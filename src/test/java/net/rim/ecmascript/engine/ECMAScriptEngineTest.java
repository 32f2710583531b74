/*
 * Runs scripts through an ECMAScriptEngine subclass and checks how values, host objects, host
 * functions and exceptions cross between Java and script. setUp gives each test a fresh engine,
 * and tearDown destroys it unless the test already did, because a second destroy throws. Host
 * objects keep their fields in a Java table and expose a parent, and Recorder keeps the this and
 * arguments of its last call so that tests can see how the engine binds them.
 */
package net.rim.ecmascript.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.script.Scriptable;
import net.rim.device.api.script.ScriptableFunction;
import net.rim.device.internal.util.Interruption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ECMAScriptEngineTest {

    /** The host's part: create() is protected. */
    static class Host extends ECMAScriptEngine {
        /**
         * Because create runs in the constructor, the engine can run scripts as soon as it is
         * built.
         */
        Host() {
            create();
        }

        void close() {
            destroy();
        }
    }

    /** A host object with fields in a table and a parent. */
    static class HostObject extends Scriptable {
        final Hashtable<String, Object> fields = new Hashtable<String, Object>();
        Scriptable parent;

        @Override
        public Object getField(String name) {
            Object v = fields.get(name);
            // A name that is absent from the table reads as UNDEFINED, and the parent-chain test
            // then finds such a name through getParent.
            return v == null ? UNDEFINED : v;
        }

        @Override
        public boolean putField(String name, Object value) {
            // Only names already in the table are stored; hostObjectFieldsAndParentChain still
            // reads back a new name after this returns false.
            if (!fields.containsKey(name))
                return false;
            fields.put(name, value);
            return true;
        }

        @Override
        public void enumerateFields(Vector v) {
            v.addAll(fields.keySet());
        }

        @Override
        public Scriptable getParent() {
            return parent;
        }
    }

    /** Records this and the arguments of its last call. */
    static class Recorder extends ScriptableFunction {
        Object lastThis;
        Object[] lastArgs;

        @Override
        public Object invoke(Object thisObj, Object[] args) {
            lastThis = thisObj;
            lastArgs = args;
            // Echoes the first argument, or UNDEFINED when there are no arguments, so that scripts
            // can check what came through.
            return args.length == 0 ? UNDEFINED : args[0];
        }

        @Override
        public Object construct(Object thisObj, Object[] args) {
            // Reached through new f(...): the result is a fresh HostObject whose made field holds
            // the first argument.
            HostObject made = new HostObject();
            made.fields.put("made", args[0]);
            return made;
        }
    }

    private Host engine;

    @Before
    public void setUp() {
        engine = new Host();
    }

    @After
    public void tearDown() {
        // After a destroy, getGlobal is null, and destroying twice throws, so tests that close the
        // engine themselves are not closed again.
        if (engine.getGlobal() != null)
            engine.close();
    }

    private Object run(String text) {
        return engine.executeScript(text, null);
    }

    @Test
    public void scriptValuesComeBackAsJavaObjects() {
        // An exact integer result comes back as an Integer, and 1/2 comes back as a Double.
        assertEquals(Integer.valueOf(7), run("1+2*3"));
        assertEquals(Double.valueOf(0.5), run("1/2"));
        assertEquals(Boolean.TRUE, run("1 < 2"));
        assertEquals("a1", run("'a' + 1"));
        // A var statement and a blank script both yield UNDEFINED; null is kept for the script's
        // own null.
        assertSame(Scriptable.UNDEFINED, run("var x;"));
        assertNull(run("null"));
        assertSame(Scriptable.UNDEFINED, run("  \n "));
    }

    @Test
    public void compiledScriptRunsEachTimeItIsExecuted() throws Exception {
        run("var n = 0;");
        // The compiled object runs again on each execute against the same global, so n goes from 0
        // to 1 to 2.
        Object script = engine.compileScript("n = n + 1;");
        engine.executeCompiledScript(script, null);
        assertEquals(Integer.valueOf(2), engine.executeCompiledScript(script, null));
    }

    @Test
    public void badTextAndForeignObjectsAreRefused() {
        try {
            engine.compileScript("var = 1;");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line 1"));
        }
        try {
            // Only objects made by compileScript are accepted; a plain String is refused.
            engine.executeCompiledScript("1+1", null);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Invalid compiled script object", e.getMessage());
        }
        // 14000 more elements make a literal of 14001 entries, large enough that compilation fails
        // with the code-size message.
        StringBuffer big = new StringBuffer("var a = [0");
        for (int i = 0; i < 14000; i++)
            big.append(",1");
        try {
            engine.compileScript(big.append("]; try { a() } catch (e) {}").toString());
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Code too large"));
        }
    }

    @Test
    public void hostFunctionIsCalledAndConstructedWithThisBound() throws Exception {
        Recorder f = new Recorder();
        HostObject o = new HostObject();
        o.fields.put("m", f);
        engine.addExtension("f", f);
        engine.addExtension("o", o);
        // A plain call passes null as this, and the arguments arrive as Java values, with 2 as an
        // Integer.
        assertEquals("x", run("f('x', 2)"));
        assertNull(f.lastThis);
        assertEquals(Integer.valueOf(2), f.lastArgs[1]);
        // Calling through o binds o as this.
        run("o.m(1)");
        assertSame(o, f.lastThis);
        // new goes to construct, whose HostObject carries 5 in its made field.
        assertEquals(Integer.valueOf(5), run("new f(5).made"));
    }

    @Test
    public void hostObjectFieldsAndParentChain() throws Exception {
        HostObject parent = new HostObject();
        parent.fields.put("inherited", "from parent");
        HostObject o = new HostObject();
        o.fields.put("a", Integer.valueOf(1));
        o.parent = parent;
        engine.addExtension("o", o);
        // a is already in the table, so the assignment goes through putField and stores 1 + 2 = 3
        // in the Java table.
        assertEquals(Integer.valueOf(3), run("o.a = o.a + 2; o.a"));
        assertEquals(Integer.valueOf(3), o.fields.get("a"));
        // inherited is not in o's table, so the read falls through to getParent.
        assertEquals("from parent", run("o.inherited"));
        assertEquals("own", run("o.scriptSide = 'own'; o.scriptSide"));
        // The script hands back the same Java instance.
        assertSame(o, run("o"));
    }

    @Test
    public void javaValuesArriveAsScriptValues() throws Exception {
        engine.addExtension("s", "text");
        engine.addExtension("i", Integer.valueOf(4));
        engine.addExtension("d", Double.valueOf(1.5));
        engine.addExtension("b", Boolean.FALSE);
        // Java arrays, nested ones included, become script arrays.
        engine.addExtension("arr", new Object[] {"x", new Object[] {Integer.valueOf(1), Integer.valueOf(2)}});
        Date when = new Date(1234567890000L);
        engine.addExtension("when", when);
        assertEquals("text4 1.5 false", run("s + i + ' ' + d + ' ' + b"));
        assertEquals(Integer.valueOf(2), run("arr[1].length"));
        assertEquals(Integer.valueOf(2), run("arr[1][1]"));
        assertEquals(Boolean.TRUE, run("arr instanceof Array"));
        assertEquals(when, run("when"));
    }

    @Test
    public void dottedNamesCreateTheirObjects() throws Exception {
        // The objects a and a.b are created to hold c.
        engine.addExtension("a.b.c", Integer.valueOf(9));
        assertEquals(Integer.valueOf(9), run("a.b.c"));
        run("var n = 1;");
        try {
            // n holds a number, not an object, so the chain cannot pass through it.
            engine.addExtension("n.x", Integer.valueOf(1));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unable to find object [n] in chain", e.getMessage());
        }
    }

    @Test
    public void scriptFunctionsAndObjectsReachJava() throws Exception {
        // Script functions come out as ScriptableFunction and can be invoked and constructed from
        // Java.
        ScriptableFunction add = (ScriptableFunction) run("(function (a, b) { return a + b; })");
        assertEquals(Integer.valueOf(5), add.invoke(null, new Object[] {Integer.valueOf(2), Integer.valueOf(3)}));
        ScriptableFunction point = (ScriptableFunction) run("function P(x) { this.x = x; } P");
        Scriptable p = (Scriptable) point.construct(null, new Object[] {Integer.valueOf(4)});
        assertEquals(Integer.valueOf(4), p.getField("x"));
        // After construct from Java, x is not on the global, so the constructor's this was a new
        // object.
        assertEquals(Boolean.TRUE, run("typeof x == 'undefined' && this instanceof Object"));

        Scriptable o = (Scriptable) run("var o = {k: 'v', list: [1, 2]}; o");
        assertEquals("v", o.getField("k"));
        // Changes made from Java are seen by the script.
        o.putField("k", "w");
        assertEquals("w", run("o.k"));
        Scriptable list = (Scriptable) o.getField("list");
        assertEquals(2, list.getElementCount());
        list.putElement(0, "z");
        assertEquals("z", run("o.list[0]"));
        assertSame(o, run("o"));

        engine.addExtension("echo", new Recorder());
        // An object that passes out to Java and back is the identical script object.
        assertEquals(Boolean.TRUE, run("echo(o) === o"));
    }

    @Test
    public void exceptionsCrossBothWays() throws Exception {
        // Holds the exception produced by the script's throw, so that the host function below can
        // throw it back into script.
        final RuntimeException[] caught = new RuntimeException[1];
        try {
            run("throw 'boom';");
            fail();
        } catch (RuntimeException e) {
            caught[0] = e;
        }
        engine.addExtension("rethrow", new ScriptableFunction() {
            @Override
            public Object invoke(Object thisObj, Object[] args) {
                throw caught[0];
            }
        });
        // Rethrowing it delivers the original script value 'boom' to the catch.
        assertEquals("boom", run("var r; try { rethrow(); } catch (e) { r = e; } r"));

        engine.addExtension("fails", new ScriptableFunction() {
            @Override
            public Object invoke(Object thisObj, Object[] args) {
                throw new IllegalStateException("host trouble");
            }
        });
        // Other Java exceptions reach script as their toString text.
        assertEquals("java.lang.IllegalStateException: host trouble", run("var m; try { fails(); } catch (e) { m = e; } m"));

        engine.addExtension("casts", new ScriptableFunction() {
            @Override
            public Object invoke(Object thisObj, Object[] args) {
                return (String) args[0];
            }
        });
        // The ClassCastException from the cast arrives in script as a TypeError.
        assertEquals(Boolean.TRUE, run("var t; try { casts(1); } catch (e) { t = e; } t instanceof TypeError"));
    }

    @Test
    public void lifecycle() throws Exception {
        try {
            engine.create();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Engine already initialized", e.getMessage());
        }
        run("var kept = 1;");
        // After a destroy and a new create, globals from the earlier session are gone.
        engine.close();
        try {
            engine.close();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Engine already destroyed", e.getMessage());
        }
        engine.create();
        assertEquals("undefined", run("typeof kept"));
    }

    @Test(timeout = 20000)
    public void destroyFromAnotherThreadStopsALoop() throws Exception {
        // The latch makes the stopper wait until the script has called looping, so the close
        // happens while the loop runs.
        final java.util.concurrent.CountDownLatch looping = new java.util.concurrent.CountDownLatch(1);
        engine.addExtension("looping", new ScriptableFunction() {
            @Override
            public Object invoke(Object thisObj, Object[] args) {
                looping.countDown();
                return UNDEFINED;
            }
        });
        Thread stopper = new Thread() {
            @Override
            public void run() {
                try {
                    looping.await();
                } catch (InterruptedException e) {
                    return;
                }
                engine.close();
            }
        };
        stopper.start();
        try {
            // A close from the other thread makes the running script throw Interruption; the test
            // timeout bounds it if the loop never stops.
            run("looping(); while (true) {}");
            fail();
        } catch (Interruption expected) {
        }
        // Waiting for the stopper ensures the engine is closed before tearDown, which then skips
        // its own close.
        stopper.join();
    }
}
