/*
 * Leaf holding one text value, which write puts on its own line, escaped, when a parent writes it
 * among other children.
 */
package org.util.xml.element;

/**
 * Text between tags.
 */
public class TextElement extends Element
{
    private String value_;

    public TextElement(String value)
    {
        value_ = value;
    }

    public String getValue()
    {
        return value_;
    }

    @Override
    public boolean isTextElement()
    {
        return true;
    }

    @Override
    void write(StringBuffer buffer, int depth)
    {
        indent(buffer, depth);
        buffer.append(escape(value_, false)).append("\n");
    }
}
