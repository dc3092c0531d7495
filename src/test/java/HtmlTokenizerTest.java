/*
 * Checks HtmlTokenizer's scanning model: findTag says whether another tag lies ahead and
 * getPosition gives where it starts, while nextTag returns that tag and moves the position just
 * past its closing ">". Tag names come back without angle brackets, in their original case, with a
 * leading slash kept for end tags. A tag's attributes are read one at a time through
 * hasMoreAttributes, attributeName and attributeValue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HtmlTokenizerTest {
    @Test
    public void findsTagsAndTheirPositions() {
        HtmlTokenizer tok = new HtmlTokenizer("<HTML><BODY>Hi <B>there</B></BODY>");
        String[] names = { "HTML", "BODY", "B", "/B", "/BODY" };
        // Worked from the text: "<HTML>" at 0, "<BODY>" at 6, "Hi " at 12, "<B>" at 15, "there" at
        // 18, "</B>" at 23, "</BODY>" at 27, ending at 34, the string's length.
        int[] starts = { 0, 6, 15, 23, 27 };
        for (int i = 0; i < names.length; i++) {
            assertTrue(tok.findTag());
            assertEquals(starts[i], tok.getPosition());
            assertEquals(names[i], tok.nextTag().getName());
        }
        assertEquals(34, tok.getPosition());
        assertFalse(tok.findTag());
    }

    @Test
    public void commentHoldingGreaterThanIsOneTag() {
        // The ">" inside the comment must not end the tag; the comment ends only at "-->", so the
        // name is its whole body and the position after it is 14, the length of "<!-- a > b -->".
        HtmlTokenizer tok = new HtmlTokenizer("<!-- a > b --><P>");
        assertTrue(tok.findTag());
        assertEquals("!-- a > b --", tok.nextTag().getName());
        assertEquals(14, tok.getPosition());
        assertTrue(tok.findTag());
        assertEquals("P", tok.nextTag().getName());
    }

    @Test
    public void readsQuotedAndUnquotedAttributes() {
        // Covers a quoted value holding a space, a newline between attributes, spaces around "="
        // and an attribute with no value, which must read as the empty string.
        HtmlTokenizer tok = new HtmlTokenizer("<APPLET CODE=\"Just Edit.class\"\nWIDTH=400 HEIGHT = \"200\" MAYSCRIPT>");
        tok.findTag();
        HtmlTag tag = tok.nextTag();
        assertEquals("APPLET", tag.getName());
        String[][] expected = { { "CODE", "Just Edit.class" }, { "WIDTH", "400" }, { "HEIGHT", "200" }, { "MAYSCRIPT", "" } };
        for (String[] attribute : expected) {
            assertTrue(tag.hasMoreAttributes());
            assertEquals(attribute[0], tag.attributeName());
            assertEquals(attribute[1], tag.attributeValue());
        }
        assertFalse(tag.hasMoreAttributes());
    }
}
