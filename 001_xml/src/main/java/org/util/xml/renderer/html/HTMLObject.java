package org.util.xml.renderer.html;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.util.xml.element.Element;
import org.util.xml.element.TagElement;
import org.util.xml.element.TextElement;
import org.util.xml.parse.policy.HTMLParserPolicy;

/**
 * Plain stand-in for an HTML renderer, not a renderer. As the parser policy it collects the page's
 * text and images in document order; paint draws a line a text element and a blank box for each
 * img; the wheel scrolls. Mouse buttons and moves have nothing to do.
 */
public class HTMLObject extends HTMLParserPolicy implements MouseListener, MouseMotionListener, MouseWheelListener
{
    private static final int MARGIN = 5;
    private static final int IMAGE_SIZE = 32;
    private static final int SCROLL_STEP = 16;

    /**
     * Kept by the caller, which derives enter and exit from hit tests.
     */
    public boolean is_mouse_over_;

    private ArrayList<Element> item_list_ = new ArrayList<Element>();
    private ArrayList<ChangeListener> listener_list_ = new ArrayList<ChangeListener>();
    private int scroll_ = 0;
    /**
     * The painted content, as of the last paint.
     */
    private Rectangle bounds_ = new Rectangle();

    @Override
    public Element allowElement(Element element)
    {
        if (element.isTextElement() || ((TagElement) element).getKey().equalsIgnoreCase("img"))
        {
            item_list_.add(element);
        }
        else if (isRawTextTag(((TagElement) element).getKey()))
        {
            // script and style text is not page text
            item_list_.removeAll(Arrays.asList(((TagElement) element).getChildren()));
        }
        return element;
    }

    public void addChangeListener(ChangeListener listener)
    {
        listener_list_.add(listener);
    }

    public void paint(Graphics g)
    {
        Rectangle clip = g.getClipBounds();
        g.setColor(Color.white);
        if (clip != null)
        {
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
        }
        g.setColor(Color.black);
        FontMetrics metrics = g.getFontMetrics();
        int y = scroll_;
        int width = 0;
        for(Element item : item_list_)
        {
            if (item.isTextElement())
            {
                String value = ((TextElement) item).getValue();
                g.drawString(value, MARGIN, y + metrics.getAscent());
                width = Math.max(width, metrics.stringWidth(value));
                y += metrics.getHeight();
            }
            else
            {
                g.drawRect(MARGIN, y, IMAGE_SIZE, IMAGE_SIZE);
                width = Math.max(width, IMAGE_SIZE);
                y += IMAGE_SIZE + 1;
            }
        }
        bounds_ = new Rectangle(MARGIN, scroll_, width, y - scroll_);
    }

    public boolean hit(int x, int y)
    {
        return bounds_.contains(x, y);
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        scroll_ = Math.min(0, scroll_ - e.getWheelRotation() * SCROLL_STEP);
        ChangeEvent event = new ChangeEvent(this);
        for(ChangeListener listener : listener_list_)
        {
            listener.stateChanged(event);
        }
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }
}
