/*
 * Lets the user type a URL, parses that page with an HTML policy, and scans every text element for
 * values after "embedUrl". Each match becomes a button in the centre panel that opens the value in
 * the system browser. The policy returns null for every element, and the parse result is never
 * read, so buttons are the only output. Pressing Enter runs openURL on a new thread.
 */
package org.util.xml;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.util.xml.element.Element;
import org.util.xml.element.TextElement;
import org.util.xml.parse.ElementParser;
import org.util.xml.parse.policy.HTMLParserPolicy;

public class Main2
{
    // The value in single or double quotes after each embedUrl.
    private static final Pattern EMBED_URL_PATTERN = Pattern.compile("embedUrl[^'\"]*(['\"])(.*?)\\1");

    /**
     * Shared by every load; nothing removes its buttons, so matches from earlier URLs stay beside
     * new ones.
     */
    JPanel panel;

    public static void main(String[] args)
    {
        new Main2();
    }


    public Main2()
    {
        final JTextField field = new JTextField("http://www.google.com/");
        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Keeps the fetch and parse off the event dispatch thread; each Enter starts
                // another thread.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        openURL(((JTextField) e.getSource()).getText());
                    }
                }).start();
            }
        });

        panel = new JPanel(new FlowLayout());
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.add(field, "North");
        panel1.add(panel, "Center");
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel1);

        frame.setSize(200, 200);
        frame.setLocation(100, 100);

        frame.setVisible(true);
    }

    public void openURL(String urltext)
    {
        try
        {
            // Bad URL text or a failed connection throws into the outer catch, which reports it in
            // a dialog.
            URL url = new URL(urltext);
            InputStream stream = url.openStream();
            // The parser reads the raw byte stream directly.
            ElementParser parser = new ElementParser(stream);
            parser.setPolicy(new HTMLParserPolicy()
            {

                @Override
                public Element allowElement(Element element)
                {
                    super.allowElement(element);
                    if (element.isTextElement())
                    {
                        String value = ((TextElement) element).getValue();
                        Matcher matcher = EMBED_URL_PATTERN.matcher(value);
                        // One text element can hold several matches, and each gets its own button.
                        while (matcher.find())
                        {
                            // The captured value is used as is: it is neither resolved against the
                            // page URL nor unescaped.
                            final String url = matcher.group(2);
                            String description = "";

                            JButton button = new JButton(new AbstractAction(url)
                            {
                                @Override
                                public void actionPerformed(ActionEvent arg0)
                                {
                                    try
                                    {
                                        Desktop.getDesktop().browse(new URI(url));
                                    }
                                    catch(Exception e)
                                    {
                                        JOptionPane.showMessageDialog(null, "Error:" + e.getMessage() + "\n" + url);
                                    }
                                }
                            });
                            button.setToolTipText("<html><body>" + description + "</body></html>");
                            panel.add(button);
                            panel.doLayout();
                        }
                    }
                    // Returning null for every element means the parser's result is never used
                    // here.
                    return null;
                }
            });
            try
            {
                // The finally block closes the stream whether or not parse throws.
                parser.parse();
            }
            finally
            {
                stream.close();
            }
        }
        catch(Exception e)
        {
            // Errors are printed and shown in a dialog; buttons already added stay.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e);
        }
    }
}
