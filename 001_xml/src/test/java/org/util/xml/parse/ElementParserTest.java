/*
 * Drives ElementParser over strings and byte streams under the XML and HTML policies and compares
 * results through each element's indented toString. The parse helper sets a policy before parse
 * and reads getResult after it. dump joins the top-level elements with "|" as the tab text, so
 * nesting depth shows as a count of bars. The tests cover the policy's per-element filter, HTML
 * leniency, strict XML errors that carry a line number, encoding detection, round-tripping of the
 * printed tree and link resolution against a document base.
 */
package org.util.xml.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;

import org.junit.Test;
import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.element.TextElement;
import org.util.xml.parse.policy.HTMLParserPolicy;
import org.util.xml.parse.policy.ParserPolicy;
import org.util.xml.parse.policy.XMLParserPolicy;

public class ElementParserTest
{
    /**
     * Several tests pass null here; under that setting the malformed texts of the XML test throw,
     * while the well-formed ones parse.
     */
    private static Element[] parse(String text, ParserPolicy policy) throws Exception
    {
        ElementParser parser = new ElementParser(new StringReader(text));
        parser.setPolicy(policy);
        parser.parse();
        return parser.getResult();
    }

    private static String dump(Element[] result)
    {
        // The tab text is static, so it holds for every later toString until it is set again.
        Element.setTabText("|");
        StringBuffer buffer = new StringBuffer();
        for(Element element : result)
        {
            buffer.append(element);
        }
        return buffer.toString();
    }

    @Test
    public void handsInEachFinishedElementAndDropsWhatThePolicyNulls() throws Exception
    {
        // Records each element as allowElement receives it: text by its value, a tag by its key
        // followed by its count of tag children.
        final ArrayList<String> order = new ArrayList<String>();
        Element[] result = parse("<a><b>t<i/></b><c>u</c></a>", new XMLParserPolicy()
        {
            @Override
            public Element allowElement(Element element)
            {
                if (element.isTextElement())
                {
                    order.add(((TextElement) element).getValue());
                    return element;
                }
                TagElement tag = (TagElement) element;
                order.add(tag.getKey() + tag.getTagChildren().length);
                // Returning null drops b together with everything inside it.
                return tag.getKey().equals("b") ? null : element;
            }
        });
        // Children are handed in before their parent: t and i0 precede b1, whose count already
        // includes i. Then u, c0 and finally a1 follow, where a counts only c because b was
        // dropped.
        assertEquals("[t, i0, b1, u, c0, a1]", order.toString());
        assertEquals("<a>\n|<c>u</c>\n</a>\n", dump(result));
    }

    @Test
    public void htmlRulesTakeVoidTagsAnyCaseRawScriptAndUnquotedValues() throws Exception
    {
        // Exercises several HTML leniencies at once: the DOCTYPE, upper-case names, void br and
        // input, an unquoted and a valueless attribute, script text holding < and a quoted tag,
        // and </DIV> closing div while p is still open.
        Element[] result = parse("<!DOCTYPE html><HTML><body><br><input type=text disabled>"
                + "<script>if (a < b && c) s = '<p>';</script><div><p>one</DIV>two</body></html>",
                new HTMLParserPolicy());
        // Void tags print self-closed, the valueless attribute gets an empty value, script text is
        // escaped on output, and p is closed where div ends.
        assertEquals("<HTML>\n|<body>\n||<br/>\n||<input type=\"text\" disabled=\"\"/>\n"
                + "||<script>if (a &lt; b &amp;&amp; c) s = '&lt;p&gt;';</script>\n"
                + "||<div>\n|||<p>one</p>\n||</div>\n||two\n|</body>\n</HTML>\n", dump(result));
    }

    @Test
    public void xmlRulesMatchNamesWithCaseAndCloseEveryTag() throws Exception
    {
        // Each text breaks one XML rule: end-tag case, an unclosed b, an unclosed a, an
        // unterminated attribute quote, a stray end tag and an unterminated CDATA section.
        for(String text : new String[]{"<a></A>", "<a><b></a>", "<a>", "<a><b x=\"1></b></a>", "<a></a></b>",
                "<a><![CDATA[x</a>"})
        {
            try
            {
                parse(text, null);
                fail(text);
            }
            catch(Exception e)
            {
                assertTrue(e.getMessage(), e.getMessage().contains("(line 1)"));
            }
        }
        // the same text recovered under a policy that does not throw
        assertEquals("<a>\n|<b/>\n</a>\n", dump(parse("<a><b></a></c>", new XMLParserPolicy())));
        // a CDATA section is text as it stands, up to the first "]]>"
        assertEquals("<r>\n|<s>a one &lt; &lt;b&gt; &amp;lt; b</s>\n</r>\n",
                dump(parse("<r><s>a <![CDATA[one < <b> &lt;]]> b</s></r>", null)));
    }

