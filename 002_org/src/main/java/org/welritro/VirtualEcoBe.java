/*
 * A simulated robot with radius 30, a heading in radians starting at zero and a random start in
 * the 0–500 square; move and rotate add to the current values.
 */
package org.welritro;

import java.awt.geom.Point2D;

public class VirtualEcoBe extends EcoBe
{
    private double width = 20.0;
    private double height = 20.0;

    private double radius_ = 30;
    private double angle_ = 0.0;

    private Point2D.Double location_
     = new Point2D.Double(Math.random()*500.0, Math.random()*500.0);

    public VirtualEcoBe(int id)
    {
        super(id);
    }

    public void move(double dx, double dy)
    {
        location_.setLocation(location_.getX()+dx, location_.getY()+dy);
    }

    public void rotate(double angle)
    {
        angle_ += angle;
    }

    public double getRadius()
    {
        return radius_;
    }

    public double getAngle()
    {
        return angle_;
    }

    public Point2D.Double getLocation()
    {
        return location_;
    }
}
