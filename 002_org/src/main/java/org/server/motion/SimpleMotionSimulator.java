/*
 * Advances the ball and robots by one time step from each robot's pending command. The ball's
 * force is cleared and its velocity damped first. Kick commands then add force to the ball, and
 * wheel commands move and turn robots. Finally the summed force becomes acceleration, and the ball
 * is moved.
 */
package org.server.motion;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import org.welritro.Ball;
import org.welritro.RCRSVirtualSoccerEcoBe;

/**
 * 簡単なモーション・シュミレーター
 */
public class SimpleMotionSimulator implements MotionSimulator {

	private HashMap<String, Point2D.Double> flag_location_map_;
	private ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list_;
	private Ball ball_;

	public void init(HashMap<String, Point2D.Double> flag_location_map,
			ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list, Ball ball) {
		flag_location_map_ = flag_location_map;
		ecobe_list_ = ecobe_list;
		ball_ = ball;

	}

	public void simulateStep(double step_time) {
		// The force is reset every step, so a kick acts for one step only. The velocity loses 10%
		// per step.
		ball_.setForce(0, 0);
		Point2D.Double v = ball_.getVelocity();
		ball_.setVelocity(v.getX() * 0.9, v.getY() * 0.9);

		for (int i = 0; i < ecobe_list_.size(); i++) {
			RCRSVirtualSoccerEcoBe target = ecobe_list_.get(i);
			String command_type = target.getCommandType();
			double[] command_args = target.getCommandArgs();
			if (command_type == null) {
				continue;
			}
			if (command_type.equals("kick")) {
				double distance = ball_.getLocation().distance(target.getLocation());
				// A robot can kick when the centres are within the ball's radius plus twice the
				// robot's radius.
				if(distance <= ball_.getRadius() + target.getRadius() + target.getRadius()){
					double ecobe_angle = target.getAngle(); 		// ecobe角度
					// args[0] is an angle in degrees relative to the robot's heading, and args[1]
					// is scaled by 50. For example, {90, 2} at heading 0 adds a force of 100 along
					// +y.
					double angle = command_args[0] * Math.PI / 180 + ecobe_angle ; // rotate
					double force = 50 * command_args[1]; // power
					ball_.addForce(force * Math.cos(angle), force * Math.sin(angle));
				}
			} else if (command_type.equals("wheel_velocities")) {
				double left = command_args[0];
				double right = command_args[1];
				// Drive is a tenth of the mean wheel value, and turn is half the difference
				// divided by 180. For example, left 10 and right 0 give drive 0.5 and rotate
				// 5/180.
				double drive = 0.1 * (left + right) / 2;
				double rotate = (left - right) / 2 / 180;
				double angle = target.getAngle();
				target.move(drive * Math.cos(angle), drive * Math.sin(angle));
				target.rotate(rotate);
			}
		}

		Point2D.Double f = ball_.getForce();
		Point2D.Double a = new Point2D.Double(f.getX() / ball_.getMass(), f.getY() / ball_.getMass());
		v = ball_.getVelocity();
		ball_.setVelocity(v.getX() + a.getX() * step_time, v.getY() + a.getY() * step_time);
		// The move uses v read before the acceleration was added, so this step's kick changes
		// position only from the next step on.
		ball_.move(v.getX() * step_time, v.getY() * step_time);
	}

}