    @Test
    public void documentErrorThrowsWhenThePolicySaysSo() throws Exception
    {
        try
        {
            // The end tag on the third line names no open tag, and the overriding policy turns
            // that into an exception carrying that line.
            parse("<a>\n<b>\n</c>\n</b></a>", new HTMLParserPolicy()
            {
                @Override
                public boolean throwExceptionIfDocumentHasError()
                {
                    return true;
                }
            });
            fail();
        }
        catch(Exception e)
        {
            assertEquals("end tag </c> closes no open tag (line 3)", e.getMessage());
        }
        // Without the override the same text parses: </c> is passed over, b closes on its own end
        // tag, and the whitespace inside b is not kept.
        assertEquals("<a>\n|<b/>\n</a>\n", dump(parse("<a>\n<b>\n</c>\n</b></a>", new HTMLParserPolicy())));
    }

    @Test
    public void getEncodingGivesTheNamedEncodingAndDecodesWithIt() throws Exception
    {
        // The encoding is named in three places: an XML declaration, an http-equiv meta content
        // and a meta charset. Each text is encoded as Shift_JIS bytes, so the Japanese text
        // decodes correctly only if the parser switches to the named encoding.
        String[] texts = {"<?xml version=\"1.0\" encoding=\"Shift_JIS\"?><a>日本</a>",
                "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=Shift_JIS\"><p>日本</p></html>",
                "<html><meta charset=\"Shift_JIS\"><p>日本</p></html>"};
        for(String text : texts)
        {
            ElementParser parser = new ElementParser(new ByteArrayInputStream(text.getBytes("Shift_JIS")));
            parser.setPolicy(new HTMLParserPolicy());
            parser.parse();
            assertEquals("Shift_JIS", parser.getEncoding());
            assertTrue(dump(parser.getResult()), dump(parser.getResult()).contains(">日本</"));
        }
        // No encoding is named here, so getEncoding reports "unknown", yet the UTF-8 bytes still
        // decode to the same characters.
        ElementParser parser = new ElementParser(new ByteArrayInputStream("<a>日本</a>".getBytes("UTF-8")));
        parser.parse();
        assertEquals("unknown", parser.getEncoding());
        assertEquals("<a>日本</a>\n", dump(parser.getResult()));
    }

    @Test
    public void toStringParsesBackToTheSameTree() throws Exception
    {
        // The input mixes a declaration, a comment, escaped quotes in an attribute, padded text
        // and both decimal and hexadecimal character references.
        String text = "<?xml version=\"1.0\"?>\n<!-- c --><r k=\"&quot;1&quot; &amp; &lt;\">\n"
                + "  <v>  &lt;&gt;&amp;&quot;&apos;&#65;&#x42;  </v>\n  <e/>\n  text  \n</r>";
        String dump = dump(parse(text, null));
        // The dump drops the declaration and comment, trims text, and turns &#65; into A and
        // &#x42; into B. Text re-escapes only <, > and &, while the attribute value keeps &quot;
        // as well.
        assertEquals("<r k=\"&quot;1&quot; &amp; &lt;\">\n|<v>&lt;&gt;&amp;\"'AB</v>\n|<e/>\n|text\n</r>\n", dump);
        // with a blank tab text the dump parses back the same
        Element.setTabText("\t");
        String xml = parse(text, null)[0].toString();
        // Printing, parsing the printout and printing again must give identical text.
        assertEquals(xml, parse(xml, null)[0].toString());
        // A numeric text such as 0.5 survives unchanged, and each child is indented by one tab.
        assertEquals("<r>\n\t<right>0.5</right>\n</r>\n", parse("<r><right>0.5</right></r>", null)[0].toString());
    }

    @Test
    public void documentBaseResolvesRelativeLinks() throws Exception
    {
        ElementParser parser = new ElementParser(new StringReader("<p><a href=\"b.html\">x</a><img src=\"/i.gif\"></p>"));
        parser.setPolicy(new HTMLParserPolicy());
        // The base must be set before parse so that link attributes are resolved as the tags are
        // read.
        parser.setDocumentBase(new URI("http://host/dir/page.html"));
        parser.parse();
        TagElement p = (TagElement) parser.getResult()[0];
        // The relative b.html resolves against the page's directory, while /i.gif resolves against
        // the host root.
        assertEquals("http://host/dir/b.html", p.getTagChild("a").getAttributeValue("href", null));
        assertEquals("http://host/i.gif", p.getTagChild("img").getAttributeValue("src", null));
        // An absent attribute gives the supplied default, here null.
        assertNull(p.getTagChild("a").getAttributeValue("title", null));
    }
}
