/*
 * Turns a whole document into an element tree in one pass over a string. parse alternates between
 * gathering text up to the next markup and reading that markup. Start tags push onto a stack and
 * end tags pop it, and each finished element goes through handle, which attaches what the policy
 * keeps to the innermost open tag or to the result. error either throws or lets the parse recover,
 * as the policy decides.
 */
package org.util.xml.parse;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.element.TextElement;
import org.util.xml.parse.policy.HTMLParserPolicy;
import org.util.xml.parse.policy.ParserPolicy;

/**
 * Parses a document into elements. Each finished element goes to the policy, its children already
 * handed in; what the policy returns takes its place. HTML rules apply under an HTMLParserPolicy,
 * XML rules otherwise. With no policy every element is kept and document errors throw.
 */
public class ElementParser
{
    /**
     * Group 1 is an xml declaration's encoding, group 2 a meta charset, quoted or not;
     * content="text/html; charset=EUC-JP" yields EUC-JP, the match stopping at a quote, space,
     * '/', '>' or ';'.
     */
    private static final Pattern ENCODING_PATTERN = Pattern.compile(
            "<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)|<meta[^>]*charset\\s*=\\s*[\"']?([^\"'\\s/>;]+)",
            Pattern.CASE_INSENSITIVE);
    // Numeric references are bounded to stay valid code points.
    private static final Pattern ENTITY_PATTERN = Pattern.compile(
            "&(lt|gt|amp|quot|apos|#[0-9]{1,6}|#x[0-9a-fA-F]{1,5});");

    private InputStream stream_;
    private Reader reader_;
    private ParserPolicy policy_;
    /**
     * The policy when it gives HTML rules, null under XML rules.
     */
    private HTMLParserPolicy html_;
    private URI document_base_;
    private String encoding_ = "unknown";

    private String text_;
    /**
     * Stack of tags started and not yet ended, innermost last; open_position_list_ holds each
     * one's start offset at the same index, for error line numbers.
     */
    private ArrayList<TagElement> open_list_ = new ArrayList<TagElement>();
    private ArrayList<Integer> open_position_list_ = new ArrayList<Integer>();
    private ArrayList<Element> result_ = new ArrayList<Element>();

    /**
     * The bytes are decoded with the encoding the document names, UTF-8 when it names none.
     */
    public ElementParser(InputStream stream)
    {
        stream_ = stream;
    }

    public ElementParser(Reader reader)
    {
        reader_ = reader;
    }

    public void setPolicy(ParserPolicy policy)
    {
        policy_ = policy;
    }

    /**
     * Relative href and src values are resolved against this URI.
     */
    public void setDocumentBase(URI document_base)
    {
        document_base_ = document_base;
    }

    /**
     * The encoding named by the xml declaration or a meta tag, "unknown" when none is named.
     */
    public String getEncoding()
    {
        return encoding_;
    }

    /**
     * The kept top-level elements.
     */
    public Element[] getResult()
    {
        return result_.toArray(new Element[result_.size()]);
    }

    public void parse() throws Exception
    {
        text_ = read();
        html_ = policy_ instanceof HTMLParserPolicy ? (HTMLParserPolicy) policy_ : null;
        int position = 0;
        // the text up to the next markup, CDATA sections in it taken as they stand
        StringBuilder text = new StringBuilder();
        while(position < text_.length())
        {
            int start = findMarkup(position);
            text.append(decode(text_.substring(position, start)));
            // A CDATA section with an end joins the pending text undecoded and skips past "]]>"
            // (start + 9 is just after "<![CDATA["), without flushing, so "a<![CDATA[<b>]]>c"
            // becomes the single text "a<b>c".
            int end = text_.startsWith("<![CDATA[", start) ? text_.indexOf("]]>", start) : -1;
            if (end != -1)
            {
                text.append(text_, start + 9, end);
                position = end + 3;
                continue;
            }
            // Text is flushed before the markup so it lands in the tag open now, ahead of any tag
            // the markup starts or ends.
            handleText(text.toString(), false);
            text.setLength(0);
            position = start < text_.length() ? readMarkup(start) : start;
        }
        // Needed when a CDATA section ends the document: the continue above leaves its text
        // pending as the loop exits.
        handleText(text.toString(), false);
        // Tags left open are reported from the innermost; when error does not throw, each is
        // closed so it still reaches the policy and its parent.
        while(!open_list_.isEmpty())
        {
            int last = open_list_.size() - 1;
            error("tag <" + open_list_.get(last).getKey() + "> is never closed", open_position_list_.get(last));
            close();
        }
    }

