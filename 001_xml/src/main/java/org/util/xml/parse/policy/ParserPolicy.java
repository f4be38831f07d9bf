package org.util.xml.parse.policy;

import org.util.xml.element.Element;

/**
 * Decides what the parser keeps and whether a document error stops the parse.
 */
public interface ParserPolicy
{
    /**
     * Called once for each finished element, its children already handed in. The returned element
     * takes its place in the parent or the result; null drops it with its subtree.
     */
    public Element allowElement(Element element);

    public boolean throwExceptionIfDocumentHasError();
}
