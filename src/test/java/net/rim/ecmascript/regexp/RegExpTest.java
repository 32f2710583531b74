package net.rim.ecmascript.regexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RegExpTest {

    @Test
    public void matchesWithCapturesAndRecyclesResults() throws Exception {
        RegExp re = new RegExp("(a+)(b)?", true, false);
        RegExp.MatchResult m = re.match("xAAc", 0);
        assertEquals(1, m.getStartIndex());
        assertEquals(3, m.getEndIndex());
        assertEquals("AA", m.getCapture(0));
        assertEquals("AA", m.getCapture(1));
        assertNull(m.getCapture(2));
        assertEquals(3, m.getNumCaptures());

        assertNull(re.matchNoAdvance("xAAc", 0));

        RegExp.MatchResult again = re.match("abz", 0, true, m);
        assertSame(m, again);
        assertEquals("abz", again.getInput());
        assertEquals("a", again.getCapture(1));
        assertEquals("b", again.getCapture(2));
    }

    @Test
    public void invalidPatternRaisesSyntaxError() {
        try {
            new RegExp("(a");
            fail();
        } catch (RegExp.SyntaxError expected) {
        }
    }

    @Test
    public void readsEcmaScriptSyntax() throws Exception {
        // '.' stops at line breaks, '$' only at the end, \v and [\b] are single characters,
        // a brace that starts no quantifier is literal.
        assertNull(new RegExp("a.b").match("a\nb", 0));
        assertNull(new RegExp("a$").match("a\n", 0));
        assertEquals(1, new RegExp("^b", false, true).match("a\nb", 0).getStartIndex() - 1);
        assertEquals("\u000b", new RegExp("\\v").match("x\u000by", 0).getCapture(0));
        assertEquals("\b", new RegExp("[\\b]").match("a\bc", 0).getCapture(0));
        assertEquals("{x}", new RegExp("{x}").match("a{x}", 0).getCapture(0));
        assertEquals("\u00a0", new RegExp("\\s").match("a\u00a0", 0).getCapture(0));
        assertEquals("aa", new RegExp("(a)\\1").match("xaa", 0).getCapture(0));
    }
}
