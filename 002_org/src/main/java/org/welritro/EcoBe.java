/*
 * Base for a robot with an integer id and at most one attached Mark; subclasses supply the
 * position, radius, heading and movement.
 */
package org.welritro;

import java.awt.geom.Point2D;

public abstract class EcoBe
{
    private Mark mark_;
    private int id_;

    private double width = 20.0;
    private double height = 20.0;

    public EcoBe(int id)
    {
        id_ = id;
    }

    public Mark getMark()
    {
        return mark_;
    }

    /**
     * Refuses a second mark with an exception; otherwise links both ways, and Mark.setEcobe then
     * points the mark's location at this robot's location.
     */
    public void putMark(Mark mark) throws Exception
    {
        System.out.println(toString()+".putMark("+mark+")");
        if (mark_ != null) throw new Exception("Mark already exists. "+this.toString());
        mark_ = mark;
        mark_.setEcobe(this);
    }

    public void removeMark()
    {
        // The mark's back link is cleared first, which also clears its location.
        if (mark_ != null) mark_.setEcobe(null);
        mark_ = null;
    }

    public int getID()
    {
        return id_;
    }

    public abstract void move(double dx, double dy);

    public String getNickName()
    {
        return toString();
    }

    public abstract double getRadius();
    public abstract double getAngle();
    public abstract Point2D.Double getLocation();

    public String toString()
    {
        return "EcoBe[id:"+id_+","+mark_+"]";
    }
}