    private String read() throws Exception
    {
        if (reader_ != null)
        {
            StringWriter writer = new StringWriter();
            reader_.transferTo(writer);
            String text = writer.toString();
            findEncoding(text);
            return text;
        }
        // ISO-8859-1 maps every byte to one char, so the ASCII declaration is found whatever the
        // real encoding; the bytes are then decoded again with the named charset, or UTF-8 when
        // none is named or it is unsupported.
        byte[] bytes = stream_.readAllBytes();
        String name = findEncoding(new String(bytes, StandardCharsets.ISO_8859_1));
        Charset charset = name != null && Charset.isSupported(name) ? Charset.forName(name) : StandardCharsets.UTF_8;
        return new String(bytes, charset);
    }

    private String findEncoding(String text)
    {
        Matcher matcher = ENCODING_PATTERN.matcher(text);
        if (!matcher.find())
        {
            return null;
        }
        encoding_ = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        return encoding_;
    }

    /**
     * The next '<' that starts markup, or the end of the text. A '<' before anything else is text.
     */
    private int findMarkup(int from)
    {
        // A '<' followed by a letter or one of _ : / ! ? starts markup, so "1 < 2" stays text. A
        // '<' as the last character ends the loop and is returned, and readMarkup then reports it
        // as never closed.
        int index = text_.indexOf('<', from);
        while(index != -1 && index + 1 < text_.length())
        {
            char c = text_.charAt(index + 1);
            if (Character.isLetter(c) || "_:/!?".indexOf(c) != -1)
            {
                return index;
            }
            index = text_.indexOf('<', index + 1);
        }
        return index == -1 ? text_.length() : index;
    }

    /**
     * Reads the markup at start and returns the position after it.
     */
    private int readMarkup(int start) throws Exception
    {
        int end;
        if (text_.startsWith("<!--", start))
        {
            // The search starts after "<!--" so "<!-->" does not end itself; a comment without
            // "-->" turns the rest into text.
            end = text_.indexOf("-->", start + 4);
            return end == -1 ? unclosed(start) : end + 3;
        }
        end = text_.indexOf('>', start);
        // parse reads every closed CDATA section
        if (end == -1 || text_.startsWith("<![CDATA[", start))
        {
            return unclosed(start);
        }
        if (text_.startsWith("<!", start) || text_.startsWith("<?", start))
        {
            return end + 1;
        }
        if (text_.startsWith("</", start))
        {
            closeTag(text_.substring(start + 2, end).trim(), start);
            return end + 1;
        }
        return readStartTag(start);
    }

    private int readStartTag(int start) throws Exception
    {
        int i = skipName(start + 1);
        TagElement tag = new TagElement(text_.substring(start + 1, i));
        while(true)
        {
            i = skipSpace(i);
            // The text ends inside the tag: everything from its '<' becomes text.
            if (i >= text_.length())
            {
                return unclosed(start);
            }
            if (text_.charAt(i) == '>')
            {
                break;
            }
            if (text_.startsWith("/>", i))
            {
                // A self-closing tag is finished at once and never pushed, so it gets no children.
                handle(tag);
                return i + 2;
            }
            int name_end = skipName(i);
            if (name_end == i)
            {
                // a stray '/' or '='
                ++i;
                continue;
            }
            String name = text_.substring(i, name_end);
            String value = "";
            i = skipSpace(name_end);
            if (i < text_.length() && text_.charAt(i) == '=')
            {
                i = skipSpace(i + 1);
                int value_end;
                if (i < text_.length() && (text_.charAt(i) == '"' || text_.charAt(i) == '\''))
                {
                    // The value runs to the next quote of the same kind, so "it's" works inside
                    // double quotes; without that quote the rest becomes text.
                    value_end = text_.indexOf(text_.charAt(i), i + 1);
                    if (value_end == -1)
                    {
                        return unclosed(start);
                    }
                    value = text_.substring(i + 1, value_end);
                    i = value_end + 1;
                }
                else
                {
                    // unquoted
                    for(value_end = i; value_end < text_.length() && !Character.isWhitespace(text_.charAt(value_end))
                            && text_.charAt(value_end) != '>'; ++value_end);
                    value = text_.substring(i, value_end);
                    i = value_end;
                }
                value = decode(value);
            }
            tag.setAttribute(name, resolve(name, value));
        }
        String key = tag.getKey();
        // Under HTML rules a void tag such as br is finished at once, with no end tag awaited.
        if (html_ != null && html_.isVoidTag(key))
        {
            handle(tag);
            return i + 1;
        }
        open_list_.add(tag);
        open_position_list_.add(start);
        if (html_ != null && html_.isRawTextTag(key))
        {
            // raw text up to the end tag, which the main loop then reads
            int end = i + 1;
            // Scans without case for "</" plus the name. Everything before it becomes one
            // undecoded text element, '<' included, as in <script>if(a<b)f()</script>. With no end
            // tag, the scan runs to the end and the tag is closed after the main loop.
            while(end < text_.length() && !text_.regionMatches(true, end, "</" + key, 0, key.length() + 2))
            {
                ++end;
            }
            handleText(text_.substring(i + 1, end), false);
            return end;
        }
        return i + 1;
    }

