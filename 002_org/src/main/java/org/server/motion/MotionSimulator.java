/*
 * Defines a motion stage that receives the flags, robots and ball through init and then updates
 * them with simulateStep.
 */
package org.server.motion;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import org.welritro.Ball;
import org.welritro.RCRSVirtualSoccerEcoBe;

public interface MotionSimulator {

	public void init(HashMap<String, Point2D.Double> flag_location_map,
			ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list, Ball ball);

	public void simulateStep(double step_time);

}
