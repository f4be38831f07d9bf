/*
 * Draws a soccer field view for an agent: world data passed to update is rendered into an
 * off-screen image, and paint only copies that image to the screen. draw rebuilds the whole frame,
 * mapping each world point (x, y) to screen (y, -x) around the panel center with the current zoom.
 * It then keeps the frame's two graphics contexts so the agent's public drawLine, drawDot and
 * drawString calls can add overlays until the next draw disposes them. The image, the zoom and
 * those contexts are fields shared by draw, the resize and wheel listeners and the loader threads
 * started when no image exists yet.
 */
package org.welterex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.util.Vector;

public class FieldPanel extends JComponent
{
    /**
     * Off-screen frame; it is replaced only when the panel grows beyond it, so it may be larger
     * than the panel.
     */
    private BufferedImage image_;
    private WorldData world_data_;
    /**
     * A negative zoom means no fit has been made yet. The first draw with data replaces it.
     */
    private double center_x_, center_y_, zoom_x_=-1, zoom_y_=-1;
    private double pole_rad_view_width_;
    private double orientation_view_width_;
    private double agent_view_r_ = 4;
    private double dot_view_r_ = 2;
    private double ball_r_ = 10;
    private Stroke line_stroke_;
    private Stroke orientation_stroke_;
    /**
     * Set only at the end of a draw that had world data and cleared early in every draw with an
     * image, so agent overlays are refused while a frame is being built.
     */
    private Graphics2D user_graphics_access_;
    /**
     * Created before the translate and scale, so it works in panel pixels; it is disposed together
     * with the field above.
     */
    private Graphics2D user_graphics_access_no_translated_; // for drawString

