/*
 * Fetches a fixed page, parses it with an HTMLObject as the parser policy, and shows it in a bare
 * component whose painting is delegated to that object. Mouse presses, releases, clicks and drags
 * are forwarded only when HTMLObject.hit accepts the point. Moves also keep is_mouse_over_ in
 * step, so enter and exit calls are derived from motion. Wheel events always pass through, and any
 * change the object reports triggers a repaint. The fetch and parse all run in the constructor,
 * before the window appears.
 */
package org.util.xml;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.util.xml.parse.ElementParser;
import org.util.xml.renderer.html.HTMLObject;

public class Main4
{
    public static void main(String[] args) throws Exception
    {
        new Main4();
    }


    public Main4() throws Exception
    {
                // The URL is fixed; fetch or parse failures propagate out of the constructor and
                // main, and no window is shown.
                URL url = new URL("http://www.google.com/index.html");
                ElementParser parser = new ElementParser(url.openStream());
                // Gives the parser the page's own address as its document base; toURI throws if
                // the URL is not a valid URI.
                parser.setDocumentBase(url.toURI());
                HTMLObject htmlo = new HTMLObject();
                // The HTMLObject itself acts as the parser's policy, so it is filled in while
                // parse runs.
                parser.setPolicy(htmlo);
                parser.parse();

                // paint is overridden entirely, so the component draws only what htmlo paints.
                JComponent comp = new JComponent()
                        {
                    @Override
                    public void paint(Graphics g)
                    {
                        htmlo.paint(g);
                    }
                        };

                        comp.addMouseListener(new MouseListener()
                        {

                            @Override
                            public void mousePressed(MouseEvent e)
                            {
                                // Button events reach htmlo only when the pointer is on a point it
                                // reports as hit.
                                if(htmlo.hit(e.getX(), e.getY()))
                                    htmlo.mousePressed(e);
                            }

                            @Override
                            public void mouseReleased(MouseEvent e)
                            {
                                if(htmlo.hit(e.getX(), e.getY()))
                                    htmlo.mouseReleased(e);
                            }

                            @Override
                            public void mouseClicked(MouseEvent e)
                            {
                                if(htmlo.hit(e.getX(), e.getY()))
                                    htmlo.mouseClicked(e);
                            }

                            @Override
                            public void mouseEntered(MouseEvent e)
                            {
                                // Enter is passed on and recorded only when the entry point is a
                                // hit.
                                if(htmlo.hit(e.getX(), e.getY()))
                                {
                                    htmlo.is_mouse_over_ = true;
                                    htmlo.mouseEntered(e);
                                }
                            }

                            @Override
                            public void mouseExited(MouseEvent e)
                            {
                                // The flag is cleared only if the exit point is still a hit;
                                // otherwise it is left for mouseMoved to correct.
                                if(htmlo.hit(e.getX(), e.getY()))
                                {
                                    htmlo.is_mouse_over_ = false;
                                    htmlo.mouseExited(e);
                                }
                            }

                        });
                        comp.addMouseMotionListener(new MouseMotionListener()
                        {

                            @Override
                            public void mouseMoved(MouseEvent e)
                            {
                                // Moving from a miss onto a hit calls mouseMoved and then one
                                // mouseEntered; moving back off calls one mouseExited and no
                                // mouseMoved.
                                if(htmlo.hit(e.getX(), e.getY()))
                                {
                                    htmlo.mouseMoved(e);
                                    if(!htmlo.is_mouse_over_)
                                    {
                                        htmlo.is_mouse_over_ = true;
                                        htmlo.mouseEntered(e);
                                    }
                                }
                                else if(htmlo.is_mouse_over_)
                                {
                                    htmlo.is_mouse_over_ = false;
                                    htmlo.mouseExited(e);
                                }
                            }

                            @Override
                            public void mouseDragged(MouseEvent e)
                            {
                                // Drags are forwarded on hit but do not update is_mouse_over_.
                                if(htmlo.hit(e.getX(), e.getY()))
                                    htmlo.mouseDragged(e);
                            }

                        });
                        comp.addMouseWheelListener(new MouseWheelListener()
                        {

                            @Override
                            public void mouseWheelMoved(MouseWheelEvent e)
                            {
                                    // Wheel events skip the hit test, so scrolling works wherever
                                    // the pointer is.
                                    htmlo.mouseWheelMoved(e);
                            }

                        });
                        // htmlo signals its own state changes, and each one triggers a repaint of
                        // the whole component.
                        htmlo.addChangeListener(new ChangeListener()
                        {
                            @Override
                            public void stateChanged(ChangeEvent arg0)
                            {
                                comp.repaint();
                            }
                        });

                        JPanel panel = new JPanel(new BorderLayout());
                        panel.add(comp, BorderLayout.CENTER);

                        JFrame frame = new JFrame();
                        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                        frame.setContentPane(panel);

                        // setBounds runs after pack, so the window ends up 500 by 500 at (100,
                        // 100) whatever the preferred size.
                        frame.pack();
                        frame.setBounds(100, 100, 500, 500);

                        frame.setVisible(true);
    }
}
