/*
 * Loads one XML file into its first top-level tag, then answers slash-separated path lookups below
 * it, each step taking the first child tag of that name. Typed getters fall back to a default when
 * the value is absent.
 */
package org.util.xml.io;

import java.io.FileInputStream;
import java.io.InputStream;

import org.util.xml.element.TagElement;
import org.util.xml.parse.ElementParser;

/**
 * Settings read from an XML file. A path such as "team_blue/port" names nested tags under the root
 * tag.
 */
public class XMLConfigManager
{
    private TagElement root_;

    public XMLConfigManager(String file_name) throws Exception
    {
        // With no policy set, any document error throws from here; the stream is closed either
        // way.
        try (InputStream stream = new FileInputStream(file_name))
        {
            root_ = XMLIO.read(new ElementParser(stream), file_name);
        }
    }

    /**
     * The tag at path, or null.
     */
    private TagElement find(String path)
    {
        // The root itself is not named in the path: "a/b" is the first <a> under the root, then
        // its first <b>.
        TagElement tag = root_;
        for(String key : path.split("/"))
        {
            if (tag == null)
            {
                return null;
            }
            tag = tag.getTagChild(key);
        }
        return tag;
    }

    public TagElement getTag(String path) throws Exception
    {
        TagElement tag = find(path);
        if (tag == null)
        {
            throw new Exception("no tag at " + path);
        }
        return tag;
    }

    /**
     * Reads the last path part as the text of the parent; a tag present but empty gives "", not
     * the default.
     */
    public String getValue(String path, String default_value)
    {
        int index = path.lastIndexOf('/');
        TagElement parent = index == -1 ? root_ : find(path.substring(0, index));
        String value = parent == null ? null : parent.getChildValue(path.substring(index + 1));
        return value == null ? default_value : value;
    }

    public int getInt(String path, int default_value)
    {
        String value = getValue(path, null);
        // An empty or non-numeric value throws NumberFormatException instead of giving the
        // default.
        return value == null ? default_value : Integer.parseInt(value);
    }

    public boolean getBoolean(String path, boolean default_value)
    {
        String value = getValue(path, null);
        // Any value other than "true" in some case, "" included, gives false.
        return value == null ? default_value : Boolean.parseBoolean(value);
    }
}
