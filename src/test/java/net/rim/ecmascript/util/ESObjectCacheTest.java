/*
 * Checks that a string buffer from the shared cache starts out holding the given text, both for a
 * short string and for 300 characters.
 */
package net.rim.ecmascript.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ESObjectCacheTest {

    @Test
    public void stringBufferStartsWithTheString() {
        ESObjectCache cache = ESObjectCache.getInstance();
        assertEquals("abc", cache.getStringBuffer("abc").toString());
        String large = "x".repeat(300);
        assertEquals(large, cache.getStringBuffer(large).toString());
    }
}
