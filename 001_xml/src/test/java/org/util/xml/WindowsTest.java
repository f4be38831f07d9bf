/*
 * Integration tests for the four window classes. A local HTTP server, started once, answers every
 * path with the same page, and each test drives one window and checks its components or painted
 * pixels.
 */
package org.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Each window against a page served by a local server; run under Xvfb.
 */
public class WindowsTest
{
    /**
     * The page has a meta charset, a script with two embedUrl values in different quote styles, a
     * paragraph, three links (absolute http, relative, https) and an img.
     */
    private static final String PAGE = "<html><head><meta charset=\"UTF-8\"><script>\n"
            + "var p = { embedUrl: 'http://localhost/video' };\nvar q = { embedUrl: \"http://localhost/v2\" };\n"
            + "</script></head>\n<body><p>Hello</p><a href=\"http://localhost/x.html\">x</a><a href=\"b.html\">b</a>"
            + "<a href=\"https://localhost/s.html\">s</a>"
            + "<img src=\"i.gif\"></body></html>";

    private static HttpServer server_;
    private static String base_;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port; base_ is built from the port actually bound.
        server_ = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler ignores the path, so every URL under base_ gets PAGE as UTF-8, its length
        // sent up front.
        server_.createContext("/", exchange ->
        {
            byte[] body = PAGE.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server_.start();
        base_ = "http://localhost:" + server_.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopServer()
    {
        server_.stop(0);
    }

    /**
     * Walks the component tree depth-first, collecting text and tooltip of each button whose text
     * starts with "http"; any other container, buttons included, is searched in turn.
     */
    private static ArrayList<String> buttons(Container container, ArrayList<String> list)
    {
        for(Component component : container.getComponents())
        {
            if (component instanceof JButton && ((JButton) component).getText().startsWith("http"))
            {
                list.add(((JButton) component).getText() + " " + ((JButton) component).getToolTipText());
            }
            else if (component instanceof Container)
            {
                buttons((Container) component, list);
            }
        }
        return list;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls up to 100 times, 50 ms apart, for work done off the test thread; the final assert
        // fails the test if the condition still does not hold.
        for(int i = 0; i < 100 && !condition.call(); ++i)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    @Test
    public void mainShowsTheTextTheDumpAndAButtonPerLink() throws Exception
    {
        Main main = new Main();
        main.openURL(base_ + "index.html");
        assertTrue(main.textarea1.getText().startsWith("<html><head>"));
        // Two '|' before <p> fit a dump indented one '|' a level, with <p> under html and body.
        assertTrue(main.textarea2.getText().contains("\n||<p>Hello</p>\n"));
        ArrayList<String> list = buttons(main.buttonpane, new ArrayList<String>());
        assertEquals(3, list.size());
        assertEquals("http://localhost/x.html <html><body><a href=\"http://localhost/x.html\">x</a>\n</body></html>",
                list.get(0));
        // The relative b.html comes back resolved against the served page's address.
        assertTrue(list.get(1).startsWith(base_ + "b.html "));
        assertTrue(list.get(2).startsWith("https://localhost/s.html "));
    }

    @Test
    public void main2AddsAButtonPerEmbedUrl() throws Exception
    {
        Main2 main = new Main2();
        main.openURL(base_);
        ArrayList<String> list = buttons(main.panel, new ArrayList<String>());
        // Both embedUrl values count, whichever quotes they use.
        assertEquals(2, list.size());
        assertTrue(list.get(0).startsWith("http://localhost/video "));
        assertTrue(list.get(1).startsWith("http://localhost/v2 "));
    }

    @Test
    public void main3ShowsTheDumpTheFilteredDumpAndTheErrorInRed() throws Exception
    {
        final Main3 main = new Main3();
        main.textarea1.getDocument().insertString(0, "<a><b>x</b><c/></a>", null);
        // The expected dump indents with one space a level.
        waitFor(() -> main.textarea2.getText().equals("<a>\n <b>x</b>\n <c/>\n</a>\n"));
        main.filtertext_.setText("a|c");
        main.startParse(main.textarea1.getText());
        waitFor(() -> main.textarea2.getText().equals("<a>\n <c/>\n</a>\n"));
        // The appended "</b>" follows the closed <a>, so no tag is open and the parser's "closes
        // no open tag" message must appear in red.
        main.textarea1.getDocument().insertString(main.textarea1.getText().length(), "</b>", null);
        waitFor(() -> main.textarea2.getForeground().equals(Color.red)
                && main.textarea2.getText().contains("end tag </b> closes no open tag (line 1)"));
    }

    @Test
    public void main4PaintsThePageFetchedThroughTheProxySettings() throws Exception
    {
        // The proxy properties point at the local server only while Main4 is built, and are
        // cleared even if construction throws.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server_.getAddress().getPort()));
        try
        {
            new Main4();
        }
        finally
        {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        Frame[] frames = Frame.getFrames();
        // The last frame listed is taken to be the one Main4 opened.
        JFrame frame = (JFrame) frames[frames.length - 1];
        BufferedImage image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        frame.getContentPane().getComponent(0).paint(image.createGraphics());
        int dark = 0;
        for(int x = 0; x < 100; ++x)
        {
            for(int y = 0; y < 60; ++y)
            {
                // A pixel is dark when its blue channel is below 128; over 20 dark pixels in the
                // top-left 100 by 60 area means something was drawn.
                dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        assertTrue(dark > 20);
    }
}
