package org.util.xml.element;

/**
 * A node of a parsed document: a tag or a text. toString gives the element as XML text, one tag a
 * line, each level of nesting indented by one more tab text.
 */
public abstract class Element
{
    /**
     * Indent text of every dump, shared by all elements.
     */
    private static String tab_text_ = "\t";

    public static void setTabText(String tab_text)
    {
        tab_text_ = tab_text;
    }

    public boolean isTagElement()
    {
        return false;
    }

    public boolean isTextElement()
    {
        return false;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        write(buffer, 0);
        return buffer.toString();
    }

    /**
     * Appends the element's lines, each indented depth times and ended by a newline.
     */
    abstract void write(StringBuffer buffer, int depth);

    static void indent(StringBuffer buffer, int depth)
    {
        for(int i = 0; i < depth; ++i)
        {
            buffer.append(tab_text_);
        }
    }

    /**
     * Escapes what would not parse back: &amp; and &lt; always, &gt; in text, &quot; in attribute
     * values.
     */
    static String escape(String text, boolean attribute)
    {
        text = text.replace("&", "&amp;").replace("<", "&lt;");
        return attribute ? text.replace("\"", "&quot;") : text.replace(">", "&gt;");
    }
}
