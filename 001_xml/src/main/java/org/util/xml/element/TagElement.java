/*
 * Tag node of the element tree: a name, attribute name–value pairs in the order each name was
 * first set, and an ordered child list, all searched by linear scans. Lookups build on each other:
 * getTagChildren filters the children, getTagChild takes its first result and getChildValue joins
 * that tag's text. write renders the subtree under Element's indent and escape rules.
 */
package org.util.xml.element;

import java.util.ArrayList;

/**
 * A tag with its attributes, in document order, and its children.
 */
public class TagElement extends Element
{
    private String key_;
    /**
     * Each entry is a two-element array, name then value; a repeated name keeps its first
     * position.
     */
    private ArrayList<String[]> attribute_list_ = new ArrayList<String[]>();
    private ArrayList<Element> children_ = new ArrayList<Element>();

    public TagElement(String key)
    {
        key_ = key;
    }

    /**
     * A tag whose only child is the text value.
     */
    public TagElement(String key, String value)
    {
        this(key);
        setChildren(new TextElement(value));
    }

    public String getKey()
    {
        return key_;
    }

    @Override
    public boolean isTagElement()
    {
        return true;
    }

    /**
     * Names match with case; an existing name has its value replaced in place, so write keeps the
     * order in which names first appeared.
     */
    public void setAttribute(String name, String value)
    {
        for(String[] attribute : attribute_list_)
        {
            if (attribute[0].equals(name))
            {
                attribute[1] = value;
                return;
            }
        }
        attribute_list_.add(new String[]{name, value});
    }

    /**
     * The default comes back only when no attribute has that name; an attribute set to "" gives
     * "".
     */
    public String getAttributeValue(String name, String default_value)
    {
        for(String[] attribute : attribute_list_)
        {
            if (attribute[0].equals(name))
            {
                return attribute[1];
            }
        }
        return default_value;
    }

    /**
     * Replaces the children.
     */
    public void setChildren(Element... children)
    {
        children_.clear();
        for(Element child : children)
        {
            children_.add(child);
        }
    }

    public void addChild(Element child)
    {
        children_.add(child);
    }

    /**
     * A fresh array each call, so changing it leaves the children as they are.
     */
    public Element[] getChildren()
    {
        return children_.toArray(new Element[children_.size()]);
    }

    public TagElement[] getTagChildren()
    {
        return getTagChildren(null);
    }

    /**
     * The child tags named key, or all child tags when key is null.
     */
    public TagElement[] getTagChildren(String key)
    {
        ArrayList<TagElement> list = new ArrayList<TagElement>();
        for(Element child : children_)
        {
            if (child.isTagElement() && (key == null || ((TagElement) child).getKey().equals(key)))
            {
                list.add((TagElement) child);
            }
        }
        return list.toArray(new TagElement[list.size()]);
    }

    /**
     * The first child tag named key, or null.
     */
    public TagElement getTagChild(String key)
    {
        TagElement[] children = getTagChildren(key);
        return children.length > 0 ? children[0] : null;
    }

    /**
     * The text of the first child tag named key: "" when it holds no text, null when there is no
     * such tag.
     */
    public String getChildValue(String key)
    {
        // Only direct text children are joined and nested tags are skipped, so a parsed
        // <port>80<x/>81</port> gives "8081".
        TagElement child = getTagChild(key);
        if (child == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for(Element element : child.children_)
        {
            if (element.isTextElement())
            {
                buffer.append(((TextElement) element).getValue());
            }
        }
        return buffer.toString();
    }

    /**
     * Three shapes: no children gives <k/>, and a lone text child sits inline. Anything else puts
     * each child on its own line one level deeper, with the end tag indented back to depth. So
     * <a><b>x</b><c/></a> gives the four lines "<a>", "\t<b>x</b>", "\t<c/>" and "</a>" under the
     * default tab text. Values are escaped; names are written as they are.
     */
    @Override
    void write(StringBuffer buffer, int depth)
    {
        indent(buffer, depth);
        buffer.append("<").append(key_);
        for(String[] attribute : attribute_list_)
        {
            buffer.append(" ").append(attribute[0]).append("=\"").append(escape(attribute[1], true)).append("\"");
        }
        if (children_.isEmpty())
        {
            buffer.append("/>\n");
            return;
        }
        buffer.append(">");
        if (children_.size() == 1 && children_.get(0).isTextElement())
        {
            buffer.append(escape(((TextElement) children_.get(0)).getValue(), false));
        }
        else
        {
            buffer.append("\n");
            for(Element child : children_)
            {
                child.write(buffer, depth + 1);
            }
            indent(buffer, depth);
        }
        buffer.append("</").append(key_).append(">\n");
    }
}
