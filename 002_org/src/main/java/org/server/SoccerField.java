/*
 * Draws the field, robots and ball scaled to fit the panel, and lets the mouse drag robots or the
 * ball and rotate robots with the wheel. Each paint recomputes zoom_ and offset_x_/offset_y_ from
 * the server's area. The mouse handlers use those same values to turn pixels back into field
 * coordinates, so hit testing matches the last drawn frame. A press chooses target_, each drag
 * moves it by the pixel delta divided by zoom_, and a release clears it.
 */
package org.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.welritro.EcoBe;
import org.welritro.RCRSVirtualSoccerEcoBe;

public class SoccerField extends JPanel
{
    private DummyServer server_;

    /**
     * Field-to-screen scale and shift; every paint overwrites them, and until the first paint
     * these defaults apply.
     */
    private double zoom_ = 1.0;
    private double offset_x_ = 5.0;
    private double offset_y_ = 5.0;

    /**
     * The object being dragged: an EcoBe, the ball's Point2D itself, or null when nothing is held.
     */
    private Object target_ = null;

    /**
     * A zero-width stroke draws the thinnest line the device allows and is used for robot
     * outlines; width 3 is used for field lines and headings.
     */
    private BasicStroke stroke_0 = new BasicStroke(0.0f);
    private BasicStroke stroke_3 = new BasicStroke(3.0f);

    public SoccerField(DummyServer server)
    {
        server_ = server;
        createGUI();
    }

    public void update()
    {
        repaint();
    }

    public void showGUI()
    {
        JFrame frame = new JFrame("Dummy Server");
        frame.setContentPane(this);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(500, 400);
        frame.setVisible(true);
    }