    private int skipSpace(int from)
    {
        int i = from;
        while(i < text_.length() && Character.isWhitespace(text_.charAt(i)))
        {
            ++i;
        }
        return i;
    }

    /**
     * The end of a tag or attribute name that starts at from.
     */
    private int skipName(int from)
    {
        int i = from;
        while(i < text_.length() && !Character.isWhitespace(text_.charAt(i)) && "<>/=".indexOf(text_.charAt(i)) == -1)
        {
            ++i;
        }
        return i;
    }

    /**
     * A '<' never closed: the rest of the text is taken as text.
     */
    private int unclosed(int start) throws Exception
    {
        // error comes first, so a strict parse throws here; otherwise the rest is decoded as text
        // and returning the length ends the main loop.
        error("'<' is never closed", start);
        handleText(text_.substring(start), true);
        return text_.length();
    }

    private void closeTag(String key, int position) throws Exception
    {
        int index = open_list_.size() - 1;
        // Searches from the innermost open tag down, ignoring case under HTML rules and keeping it
        // otherwise.
        while(index >= 0 && !(html_ != null ? open_list_.get(index).getKey().equalsIgnoreCase(key)
                : open_list_.get(index).getKey().equals(key)))
        {
            --index;
        }
        if (index < 0)
        {
            error("end tag </" + key + "> closes no open tag", position);
            return;
        }
        int last = open_list_.size() - 1;
        // Under XML rules, skipping over open tags is an error naming the innermost; HTML closes
        // them silently. With <a><b><c> open, </a> reports <c> and, when recovering, closes c, b,
        // then a.
        if (html_ == null && index < last)
        {
            error("end tag </" + key + "> does not match <" + open_list_.get(last).getKey() + "> of line "
                    + line(open_position_list_.get(last)), position);
        }
        while(open_list_.size() > index)
        {
            close();
        }
    }

    private void close()
    {
        int last = open_list_.size() - 1;
        // Both lists are popped before handle so they stay the same length and the element
        // attaches to its parent, now the top of the stack.
        open_position_list_.remove(last);
        handle(open_list_.remove(last));
    }

    private void handleText(String text, boolean decode)
    {
        // Trimming drops whitespace-only text, so indentation between tags makes no element, and "
        // x " becomes "x".
        String value = (decode ? decode(text) : text).trim();
        if (value.length() > 0)
        {
            handle(new TextElement(value));
        }
    }

    /**
     * Hands the finished element to the policy and keeps what it returns.
     */
    private void handle(Element element)
    {
        // A null from the policy drops the element along with the subtree it already holds.
        Element kept = policy_ == null ? element : policy_.allowElement(element);
        if (kept == null)
        {
            return;
        }
        if (open_list_.isEmpty())
        {
            result_.add(kept);
        }
        else
        {
            open_list_.get(open_list_.size() - 1).addChild(kept);
        }
    }

    private void error(String message, int position) throws Exception
    {
        if (policy_ == null || policy_.throwExceptionIfDocumentHasError())
        {
            throw new Exception(message + " (line " + line(position) + ")");
        }
    }

    private int line(int position)
    {
        // Lines start at 1 and count the newlines before position, scanning from the start on each
        // call.
        int line = 1;
        for(int i = 0; i < position; ++i)
        {
            if (text_.charAt(i) == '\n')
            {
                ++line;
            }
        }
        return line;
    }

    private String resolve(String name, String value)
    {
        // Only href and src, in any case, are resolved, and only when a base is set: a base ending
        // in /dir/ turns b.html into .../dir/b.html.
        if (document_base_ == null || !(name.equalsIgnoreCase("href") || name.equalsIgnoreCase("src")))
        {
            return value;
        }
        try
        {
            // A value that is not a valid URI, one with a space for instance, makes resolve throw
            // and is kept as given.
            return document_base_.resolve(value).toString();
        }
        catch(IllegalArgumentException e)
        {
            return value;
        }
    }

    private static String decode(String text)
    {
        Matcher matcher = ENTITY_PATTERN.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while(matcher.find())
        {
            String entity = matcher.group(1);
            String value;
            if (entity.charAt(0) == '#')
            {
                // Decimal or hex code point, so &#65; and &#x41; both give "A"; the digit bounds
                // in the pattern keep the value within Character.toChars's range.
                int code = entity.charAt(1) == 'x' ? Integer.parseInt(entity.substring(2), 16)
                        : Integer.parseInt(entity.substring(1));
                value = new String(Character.toChars(code));
            }
            else
            {
                value = entity.equals("lt") ? "<" : entity.equals("gt") ? ">" : entity.equals("amp") ? "&"
                        : entity.equals("quot") ? "\"" : "'";
            }
            // quoteReplacement stops a decoded "$" or "\" from being read as a group reference.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
