/*
 * Builds and shows the server's Swing window: a control strip on top with an editable combo box
 * that picks a motion simulator by class name, the SoccerField drawing in the center, and a
 * scrolling log at the bottom. The panel registers a DummyServerListener on the server. Update
 * events repaint the field, log events append text, and a camera-simulator change adds that
 * simulator's panel as a new row. A corner toggle on the log shrinks or restores it. The
 * constructor opens its own JFrame at the end, so creating the object is enough to show the
 * window.
 */
package org.server;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.InetSocketAddress;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.server.camera.CameraSimulator;
import org.server.motion.MotionSimulator;

public class DummyServerGUI extends JPanel
{
    private JPanel state_panel_;
    private JPanel player_panel_;
    private JTextArea log_area_;
    private DummyServer server_;
    private SoccerField field_;

    private JComboBox motion_simulator_list_;
    private JComponent camera_simulator_gui_;

    public DummyServerGUI(DummyServer server)
    {
        server_ = server;
        // Simulator Selector
        motion_simulator_list_ = new JComboBox(new String[]{"None","org.server.motion.SimpleMotionSimulator"});
        // Entries other than "None" are used as fully qualified class names, and making the box
        // editable lets the user type any other class name.
        motion_simulator_list_.setEditable(true);
        motion_simulator_list_.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JComboBox c = (JComboBox)e.getSource();
                String item = (String)c.getSelectedItem();
                try
                {
                    // "None" clears the simulator by passing null; any other text is loaded by
                    // reflection through its no-argument constructor and cast to MotionSimulator.
                    if ("None".equals(item))
                    {
                        server_.setMotionSimulator(null);
                    }
                    else
                    {
                        server_.setMotionSimulator((MotionSimulator)Class.forName(item).newInstance());
                    }
                }catch (Exception exc)
                {
                    // A class that cannot be found or instantiated, or is not a MotionSimulator,
                    // is only printed, and no new simulator is set.
                    exc.printStackTrace();
                }
            }
        });
        // Declared final so the server listener below can append camera rows to it after
        // construction.
        final JPanel control_panel = new JPanel();
        control_panel.setLayout(new BoxLayout(control_panel, BoxLayout.Y_AXIS));
        control_panel.add(createKeyValuePanel("Simulator", motion_simulator_list_));

        control_panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        field_ = new SoccerField(server);

        // Of these callbacks, only update, log and changedCameraSimulator act; the two connection
        // callbacks do nothing.
        server_.addDummyServerListener(new DummyServerListener(){
            public void connectionDetected(InetSocketAddress address)
            {
            }
            public void failedToConnect(InetSocketAddress address, String message)
            {
            }
            public void update()
            {
                field_.update();
            }
            public void log(String message)
            {
                log_area_.append(message+"\n");
                // Moving the caret to the end of the document keeps the newest log line scrolled
                // into view.
                log_area_.setCaretPosition(log_area_.getDocument().getLength());
            }
            public void changedCameraSimulator(CameraSimulator camera_simulator)
            {
                // Each change appends another spacer and row; rows added for earlier camera
                // simulators are not removed.
                camera_simulator_gui_ = camera_simulator.getPanel();
                control_panel.add(Box.createVerticalStrut(10));
                control_panel.add(createKeyValuePanel("Camera capture delay", camera_simulator_gui_));
                // The window is already shown, so the new row must be laid out.
                control_panel.revalidate();
                
            }
        });


        log_area_ = new JTextArea();
        setLayout(new BorderLayout());
        add(control_panel, BorderLayout.NORTH);
        add(field_, BorderLayout.CENTER);

        int hspc = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
        int vspc = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
        // The JScrollPane constructor takes the vertical policy before the horizontal one, which
        // is the order used here.
        final JScrollPane sp = new JScrollPane(log_area_, vspc, hspc);

        // 200 pixels is the expanded log height; the corner toggle switches between this and 40.
        sp.setPreferredSize(new Dimension(100, 200));

        // toggle button in the corner that collapses or expands the log area
        JComponent button = new JComponent()
        {
            public void paint(Graphics g)
            {
                // Draws a small triangle b=6 rows tall, centered horizontally, with each row i
                // running from d+i/2 to w-d-i/2. For example, with w=15, d=4, so row 0 spans x
                // 4..11 and row 5 spans 6..9. When collapsed, the rows grow downward from y=d,
                // with the widest row on top. Otherwise they grow upward from y=h-d, with the
                // widest row at the bottom.
                int b = 6;
                int w = getWidth();
                int h = getHeight();
                int d = (w - b) / 2;
                if (sp.getPreferredSize().getHeight() < 80.0)
                {
                    for (int i = 0; i < b; i++)
                    {
                        g.drawLine(d + i/2, d + i, w - d - i/2, d + i);
                    }
                }
                else
                {
                    for (int i = 0; i < b; i++)
                    {
                        g.drawLine(d + i/2, -d + (h - i), w - d - i/2, -d + (h - i));
                    }

                }
                
            }
        };

        button.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                Dimension now = sp.getPreferredSize();
                // Any height other than exactly 40 collapses to 40, so the first press, starting
                // from 200, collapses the log; a null preferred size expands it.
                if (now != null && now.getHeight() != 40.0)
                {
                    sp.setPreferredSize(new Dimension(100, 40));
                }
                else
                {
                    sp.setPreferredSize(new Dimension(100, 200));
                }
                // Revalidating this panel makes the BorderLayout re-read the scroll pane's new
                // preferred height.
                revalidate();
            }
        });

        // The lower-right corner appears only where both scrollbars meet, which the ALWAYS
        // policies above guarantee.
        sp.setCorner(JScrollPane.LOWER_RIGHT_CORNER, button);

        add(sp, BorderLayout.SOUTH);

        JFrame frame = new JFrame("Dummy Server");
        frame.setContentPane(this);
        // Closing this window ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(500, 500);
        frame.setVisible(true);
    }

    /**
     * The key goes on the left with two trailing spaces as padding, and the value component fills
     * the remaining width.
     */
    public JPanel createKeyValuePanel(String key, JComponent value)
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(key+":  "), BorderLayout.WEST);
        panel.add(value, BorderLayout.CENTER);
        return panel;
    }

    public static void alert(Object message)
    {
        System.out.println(message);
    }
}
