/*
 * Builds ESObject and ESArray instances against a fresh GlobalObject and checks field attributes,
 * prototype lookup, accessor pairs and array indices. The tests show the attribute bits by their
 * effect: 1 makes putField refuse a write, 2 keeps a field out of enumeration and 4 makes
 * deleteField refuse.
 */
package net.rim.ecmascript.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * Field attributes, the prototype chain, accessors and array elements of ESObject.
 */
public class ESObjectTest {

    private GlobalObject g;

    @Before
    public void setUp() {
        g = GlobalObject.newInstance();
        g.objectPrototype = new ObjectBuiltins();
        g.arrayPrototype = new ESObject(Names.Array, g.objectPrototype);
    }

    private static long s(String v) {
        return Value.makeStringValue(v);
    }

    @Test
    public void attributes() throws ThrownValue {
        ESObject o = new ESObject();
        o.addField("ro", 1, Value.ONE);
        o.addField("hidden", 2, Value.ONE);
        o.addField("fixed", 4, Value.ONE);
        o.addField("plain", 0, Value.ONE);

        // A refused write returns false and leaves the old value in place.
        assertFalse(o.putField("ro", Value.ZERO));
        assertEquals(Value.ONE, o.getField("ro"));
        assertFalse(o.deleteField("fixed"));
        assertEquals(Value.ONE, o.getField("fixed"));
        assertTrue(o.deleteField("plain"));
        assertEquals(Value.UNDEFINED, o.getField("plain"));
        // Deleting a field that does not exist counts as success.
        assertTrue(o.deleteField("absent"));

        Vector names = new Vector();
        // Without the prototype flag only own enumerable names are listed: plain was deleted and
        // hidden is excluded, which leaves two.
        o.enumerate(names, false);
        assertEquals(2, names.size());
        assertTrue(names.contains("ro") && names.contains("fixed"));
        // A field's attribute bits can be read back by its key.
        assertEquals(2, o.getElementAttributes(s("hidden")));
    }

    @Test
    public void prototypeChain() throws ThrownValue {
        ESObject proto = new ESObject();
        proto.addField("inherited", 0, Value.ONE);
        proto.addField("locked", 1, Value.ONE);
        proto.addField("secret", 2, Value.ONE);
        ESObject o = new ESObject(Names.Object, proto);

        assertEquals(Value.ONE, o.getField("inherited"));
        assertFalse(o.hasOwnElement(s("inherited")));
        // Writing an inherited plain field creates an own field on o that shadows it, while proto
        // keeps its value.
        assertTrue(o.putField("inherited", Value.ZERO));
        assertEquals(Value.ZERO, o.getField("inherited"));
        assertEquals(Value.ONE, proto.getField("inherited"));

        // A read-only field on the prototype also blocks the write on o, and no own field is made.
        assertFalse(o.putField("locked", Value.ZERO));
        assertFalse(o.hasOwnElement(s("locked")));

        Vector names = new Vector();
        // With true, inherited names are listed as well, hidden ones still excluded.
        o.enumerate(names, true);
        assertTrue(names.contains("inherited") && names.contains("locked"));
        assertFalse(names.contains("secret"));
        assertEquals(1, Convert.toInteger(o.getElement(s("locked"))));
    }

    @Test
    public void accessorsRunOnTheObject() throws ThrownValue {
        final ESObject[] seen = new ESObject[2];
        final long[] stored = new long[1];
        AccessorPair pair = new AccessorPair();
        pair.setGetter(new HostFunction(Names.Object, "get", 0, g) {
            public long run(GlobalObject global) {
                seen[0] = getThis();
                return Value.makeIntegerValue(7);
            }
        });
        pair.setSetter(new HostFunction(Names.Object, "set", 1, g) {
            public long run(GlobalObject global) {
                seen[1] = getThis();
                stored[0] = getParm(0);
                return Value.UNDEFINED;
            }
        });
        ESObject proto = new ESObject();
        // setRawField stores the pair as it is, so a lookup through proto finds an accessor rather
        // than a plain value.
        proto.setRawField("x", Value.makeObjectValue(pair));
        ESObject o = new ESObject(Names.Object, proto);

        // Reads and writes through o both run the accessors with o as this, not proto, and the
        // write creates no own field.
        assertEquals(7, o.getField("x"));
        assertTrue(o.putField("x", Value.ONE));
        assertEquals(Value.ONE, stored[0]);
        assertTrue(seen[0] == o && seen[1] == o);
        assertFalse(o.hasOwnElement(s("x")));
    }

    @Test
    public void arrayElementsAndLength() throws ThrownValue {
        ESArray a = new ESArray(0, g);
        // Storing at index "2" raises the length to 3 and leaves indices 0 and 1 as holes.
        a.putElement(s("2"), s("c"));
        assertEquals(3, a.getArrayLength());
        assertEquals(3, a.getField(Names.length));
        assertEquals(Value.UNDEFINED, a.getIndex(0));
        assertFalse(a.hasOwnIndex(1));
        // Indices beyond the int range still count: index 4000000000 makes the length 4000000001,
        // and a double key reaches the same element.
        a.putIndex(4000000000L, Value.ONE);
        assertEquals(4000000001L, a.getArrayLength());
        assertEquals(Value.ONE, a.getElement(Value.makeDoubleValue(4000000000.0)));

        // Shrinking the length to 1 removes every index from 1 upward, including 2 and 4000000000.
        assertTrue(a.putField(Names.length, Value.ONE));
        assertFalse(a.hasOwnIndex(2));
        assertEquals(Value.UNDEFINED, a.getIndex(4000000000L));
        assertFalse(a.deleteField(Names.length));
        try {
            // A length that is not a whole number is refused with a RangeError.
            a.putField(Names.length, Value.makeDoubleValue(1.5));
            throw new AssertionError("invalid length accepted");
        } catch (ThrownValue e) {
            assertEquals(Names.RangeError, ((ESError) Value.getObjectValue(e.getValue()))._type);
        }

        ESObject proto = new ESObject();
        proto.putIndex(0, s("p"));
        ESObject o = new ESObject(Names.Object, proto);
        // hasIndex follows the prototype chain, and hasOwnIndex does not.
        assertTrue(o.hasIndex(0));
        assertFalse(o.hasOwnIndex(0));
        assertEquals(s("p"), o.getElement(Value.ZERO));
    }
}
