/*
 * Lets the user type a URL and fetches that page twice. The first fetch is decoded with
 * JISAutoDetect and shown as raw text in the left pane. The second feeds ElementParser through an
 * HTML policy whose callback adds a button to the right column for each http or https link, while
 * the parse is still running. Each button opens its link in the system browser. After the parse,
 * every result element's text form is appended to the middle pane. Pressing Enter in the field
 * runs openURL on a new thread, so all of these Swing updates happen off the event dispatch
 * thread.
 */
package org.util.xml;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.parse.ElementParser;
import org.util.xml.parse.policy.HTMLParserPolicy;

public class Main
{
    /**
     * Raw page source as read line by line; it is cleared before each load.
     */
    JTextArea textarea1 = new JTextArea();
    /**
     * Concatenated toString output of the parse result.
     */
    JTextArea textarea2 = new JTextArea();
    /**
     * Holds the scrolling column of link buttons; its contents are replaced on every load.
     */
    JPanel buttonpane = new JPanel();

    public static void main(String[] args) throws Exception
    {
        new Main();
    }


    public Main()
    {
        // Columns fill in the order they are added: raw text, parse dump, link buttons.
        JPanel panel = new JPanel(new GridLayout(1, 3));
        panel.add(new JScrollPane(textarea1));
        panel.add(new JScrollPane(textarea2));
        panel.add(buttonpane);

        final JTextField field = new JTextField("http://www.google.com/");
        field.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The network read and parse run here, so a slow server does not freeze the
                // window; a second Enter starts a second, parallel load.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        openURL(((JTextField) e.getSource()).getText());
                    }
                }).start();
            }
        });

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
            // An unsupported charset name throws here, and the outer catch reports it in a dialog.
            String encoding = "JISAutoDetect";

            // Malformed text throws MalformedURLException, which goes to the outer catch, so
            // nothing is cleared or parsed.
            URL url = new URL(urltext);

            // textエリアに読み込む
            textarea1.setText("");
            // This is the first of two connections; the parser below opens its own stream, so the
            // bytes it parses come from a separate request.
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), encoding));
            String line = null;
            while((line = reader.readLine()) != null)
            {
                textarea1.append(line + "\n");
            }
            reader.close();

            // A fresh inner panel means buttons from the previous URL are dropped by removeAll
            // below rather than appended to.
            JPanel subbuttonpane = new JPanel();
            subbuttonpane.setLayout(new BoxLayout(subbuttonpane, BoxLayout.Y_AXIS));

            buttonpane.removeAll();
            buttonpane.setLayout(new BorderLayout());
            JScrollPane pane = new JScrollPane(subbuttonpane);
            // Makes one wheel or arrow step move 30 pixels instead of the default.
            pane.getVerticalScrollBar().setUnitIncrement(30);
            buttonpane.add(pane, BorderLayout.CENTER);
            buttonpane.revalidate();
            buttonpane.repaint();

            // パース開始
            InputStream stream = url.openStream();
            // The parser gets raw bytes, not the JISAutoDetect reader, so it does its own
            // decoding.
            ElementParser parser = new ElementParser(stream);
            parser.setPolicy(new HTMLParserPolicy()
            {

                @Override
                public Element allowElement(Element element)
                {
                    // Keeps the base HTML policy's handling, but its return value is ignored; this
                    // override always returns the element it was given, so it drops nothing.
                    super.allowElement(element);
                    if (element.isTagElement())
                    {
                        // Lower-casing makes both "A" and "a" count as links.
                        if (((TagElement) element).getKey().toLowerCase().equals("a"))
                        {
                            // A link without href yields "", which resolves to the page itself.
                            String attributeValue = ((TagElement) element).getAttributeValue("href", "");
                            String elementText = element.toString();

                            try
                            {
                                attributeValue = new URL(new URL(urltext), attributeValue).toString();
                            }
                            catch(MalformedURLException e)
                            {
                                // An unknown scheme such as javascript: is kept as it is.
                            }
                            // A final copy, so the button's action can capture it.
                            final String url = attributeValue;

                            // Links under other schemes, such as mailto:, get no button.
                            if (url.startsWith("http:") || url.startsWith("https:"))
                            {
                                // The action name becomes the button label, so each button shows
                                // its absolute link.
                                JButton button = new JButton(new AbstractAction(url)
                                {
                                    @Override
                                    public void actionPerformed(ActionEvent arg0)
                                    {
                                        try
                                        {
                                            // Any failure, such as a Desktop without browse
                                            // support or a link that is not a valid URI, is shown
                                            // in a dialog with the link.
                                            Desktop.getDesktop().browse(new URI(url));
                                        }
                                        catch(Exception e)
                                        {
                                            JOptionPane.showMessageDialog(null, "Error:" + e.getMessage() + "\n" + url);
                                        }
                                    }
                                });
                                // Wrapping the element's text form in html tags makes Swing render
                                // it as HTML in the tooltip.
                                button.setToolTipText("<html><body>" + elementText + "</body></html>");
                                subbuttonpane.add(button);
                                // Lays the new button out at once, so links appear one by one
                                // during the parse.
                                subbuttonpane.doLayout();
                                buttonpane.revalidate();
                                buttonpane.setVisible(true);
                            }
                        }
                    }
                    // Returning the element unchanged leaves the parse result intact for the
                    // middle pane.
                    return element;
                }
            });
            System.out.println("start parsing");
            try
            {
                // The finally block closes the second stream even if parsing throws; that
                // exception then reaches the outer catch.
                parser.parse();
            }
            finally
            {
                stream.close();
            }
            Element[] result = parser.getResult();
            // The tab text is static on Element, so this setting affects every later toString in
            // the process.
            Element.setTabText("|");
            System.out.println("end parsing");
            textarea2.setText("");
            // Elements are appended with no separator of their own.
            for(int i = 0; i < result.length; ++i)
            {
                textarea2.append(result[i].toString());
            }
            System.out.println("finished");
        }
        catch(Exception e)
        {
            // Any failure in loading or parsing is both logged and shown in a dialog, and the
            // panes keep whatever was filled so far.
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, e);
        }
    }
}
