package org.util.xml.parse.policy;

import java.util.Arrays;
import java.util.List;

import org.util.xml.element.Element;

/**
 * HTML rules: names match without case, void tags take no end tag, an end tag closes the open tags
 * up to its match, script and style hold raw text. Keeps every element; document errors are
 * recovered.
 */
public class HTMLParserPolicy implements ParserPolicy
{
    private static final List<String> VOID_TAGS = Arrays.asList("area", "base", "br", "col", "embed",
            "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr");

    public Element allowElement(Element element)
    {
        return element;
    }

    public boolean throwExceptionIfDocumentHasError()
    {
        return false;
    }

    public boolean isVoidTag(String key)
    {
        return VOID_TAGS.contains(key.toLowerCase());
    }

    public boolean isRawTextTag(String key)
    {
        return key.equalsIgnoreCase("script") || key.equalsIgnoreCase("style");
    }
}