    public void createGUI()
    {
        addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Inverse of tx/ty: the pixel minus the offset, divided by the zoom, gives field
                // coordinates.
                double x = (e.getX() - offset_x_) / zoom_;
                double y = (e.getY() - offset_y_) / zoom_;

                ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list = server_.getEcoBeList();
                // Every robot whose center is closer than its radius to the click becomes target_
                // in turn, so among overlapping robots the last in list order wins.
                for (int i = 0; i < ecobe_list.size(); i++)
                {
                    EcoBe ecobe = ecobe_list.get(i);
                    Point2D loc = ecobe.getLocation();
                    if (Math.sqrt((loc.getX()-x)*(loc.getX()-x) + (loc.getY()-y) * (loc.getY()-y)) < ecobe.getRadius())
                    {
                        target_ = ecobe;
                    }
                }
                // The ball is tested only when no robot was hit, so robots take priority over the
                // ball.
                if (target_ == null)
                {
                    Point2D ball = server_.getBallLocation();
                    if (Math.sqrt((ball.getX()-x)*(ball.getX()-x) + (ball.getY()-y) * (ball.getY()-y)) < server_.getBallRadius())
                    {
                        // Holds the very Point2D that getBallLocation returned, so dragging calls
                        // setLocation on that object.
                        target_ = ball;
                    }
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                target_ = null;
            }
                
        });

        addMouseMotionListener(new MouseMotionListener()
        {
            // The previous pointer pixel; each drag step moves the target by the difference from
            // it.
            int last_x;
            int last_y;
            
            public void mouseMoved(MouseEvent e)
            {
                last_x = e.getX();
                last_y = e.getY();
                server_.getEcoBeList();
            }

            public void mouseDragged(MouseEvent e)
            {
                int x = e.getX();
                int y = e.getY();
                if (target_ != null)
                {
                    // Pixel deltas are divided by zoom_ to become field units; for example, a
                    // 10-pixel drag at zoom 0.5 moves 20 units.
                    if (target_ instanceof EcoBe)
                    {
                        ((EcoBe)target_).move((x - last_x) / zoom_, (y - last_y) / zoom_);
                    }
                    else if (target_ instanceof Point2D)
                    {
                        Point2D p = (Point2D)target_;
                        p.setLocation(p.getX() + (x - last_x) / zoom_, p.getY() + (y - last_y) / zoom_);
                    }
                    else
                    {
                        System.out.println("unknown target type.");
                    }
                    repaint();
                }
                // Updated even when nothing is held, so the next drag step measures from the
                // current pointer position.
                last_x = x;
                last_y = y;
            }
        });

        addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                double x = (e.getX() - offset_x_) / zoom_;
                double y = (e.getY() - offset_y_) / zoom_;

                ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list = server_.getEcoBeList();
                for (int i = 0; i < ecobe_list.size(); i++)
                {
                    RCRSVirtualSoccerEcoBe ecobe = ecobe_list.get(i);
                    Point2D loc = ecobe.getLocation();
                    if (Math.sqrt((loc.getX()-x)*(loc.getX()-x) + (loc.getY()-y) * (loc.getY()-y)) < ecobe.getRadius())
                    {
                        // A wheel rotation of exactly 1 turns the robot by +0.1 radians; any other
                        // value, including -1 or 2, turns it by -0.1.
                        double d = e.getWheelRotation() == 1 ? 0.1 : -0.1;
                        ecobe.rotate(d);
                    }
                }
            }
        });
    }

    public void paint(Graphics g)
    {
        // Fits the area inside a 5-pixel margin with one common scale. For example, a 600x400 area
        // at origin 0,0 in a 500x400 panel gives wzoom=490/600≈0.817 and hzoom=390/400=0.975. The
        // zoom is therefore 0.817, offset_x_=5 and offset_y_=(400-326.7)/2≈36.7.
        double margin = 5.0;
        Rectangle2D area = server_.getArea();
        double rw = area.getWidth();
        double rh = area.getHeight();
        double rx = area.getX();
        double ry = area.getY();
        double w = getWidth();
        double h = getHeight();
        double wzoom = (w - 2.0 * margin) / rw;
        double hzoom = (h - 2.0 * margin) / rh;
        zoom_ = Math.min(wzoom, hzoom);
        // Leftover space is split evenly on both sides, and the area origin times the zoom is
        // subtracted so area.getX() lands at the left edge of the drawn field.
        offset_x_ = (w - rw * zoom_) / 2.0 - rx * zoom_;
        offset_y_ = (h - rh * zoom_) / 2.0 - ry * zoom_;
        Graphics2D g2 = (Graphics2D)g;
        g2.setColor(Color.green);
        g2.fill(new Rectangle2D.Double(0, 0, w, h));
        g2.setColor(Color.white);
        g2.setStroke(stroke_3);
        // Each outline has its own try block, so a missing flag, whose null point fails inside
        // drawPath, skips only that outline.
        try
        {
            HashMap<String, Point2D.Double> flags = server_.getFlags();
            Point2D.Double a = flags.get("top_left_corner");
            Point2D.Double b = flags.get("top_right_corner");
            Point2D.Double c = flags.get("bottom_right_corner");
            Point2D.Double d = flags.get("bottom_left_corner");
            drawPath(g2, w, h,a,b,c,d);
        }catch (Exception e){ e.printStackTrace();}
        try
        {
            HashMap<String, Point2D.Double> flags = server_.getFlags();
            Point2D.Double a = flags.get("top_left_pole");
            Point2D.Double b = flags.get("top_left_small_area");
            Point2D.Double c = flags.get("bottom_left_small_area");
            Point2D.Double d = flags.get("bottom_left_pole");
            drawPath(g2, w, h,a,b,c,d);
        }catch (Exception e){ e.printStackTrace();}
        try
        {
            HashMap<String, Point2D.Double> flags = server_.getFlags();
            Point2D.Double a = flags.get("top_right_pole");
            Point2D.Double b = flags.get("top_right_small_area");
            Point2D.Double c = flags.get("bottom_right_small_area");
            Point2D.Double d = flags.get("bottom_right_pole");
            drawPath(g2, w, h,a,b,c,d);
        }catch (Exception e){ e.printStackTrace();}
        try
        {
            HashMap<String, Point2D.Double> flags = server_.getFlags();
            Point2D.Double a = flags.get("top_center");
            Point2D.Double b = flags.get("middle_center");
            Point2D.Double c = flags.get("bottom_center");
            // drawPath also joins the last point back to the first, which here retraces the center
            // line from bottom to top.
            drawPath(g2, w, h,a,b,c);
        }catch (Exception e){ e.printStackTrace();}

        // Robots are drawn after the field lines so they cover them, and the ball is drawn last
        // over everything.
        ArrayList<RCRSVirtualSoccerEcoBe> blue_list = server_.getBlueTeamMemberList();
        ArrayList<RCRSVirtualSoccerEcoBe> yellow_list = server_.getYellowTeamMemberList();

        // draw agents
        for (int i = 0; i < blue_list.size(); i++)
        {
            RCRSVirtualSoccerEcoBe ecobe = blue_list.get(i);
            drawAgent(g2, ecobe, Color.blue);
        }
        for (int i = 0; i < yellow_list.size(); i++)
        {
            RCRSVirtualSoccerEcoBe ecobe = yellow_list.get(i);
            drawAgent(g2, ecobe, Color.yellow);
        }
        // draw the ball
        try
        {
            Point2D.Double ball = server_.getBallLocation();
            double x = tx(ball.getX());
            double y = ty(ball.getY());
            // The ball radius is scaled to pixels, and a 360-degree Arc2D forms a full circle.
            double r = server_.getBallRadius() * zoom_;
            g2.setColor(Color.black);
            g2.fill(new Arc2D.Double(x-r, y-r, r+r, r+r, 0, 360, Arc2D.OPEN));
        } catch (Exception e){ e.printStackTrace(); }
    }

    /**
     * Field-to-screen mapping using the zoom and offsets from the latest paint; the mouse handlers
     * apply its inverse.
     */
    public double tx(double x)
    {
        return zoom_ * x + offset_x_;
    }

    public double ty(double y)
    {
        return zoom_ * y + offset_y_;
    }

    /**
     * A robot is filled with its team color only while isConnected is true; otherwise only the
     * black outline shows. The heading line is 1.2 radii long. Because screen y grows downward, a
     * positive angle points clockwise on screen.
     */
    public void drawAgent(Graphics2D g2, RCRSVirtualSoccerEcoBe ecobe, Color agent_color)
    {
        double x = tx(ecobe.getLocation().getX());
        double y = ty(ecobe.getLocation().getY());
        double r = ecobe.getRadius() * zoom_;
        double dx = r * 1.2 * Math.cos(ecobe.getAngle());
        double dy = r * 1.2 * Math.sin(ecobe.getAngle());

        Arc2D circle_shape = new Arc2D.Double(x-r, y-r, r+r, r+r, 0, 360, Arc2D.OPEN);
        if (ecobe.isConnected())
        {
            g2.setColor(agent_color);
            g2.fill(circle_shape);
        }
        g2.setColor(Color.black);
        g2.setStroke(stroke_0);
        g2.draw(circle_shape);
        g2.setStroke(stroke_3);
        g2.draw(new Line2D.Double(x, y, x + dx, y + dy));
    }

    /**
     * Draws a closed polygon by starting from the last point, so n points give n segments, and the
     * first segment joins the last point to the first. It needs at least one point.
     */
    public void drawPath(Graphics2D g2, double w, double h, Point2D.Double... points)
    {
        double x1 = zoom_ * points[points.length-1].getX() + offset_x_;
        double y1 = zoom_ * points[points.length-1].getY() + offset_y_;

        for (int i = 0; i < points.length; i++)
        {
            double x2 = zoom_ * points[i].getX() + offset_x_;
            double y2 = zoom_ * points[i].getY() + offset_y_;
            
            g2.draw(new Line2D.Double(x1, y1, x2, y2));
            x1 = x2;
            y1 = y2;
        }
    }

    public static void alert(Object message)
    {
        System.out.println(message);
    }
}
