package org.util.xml.io;

import java.io.StringReader;

import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.parse.ElementParser;

/**
 * Reads XML text into elements.
 */
public class XMLIO
{
    /**
     * The first top-level tag of the text; throws when there is none or the text has an error.
     */
    public static TagElement read(StringBuffer buffer) throws Exception
    {
        return read(new ElementParser(new StringReader(buffer.toString())), buffer);
    }

    /**
     * Parses and gives the first top-level tag; source names the text in the error.
     */
    static TagElement read(ElementParser parser, Object source) throws Exception
    {
        parser.parse();
        for(Element element : parser.getResult())
        {
            if (element.isTagElement())
            {
                return (TagElement) element;
            }
        }
        throw new Exception("no tag in: " + source);
    }
}
