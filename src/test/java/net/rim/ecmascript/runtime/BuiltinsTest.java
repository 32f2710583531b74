package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The built-in objects as GlobalObject.newInstance installs them, called as host functions.
 */
public class BuiltinsTest {

    private GlobalObject g;

    @Before
    public void setUp() {
        g = GlobalObject.newInstance();
    }

    private ESObject global(String name) throws ThrownValue {
        return Value.checkIfObjectValue(g.getField(name));
    }

    private ESObject prototype(String name) throws ThrownValue {
        return Value.checkIfObjectValue(global(name).getField(Names.prototype));
    }

    private long call(ESObject holder, String name, ESObject that, long... args) throws ThrownValue {
        return g.callFunction(Value.checkIfFunctionValue(holder.getField(name)), that, args);
    }

    private ESObject construct(String name, long... args) throws ThrownValue {
        return Value.checkIfObjectValue(g.callConstructor((ESFunction) global(name), null, args));
    }

    private static long s(String v) {
        return Value.makeStringValue(v);
    }

    private static long i(int v) {
        return Value.makeIntegerValue(v);
    }

    private static String str(long v) throws ThrownValue {
        return Convert.toString(v);
    }

    private static ESError thrown(ThrownValue e) {
        return (ESError) Value.getObjectValue(e.getValue());
    }

    @Test
    public void object() throws ThrownValue {
        ESObject proto = prototype(Names.Object);
        assertSame(global(Names.Object), Value.getObjectValue(proto.getField(Names.constructor)));
        ESObject o = construct(Names.Object);
        assertSame(proto, o.getPrototype());
        o.putField("k", Value.ONE);
        assertEquals(Value.TRUE, call(proto, Names.hasOwnProperty, o, s("k")));
        assertEquals(Value.FALSE, call(proto, Names.hasOwnProperty, o, s(Names.toString)));
        assertEquals(Value.TRUE, call(proto, Names.propertyIsEnumerable, o, s("k")));
        assertEquals(Value.FALSE, call(proto, Names.propertyIsEnumerable, proto, s(Names.toString)));
        assertEquals("[object Object]", str(call(proto, Names.toString, o)));
        ESFunction getter = Value.checkIfFunctionValue(prototype(Names.Number).getField(Names.valueOf));
        call(proto, Names.__defineGetter__, o, s("g"), Value.makeObjectValue(getter));
        assertSame(getter, Value.getObjectValue(call(proto, Names.__lookupGetter__, o, s("g"))));
    }

    @Test
    public void array() throws ThrownValue {
        ESObject proto = prototype(Names.Array);
        assertSame(g.arrayPrototype, proto);
        ESObject a = construct(Names.Array, i(3), i(1), i(2));
        assertEquals("1,2,3", str(call(proto, Names.join, Value.getObjectValue(call(proto, Names.sort, a)))));
        assertEquals(4, call(proto, Names.push, a, i(4)));
        assertEquals(4, call(proto, Names.pop, a));
        assertEquals(1, call(proto, Names.shift, a));
        call(proto, Names.unshift, a, i(0));
        call(proto, Names.reverse, a);
        assertEquals("3,2,0", str(call(proto, Names.toString, a)));
        assertEquals(2, call(proto, Names.indexOf, a, i(0)));
        assertEquals("2", str(call(proto, Names.slice, a, i(1), i(2))));
        assertEquals("3,2,0,7", str(call(proto, Names.concat, a, i(7))));
        assertEquals("2", str(call(proto, Names.splice, a, i(1), i(1))));
        assertEquals(3, construct(Names.Array, i(3)).getField(Names.length));
        ESObject generic = global(Names.Array);
        assertEquals(3, call(generic, Names.push, generic,
                Value.makeObjectValue(construct(Names.Array, i(1), i(2))), i(3)));
        try {
            construct(Names.Array, i(-1));
            fail();
        } catch (ThrownValue e) {
            assertSame(g.rangeErrorPrototype, thrown(e).getPrototype());
            assertEquals(Misc.replace(Resources.getString(48), "-1", null), thrown(e)._message);
        }
    }

    @Test
    public void booleanNumberAndMath() throws ThrownValue {
        ESObject b = construct(Names.Boolean, Value.FALSE);
        assertEquals("false", str(call(prototype(Names.Boolean), Names.toString, b)));
        assertEquals(Value.FALSE, call(prototype(Names.Boolean), Names.valueOf, b));
        assertEquals(Value.TRUE, g.callFunction((ESFunction) global(Names.Boolean), null, new long[] { i(1) }));
        ESObject numberProto = prototype(Names.Number);
        assertSame(global(Names.Number), Value.getObjectValue(numberProto.getField(Names.constructor)));
        assertEquals("ff", str(call(numberProto, Names.toString, new ESNumber(255), i(16))));
        assertEquals(Double.MAX_VALUE, Value.getDoubleValue(global(Names.Number).getField(Names.MAX_VALUE)), 0);
        assertEquals(5, call(global(Names.Math), Names.max, null, i(1), i(5), i(3)));
    }

    @Test
    public void errors() throws ThrownValue {
        ESObject typeError = construct(Names.TypeError, s("x"));
        assertEquals("x", str(typeError.getField(Names.message)));
        assertSame(prototype(Names.TypeError), typeError.getPrototype());
        assertSame(prototype(Names.Error), typeError.getPrototype().getPrototype());
        assertSame(global(Names.TypeError),
                Value.getObjectValue(typeError.getField(Names.constructor)));
        assertEquals("TypeError", str(typeError.getField(Names.name)));
        assertEquals("RangeError: r", str(call(typeError, Names.toString, construct(Names.RangeError, s("r")))));
        assertSame(prototype(Names.ReferenceError), new ESReferenceError("y").getPrototype());
    }

    @Test
    public void regExpAndNamespace() throws ThrownValue {
        ESObject re = construct(Names.RegExp, s("(\\d+)-(\\d+)"));
        ESObject m = Value.checkIfObjectValue(call(re, Names.exec, re, s("a 12-34 b")));
        assertEquals(2, m.getField(Names.index));
        assertEquals("12-34,12,34", str(call(m, Names.join, m)));
        ESObject global = construct(Names.RegExp, s("a"), s("g"));
        call(global, Names.exec, global, s("xaa"));
        assertEquals(2, global.getField(Names.lastIndex));
        call(global, Names.exec, global, s("xaa"));
        assertEquals(3, global.getField(Names.lastIndex));
        assertEquals(Value.NULL, call(global, Names.exec, global, s("xaa")));
        assertEquals(0, global.getField(Names.lastIndex));
        assertEquals("a", g.lastMatch.getCapture(0));
        ESObject ns = construct(Names.Namespace, s("p"), s("u"));
        assertSame(prototype(Names.Namespace), ns.getPrototype());
        assertEquals("u", str(ns.getField(Names.uri)));
    }
}
