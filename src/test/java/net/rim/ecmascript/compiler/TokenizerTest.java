/*
 * Drives the Tokenizer over short inputs and checks the code getToken returns for each token, plus
 * the value, text and line data the token exposes. One test walks a mixed input through lookahead,
 * save and restore, and regular-expression rescanning; the other expects each malformed text to
 * raise a CompileError worded from the resource table.
 */
package net.rim.ecmascript.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import net.rim.ecmascript.util.Resources;

public class TokenizerTest {

    @Test
    public void scansNumbersStringsRegExpsAndLineBreaks() throws Exception {
        Tokenizer t = new Tokenizer("0x1F 1.5e3 2147483648 'a\\tb\\x41\\u0042\\101'\nx = /[/]=\\//gi;");
        assertEquals(202, t.getToken());
        // 0x1F reads as 31.
        assertEquals(31, t.tokenValue());
        assertEquals(201, t.getToken());
        assertEquals(1500.0, t.tokenDouble(), 0);
        assertEquals("1.5e3", t.getNumberText());
        assertEquals(201, t.getToken());
        assertEquals(200, t.getToken());
        assertEquals("a\tbABA", t.getText());
        assertFalse(t.hasLineBreak());

        // peekToken does not consume the token, yet it already reports the line break and moves
        // the line count to 2.
        assertEquals(203, t.peekToken());
        assertTrue(t.hasLineBreak());
        assertEquals(2, t.getLineNumber());
        t.saveState();
        assertEquals("x", t.getIdentifier());
        t.getToken();
        t.getToken();
        // The two tokens consumed above are read again after this.
        t.restoreState();
        assertEquals(203, t.getToken());
        assertEquals(139, t.getToken());
        assertEquals(117, t.getToken());
        // This rescans from the slash as a regular expression: the slash inside the class does not
        // end it, and the trailing letters become the flags.
        t.nextToken(false);
        assertEquals("[/]=\\/", t.getText());
        assertEquals("gi", t.getFlags());
        assertEquals(120, t.getToken());
        assertEquals(0, t.getToken());
    }

    @Test
    public void reportsBadTextWithItsResourceAndLine() throws Exception {
        String[] texts = { "1e+", "0x", "3in", "/* abc", "x = #", "/abc\n/", "\n'abc" };
        int[] ids = { 7, 10, 10, 24, 26, 27, 28 };
        CompileError error = null;
        for (int i = 0; i < texts.length; i++) {
            Tokenizer t = new Tokenizer(texts[i]);
            try {
                for (int token; (token = t.getToken()) != 0;) {
                    // The same rescan, so that texts starting with a slash reach the
                    // regular-expression scanner and its errors.
                    if (token == 117) {
                        t.nextToken(false);
                    }
                }
                fail(texts[i]);
            } catch (CompileError e) {
                // Filling %1 with "#" changes only messages that contain the placeholder.
                assertEquals(Resources.getString(ids[i]).replace("%1", "#"), e.getMessage());
                error = e;
            }
        }
        assertEquals("Error! on line 2: Unterminated string literal..", error.toString());
    }
}
