package org.util.xml.parse.policy;

import org.util.xml.element.Element;

/**
 * XML rules: names match with case and every tag is closed. Keeps every element; document errors
 * are recovered.
 */
public class XMLParserPolicy implements ParserPolicy
{
    public Element allowElement(Element element)
    {
        return element;
    }

    public boolean throwExceptionIfDocumentHasError()
    {
        return false;
    }
}
