/*
 * Checks that XMLComparator.isSameAsXML, given either files or strings, treats documents that
 * differ only in declaration, whitespace, quote style and empty-tag form as equal, and treats a
 * changed text value as a difference. write stores each text in a temporary file deleted on exit.
 */
package org.util.xml.tool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class XMLComparatorTest
{
    private static File write(String text) throws Exception
    {
        File file = File.createTempFile("compare", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void sameElementsInAnyFormattingAreTheSame() throws Exception
    {
        String a = "<?xml version=\"1.0\"?>\n<a>\n  <b x=\"1\">v</b>\n  <c/>\n</a>\n";
        // Differs from a in layout, padding around v, single quotes, extra spaces before the
        // attribute and <c></c> in place of <c/>.
        String b = "<a><b   x='1'>  v </b><c></c></a>";
        String changed = "<a><b x=\"1\">w</b><c/></a>";
        assertTrue(XMLComparator.isSameAsXML(write(a), write(b)));
        // Only the text of b differs, v against w.
        assertFalse(XMLComparator.isSameAsXML(write(a), write(changed)));
        assertTrue(XMLComparator.isSameAsXML(a, b));
        assertFalse(XMLComparator.isSameAsXML(a, changed));
    }
}
