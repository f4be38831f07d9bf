/*
 * Checks XMLConfigManager and XMLIO against a small config written to a temporary file.
 * Slash-separated paths name nested tags, and the typed getters parse a tag's text. A path that
 * reaches no tag gives the supplied default for value getters but makes getTag throw. The second
 * test checks that XMLIO.read skips leading text and returns the first tag, or throws when the
 * buffer holds no tag.
 */
package org.util.xml.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class XMLConfigManagerTest
{
    @Test
    public void pathsNameNestedTagsAndAbsentOnesGiveTheDefault() throws Exception
    {
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "<?xml version=\"1.0\"?>\n<config>\n  <server>\n    <ip>host</ip>\n"
                + "    <port>3310</port>\n    <launch>false</launch>\n  </server>\n  <name>n</name>\n"
                + "  <list><item>1</item><item>2</item></list>\n</config>\n");
        XMLConfigManager config = new XMLConfigManager(file.getPath());
        // The file is read once by the constructor; every later lookup walks the parsed tree from
        // the root tag config.
        assertEquals("host", config.getValue("server/ip", "localhost"));
        assertEquals("n", config.getValue("name", null));
        assertEquals(3310, config.getInt("server/port", 1));
        assertFalse(config.getBoolean("server/launch", true));
        // A missing last step (server/none) and a missing first step (none/ip) both fall back to
        // the default rather than throwing.
        assertEquals("d", config.getValue("server/none", "d"));
        assertEquals("d", config.getValue("none/ip", "d"));
        assertEquals(7, config.getInt("none/port", 7));
        // getTag returns the tag itself, so both item children of list are counted.
        assertEquals(2, config.getTag("list").getTagChildren("item").length);
        try
        {
            config.getTag("server/none");
            fail();
        }
        catch(Exception e)
        {
            // The message names the whole path that failed, not just its missing step.
            assertEquals("no tag at server/none", e.getMessage());
        }
    }

    @Test
    public void readGivesTheFirstTagAndThrowsWhenThereIsNone() throws Exception
    {
        // The leading text is skipped and only the first tag, connect, is returned; the sibling b
        // is not part of the result.
        assertEquals("connect", XMLIO.read(new StringBuffer("text<connect>true</connect><b/>")).getKey());
        try
        {
            XMLIO.read(new StringBuffer("text only"));
            fail();
        }
        catch(Exception e)
        {
            assertEquals("no tag in: text only", e.getMessage());
        }
    }
}
