/*
 * A marker with an id, a heading and a location, linked to at most one EcoBe.
 */
package org.welritro;

import java.awt.geom.Point2D;

public class Mark
{
    private int id_;
    private EcoBe ecobe_;
    private Point2D.Double location_;
    private double angle_;

    public Mark(int id)
    {
        id_ = id;
    }

    public int getID()
    {
        return id_;
    }

    public EcoBe getEcobe()
    {
        return ecobe_;
    }

    public void setEcobe(EcoBe ecobe)
    {
        ecobe_ = ecobe;
        // The mark takes the same location object the robot returns rather than a copy, so with
        // VirtualEcoBe it follows the robot's moves; a null robot clears the location.
        setLocation(ecobe_ == null ? null : ecobe_.getLocation());
    }

    public double getAngle()
    {
        return angle_;
    }
    
    public void setAngle(double angle)
    {
        angle_ = angle;
    }

    public Point2D.Double getLocation()
    {
        return location_;
    }
    
    public void setLocation(Point2D.Double location)
    {
        location_ = location;
    }

    public String toString()
    {
        return "Mark["+id_+"]";
    }
}
