/*
 * Checks one step of SimpleMotionSimulator on a single robot with no flags. step places a new ball
 * a given distance ahead along x, runs one step and returns the ball so that its velocity can be
 * read. The kick test places the ball just inside and just outside kicking reach. The wheel test
 * checks straight driving and turning in place.
 */
package org.server.motion;

import static org.junit.Assert.assertEquals;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.welritro.Ball;
import org.welritro.RCRSVirtualSoccerEcoBe;

public class SimpleMotionSimulatorTest
{
    private static Ball step(RCRSVirtualSoccerEcoBe ecobe, double ball_distance)
    {
        Point2D.Double location = ecobe.getLocation();
        Ball ball = new Ball(new Point2D.Double(location.getX() + ball_distance, location.getY()), 15, 10);
        ArrayList<RCRSVirtualSoccerEcoBe> list = new ArrayList<RCRSVirtualSoccerEcoBe>();
        list.add(ecobe);
        // A new simulator is built for each step, so no state carries over between calls.
        SimpleMotionSimulator simulator = new SimpleMotionSimulator();
        simulator.init(new HashMap<String, Point2D.Double>(), list, ball);
        simulator.simulateStep(1);
        return ball;
    }

    @Test
    public void kickReachesTheBallWithinItsRadiusAndTwoEcobeRadii()
    {
        RCRSVirtualSoccerEcoBe ecobe = new RCRSVirtualSoccerEcoBe(0);
        ecobe.setCommand("kick", 90, 1);
        // 90 degrees from the heading, with force 50 on mass 10
        Point2D.Double velocity = step(ecobe, 74.9).getVelocity();
        assertEquals(0, velocity.getX(), 1e-9);
        // Force 50 on mass 10 gives speed 5, all along y, perpendicular to the heading along x.
        assertEquals(5, velocity.getY(), 1e-9);
        // At 75.1 the ball lies beyond reach, so the kick leaves it still; the limit lies between
        // 74.9 and 75.1.
        assertEquals(0, step(ecobe, 75.1).getVelocity().getY(), 1e-9);
    }

    @Test
    public void wheelsDriveAlongTheHeadingAndTurnOnTheirDifference()
    {
        RCRSVirtualSoccerEcoBe ecobe = new RCRSVirtualSoccerEcoBe(0);
        double x = ecobe.getLocation().getX();
        ecobe.setCommand("wheel_velocities", 50, 50);
        // The ball is placed 200 away so that it stays out of contact while the wheels act.
        step(ecobe, 200);
        // Equal wheel velocities of 50 move the robot 5 along its heading.
        assertEquals(x + 5, ecobe.getLocation().getX(), 1e-9);
        ecobe.setCommand("wheel_velocities", 90, -90);
        step(ecobe, 200);
        assertEquals(x + 5, ecobe.getLocation().getX(), 1e-9);
        // Equal and opposite wheel velocities turn the robot in place: x is unchanged and the
        // angle becomes 0.5.
        assertEquals(0.5, ecobe.getAngle(), 1e-9);
    }
}