    public FieldPanel()
    {
        super();
        setPreferredSize(new Dimension(400,300));

        // add ComponentListener
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                createImage();
            }
        });

        addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved(MouseWheelEvent mwe)
            {
                // A negative rotation shrinks the zoom by 10 percent and a positive one grows it
                // by 10 percent; before the first fit the zoom stays negative, so the first draw
                // with data still replaces it.
                if(mwe.getWheelRotation() < 0)
                {
                    zoom_x_ *= 0.9;
                    zoom_y_ *= 0.9;
                }
                else
                {
                    zoom_x_ *= 1.1;
                    zoom_y_ *= 1.1;
                }

                draw();
            }
        });
    }

    public void createImage()
    {
        int panelWidth = getWidth();
        int panelHeight = getHeight();
        // Only grows: a smaller panel keeps the larger image, and draw fills just the panel-sized
        // area of it.
        if(image_ == null || image_.getWidth() < panelWidth || image_.getHeight() < panelHeight){
            image_ = new BufferedImage(panelWidth, panelHeight, BufferedImage.TYPE_INT_ARGB);
        }

        try{
            draw();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void update(WorldData world_data)
    {
        world_data_ = world_data;
        try
        {
            draw();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void draw()
    {
        int panel_w = getWidth();
        int panel_h = getHeight();

        center_x_ = panel_w/2;
        center_y_= panel_h/2;


        pole_rad_view_width_ = 3;
        orientation_view_width_ = 5;

        line_stroke_ = new BasicStroke(3);
        orientation_stroke_ = new BasicStroke(2);


        // Without an image the frame is deferred: a new thread creates the image, and createImage
        // calls draw again.
        if(image_ == null){
            final FieldPanel self = this;

            new Thread(new Runnable()
            {
                public void run()
                {
                    self.createImage();
                }
            }).start();

            return;
        }

        // The last frame's contexts are released.
        if(user_graphics_access_ != null)
        {
            user_graphics_access_.dispose();
            user_graphics_access_no_translated_.dispose();
        }
        user_graphics_access_ = null;


        Graphics2D g = (Graphics2D)image_.getGraphics();
        Graphics2D g_no_translated = (Graphics2D)g.create();
        g.setColor(Color.green);
        g.fillRect(0,0,panel_w,panel_h);

        if(world_data_ == null)
        {
            Font f = g.getFont();
            g.setFont(f.deriveFont(30f));
            g.setColor(Color.red);
            g.drawString("No data", 10,40);
            g.dispose();
            g_no_translated.dispose();
            return;
        }

        // The field width is the distance from the top-right to the bottom-right corner; agent
        // discs scale with it, e.g. a width of 150 gives a radius of 4.5.
        double field_view_w = world_data_.topRightCorner().sub(world_data_.bottomRightCorner()).dis();
        agent_view_r_ = field_view_w*0.03;


        // The fit makes the field width span the panel height: a 300-pixel-high panel and a width
        // of 150 give a zoom of 2 on both axes.
        if(zoom_x_ < 0)
        {
            zoom_x_ = zoom_y_ = getHeight()/field_view_w;
        }

        g.translate(center_x_, center_y_);
        g.scale(zoom_x_, zoom_y_);

        /* point (x, y) ==> point (y, -x) */

        // draw field
        g.setColor(Color.white);
        g.setStroke(line_stroke_);

        drawLine(g, world_data_.bottomRightCorner(), world_data_.bottomLeftCorner());
        drawLine(g, world_data_.bottomRightCorner(), world_data_.topRightCorner());
        drawLine(g, world_data_.topLeftCorner(), world_data_.topRightCorner());
        drawLine(g, world_data_.topLeftCorner(), world_data_.bottomLeftCorner());
        drawLine(g, world_data_.topCenter(), world_data_.bottomCenter());
        drawLine(g, world_data_.bottomRightPole(), world_data_.topRightSmallArea());
        drawLine(g, world_data_.topRightSmallArea(), world_data_.bottomRightSmallArea());
        drawLine(g, world_data_.bottomRightSmallArea(), world_data_.topRightPole());
        drawLine(g, world_data_.bottomLeftPole(), world_data_.topLeftSmallArea());
        drawLine(g, world_data_.topLeftSmallArea(), world_data_.bottomLeftSmallArea());
        drawLine(g, world_data_.bottomLeftSmallArea(), world_data_.topLeftPole());


        drawDot(g, world_data_.bottomLeftGoal(), dot_view_r_);
        drawDot(g, world_data_.bottomRightGoal(), dot_view_r_);
        drawDot(g, world_data_.topLeftGoal(), dot_view_r_);
        drawDot(g, world_data_.topRightGoal(), dot_view_r_);

        g_no_translated.setColor(Color.black);
        // Drawn with the untranslated context, so the time sits 10 pixels from the top-left corner
        // whatever the zoom.
        g_no_translated.drawString(String.valueOf(world_data_.time()), 10,10);

        // draw agents
        g.setStroke(orientation_stroke_);
        g.setColor(Color.blue);

        AgentState as[] = world_data_.teamMates();

        for(AgentState a : as)
        {
            drawAgent(g, a);
        }

        g.setColor(Color.red);

        as = world_data_.opponents();

        for(AgentState a : as)
        {
            drawAgent(g, a);
        }

        Vector ball = world_data_.ball();

        g.setColor(Color.black);
        // A black disc of radius 10 under a white one of radius 9 leaves a thin outline around the
        // ball.
        drawDot(g, ball, ball_r_);
        g.setColor(Color.white);
        drawDot(g, ball, ball_r_ - 1);

        g.setColor(Color.gray);
        // A gray disc at the world origin, sized like the agent discs.
        Arc2D arc = new Arc2D.Double(-agent_view_r_,-agent_view_r_,agent_view_r_ * 2,agent_view_r_ * 2,0,360,Arc2D.CHORD);
        g.fill(arc);
        g.setColor(Color.black);

        // Stored only after the frame is complete; from here until the next draw, the agent's
        // overlays go onto this image.
        user_graphics_access_ = g;
        user_graphics_access_no_translated_ = g_no_translated;

        repaint();
    }

    public Graphics2D getUserGraphicsAccess() throws Exception
    {
        // Null while a frame is being built and after a draw that found no world data.
        if(user_graphics_access_ == null)
        {
            throw new Exception("cannot write while drawing by system.");
        }

        return user_graphics_access_;
    }

    private void drawLine(Graphics2D g, Vector a, Vector b)
    {
        // Applies the (x, y) to (y, -x) mapping, so world x points up on screen and world y points
        // right.
        Line2D line = new Line2D.Double(a.calcY(),-a.calcX(), b.calcY(),-b.calcX());
        g.draw(line);
    }

    private void drawDot(Graphics2D g, Vector a, double r)
    {
        // The bounding box is 2r+1 wide and shifted up one unit, so the disc has a radius of about
        // r around the mapped point.
        Arc2D arc = new Arc2D.Double(a.calcY()-r,-a.calcX()-r-1,r+r+1,r+r+1,0,360,Arc2D.CHORD);
        g.fill(arc);
    }

    private void drawString(Graphics2D g, String s, Vector a)
    {
        // Repeats the draw transform by hand for the pixel-space context, then offsets 3 pixels
        // right and up: world (10, 20) with zoom 2 and center (200, 150) lands at (243, 127).
        int x = (int)(a.calcY() * zoom_x_ + center_x_ + 3);
        int y = (int)((-a.calcX()) * zoom_y_ + center_y_ - 3);

        g.drawString(s, x, y);
    }

    private void drawAgent(Graphics2D g, AgentState agent)
    {
        if(agent == null){
            return;
        }

        Vector location = agent.getLocation();
        Vector orientation = agent.getOrientation();
        Vector head_location;


        if(location == null){
            return;
        }

        double r = agent_view_r_;
        // The caller's colour is saved and restored around the black outline and the heading line,
        // so every agent of a team keeps the team colour.
        Color c = g.getColor();

        // agent
        g.setColor(Color.black);
        drawDot(g, location, r + 1);
        g.setColor(c);
        drawDot(g, location, r);

        // head orientation
        g.setColor(Color.black);
        // The heading line runs from the location to the location plus orientation.normalize(10).
        head_location = location.add(orientation.normalize(10));
        drawLine(g, location, head_location);
        g.setColor(c);
    }

    // draw functions for the agent (these is not system-called functions)
    public void drawLine(Vector a, Vector b)
    {
        try
        {
            drawLine(getUserGraphicsAccess(),  a, b);

            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void drawDot(Vector a)
    {
        try
        {
            drawDot(getUserGraphicsAccess(),  a, 3);

            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void drawString(String s, Vector a)
    {
        try
        {
            // Called only so that it throws when no frame is available; the text itself goes to
            // the untranslated context.
            getUserGraphicsAccess();
            drawString(user_graphics_access_no_translated_, s, a);

            repaint();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void paint(Graphics g)
    {
        int panelWidth = getWidth();
        int panelHeight = getHeight();

        // Before the first image exists, a loading note is painted and a thread is started to
        // create the image.
        if(image_ == null){
            final FieldPanel self = this;

            g.drawString("now loading...", 10,10);

            new Thread(new Runnable()
            {
                public void run()
                {
                    self.createImage();
                }
            }).start();

            return;
        }

        g.drawImage(image_, 0, 0, this);
    }

    public static void alert(Object o)
    {
        System.out.println(o);
    }
}
