/*
 * Provides a workbench for the parser. The left pane holds source text, and the right pane shows
 * either the parse result or, in red, the stack trace of a failed parse. Every edit to the left
 * text, every key release in the tab or filter field, and every mode switch calls startParse,
 * which queues a parse on a single-thread executor. That parse uses whichever policy_ is current
 * when it runs. Each mode installs an HTML or XML policy that keeps text elements and tags whose
 * lower-cased name fully matches the filter regex. Entering a URL loads a page, through an
 * optional HTTP proxy, into the left pane, which in turn triggers a parse.
 */
package org.util.xml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.parse.ElementParser;
import org.util.xml.parse.policy.HTMLParserPolicy;
import org.util.xml.parse.policy.ParserPolicy;
import org.util.xml.parse.policy.XMLParserPolicy;

public class Main3
{
    JTextArea textarea1 = new JTextArea();
    JTextArea textarea2 = new JTextArea();
    JPanel buttonpane = new JPanel();
    /**
     * Stays null until a mode button is clicked; the constructor's final doClick sets it before
     * the first parse.
     */
    ParserPolicy policy_ = null;
    JTextField tabtext_;
    JTextField filtertext_;
    JTextField urltext_;
    /**
     * When null, URLs are opened directly; once set through the proxy dialogs, both fetches in
     * openURL use it.
     */
    java.net.Proxy proxy_;
    /**
     * A single worker thread runs queued parses strictly one after another.
     */
    ExecutorService parse_executor_ = Executors.newSingleThreadExecutor();

    /**
     * All three document events lead to one full reparse of the left pane's current text.
     */
    DocumentListener dl_ = new DocumentListener()
    {
        @Override
        public void insertUpdate(DocumentEvent arg0)
        {
            changedUpdate(arg0);
        }

        @Override
        public void removeUpdate(DocumentEvent arg0)
        {
            changedUpdate(arg0);
        }

        @Override
        public void changedUpdate(DocumentEvent arg0)
        {
            try
            {
                // The whole document is read, not just the changed region, so each keystroke
                // queues a parse of the complete text.
                int length = arg0.getDocument().getLength();
                String text = arg0.getDocument().getText(0, length);
                startParse(text);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public static void main(String[] args) throws Exception
    {
        new Main3();
    }


    public Main3()
    {
        // The listener is tied to the current document object and must be added again if that
        // document is replaced.
        textarea1.getDocument().addDocumentListener(dl_);

        JRadioButton htmlButton = new JRadioButton(new AbstractAction("html mode")
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // A new policy object is built on each click, and the filter field is read inside
                // it at parse time, not here.
                policy_ = new HTMLParserPolicy()
                {
                    @Override
                    public Element allowElement(Element element)
                    {
                        super.allowElement(element);
                        // Text elements always pass, so filtering affects tags only.
                        if (element.isTextElement())
                        {
                            return element;
                        }
                        // String.matches needs the whole name to match: filter "div|a" keeps "DIV"
                        // and "a" but drops "span", and the default ".*" keeps every tag.
                        if (((TagElement) element).getKey().toLowerCase().matches(filtertext_.getText()))
                        {
                            return element;
                        }
                        return null;
                    }

                    // Returns true for the parser's error query; any exception parse throws lands
                    // in startParse's catch and is shown in red.
                    @Override
                    public boolean throwExceptionIfDocumentHasError()
                    {
                        return true;
                    }
                };

                // Reparses the current text at once, so the right pane reflects the new mode.
                startParse(textarea1.getText());
            }
        });

        JRadioButton xmlButton = new JRadioButton(new AbstractAction("xml mode")
        {
            @Override
            public void actionPerformed(ActionEvent arg0)
            {
                // Same filter as html mode, but built on the XML base policy.
                policy_ = new XMLParserPolicy()
                {
                    @Override
                    public Element allowElement(Element element)
                    {
                        super.allowElement(element);
                        if (element.isTextElement())
                        {
                            return element;
                        }
                        if (((TagElement) element).getKey().toLowerCase().matches(filtertext_.getText()))
                        {
                            return element;
                        }
                        return null;
                    }

                    @Override
                    public boolean throwExceptionIfDocumentHasError()
                    {
                        return true;
                    }
                };
                startParse(textarea1.getText());
            }
        });

        // Grouping makes the two mode buttons mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(htmlButton);
        group.add(xmlButton);

        // Typing in the tab or filter field reparses the left text once the key is released, when
        // the field holds it; the fields themselves are read later, inside the parse thread.
        KeyAdapter keyListener = new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                startParse(textarea1.getText());
            }
        };

        buttonpane.add(htmlButton);
        buttonpane.add(xmlButton);

        // A single space is the default tab text passed to Element.setTabText before output.
        tabtext_ = new JTextField(" ", 10);
        tabtext_.addKeyListener(keyListener);
        // The default ".*" keeps every tag until the user narrows it.
        filtertext_ = new JTextField(".*", 10);
        filtertext_.addKeyListener(keyListener);
        buttonpane.add(tabtext_);
        buttonpane.add(filtertext_);

        urltext_ = new JTextField();
        // Enter in the URL field starts a load; openURL creates its own thread, so this handler
        // returns at once.
        urltext_.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String text = ((JTextField) e.getSource()).getText();
                openURL(text);
            }
        });
        buttonpane.add(new JButton(new AbstractAction("set proxy")
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Cancelling either dialog, or entering a port that is not a number, makes
                // Integer.parseInt throw, which leaves proxy_ as it was; for example, "8080"
                // becomes port 8080.
                String host = JOptionPane.showInputDialog("http://[hostname]:[port]\n1. input proxy hostname");
                String port = JOptionPane.showInputDialog("http://[hostname]:[port]\n2. input proxy port");

                // Create an instance of the Proxy class
                proxy_ = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, Integer.parseInt(port)));
            }
        }));

        // Because rows is 1 and non-zero, GridLayout ignores the 3 and splits the width between
        // the two panes added.
        JPanel panel = new JPanel(new GridLayout(1, 3));
        panel.add(new JScrollPane(textarea1));
        panel.add(new JScrollPane(textarea2));

        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.add(urltext_, "North");
        panel1.add(panel, "Center");
        panel1.add(buttonpane, "South");
        panel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(panel1);

        frame.setSize(200, 200);
        frame.setLocation(100, 100);

        frame.setVisible(true);

        // Selects xml mode, which sets policy_ and queues a first parse of the empty left pane.
        xmlButton.doClick();
    }

    public void startParse(final String text)
    {
        // Parses run one at a time off the event dispatch thread, in call order, so the last call
        // fills the right pane.
        parse_executor_.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    StringReader reader = new StringReader(text);
                    ElementParser parser = new ElementParser(reader);
                    // policy_ is read when the task runs, so a mode switch made while the task
                    // waits in the queue still applies.
                    parser.setPolicy(policy_);
                    parser.parse();
                    Element[] result = parser.getResult();
                    StringBuffer buffer = new StringBuffer();
                    for(int i = 0; i < result.length; ++i)
                    {
                        // The tab field is read on the worker thread for each element; its value
                        // is static on Element and is applied before each toString.
                        Element.setTabText(tabtext_.getText());
                        buffer.append(result[i].toString());
                    }
                    // The black color resets the red left by an earlier failed parse.
                    textarea2.setForeground(Color.black);
                    textarea2.setText(buffer.toString());
                    textarea2.revalidate();
                }
                catch(Exception e)
                {
                    // The full stack trace goes into the right pane in red, so parse errors are
                    // visible without a console.
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    textarea2.setForeground(Color.red);
                    textarea2.setText(writer.toString());
                    textarea2.revalidate();
                }
            }
        });
    }

    /**
     * Two fetches are needed: the first only detects the encoding, and the second decodes the text
     * with it.
     */
    public void openURL(final String urltext)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    URL url = new URL(urltext);
                    // Uses the configured HTTP proxy when one is set, and a direct connection
                    // otherwise.
                    InputStream stream = proxy_ != null ? url
                            .openConnection(proxy_).getInputStream() : url
                            .openStream();

                    // 文字コードを判別
                    ElementParser parser = new ElementParser(stream);
                    // A plain HTML policy with no filter; this parse is used only to learn the
                    // encoding.
                    parser.setPolicy(new HTMLParserPolicy());
                    parser.parse();
                    String encoding = parser.getEncoding();
                    // When the parser reports "unknown", the user is asked for an encoding, with
                    // utf-8 as the default; cancelling gives null, the reader below then throws,
                    // and the catch shows it.
                    if (encoding.equals("unknown"))
                    {
                        encoding = JOptionPane.showInputDialog(
                                "input encoding", "utf-8");
                    }
                    stream.close();

                    // テキストエリアに読み込む
                    stream = proxy_ != null ? url.openConnection(proxy_)
                            .getInputStream() : url.openStream();
                    // A second request, since the first stream was fully consumed by the detection
                    // parse.
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(stream, encoding));
                    // JTextComponent.read installs a new document, so listeners on the old one,
                    // including dl_, no longer fire.
                    textarea1.read(reader, "text/plain");
                    reader.close();
                    // Re-attaches the parse listener to the document that read created; after
                    // that, the explicit startParse below covers the loaded text, since the read
                    // itself fired no events on it.
                    textarea1.getDocument().addDocumentListener(dl_);

                    // パースする
                    startParse(textarea1.getText());
                }
                catch(Exception e)
                {
                    // Any failure in fetching, encoding or decoding is shown in a dialog, and the
                    // left pane may hold partly loaded text.
                    JOptionPane.showMessageDialog(null, e);
                }
            }
        }).start();
    }
}
