/*
 * Keeps a fixed-length queue of a robot's past positions and angles and, on each step, shows the
 * oldest entry on the robot's mark while appending the current pose. The mark therefore lags the
 * robot by delay_ steps. changeDelay rebuilds both queues at a new length, and both methods
 * synchronize on the instance.
 */
package org.server.camera;

import java.awt.geom.Point2D;

import org.welritro.RCRSVirtualSoccerEcoBe;

/**
 * 遅延マーク
 */
public class DelayedMark {

	private int delay_; 
	private RCRSVirtualSoccerEcoBe ecobe_;
	private Point2D.Double buf_[];
	private double angle_buf_[];
	private volatile boolean lock_;

	public DelayedMark(int delay, RCRSVirtualSoccerEcoBe ecobe) {
		delay_ = delay;
		ecobe_ = ecobe;
		// The delay must be at least 1, because step reads index 0. Seeding every slot with the
		// present pose makes the mark stay still for the first delay_ steps.
		buf_ = new Point2D.Double[delay_];
		angle_buf_ = new double[delay_];
		for (int i = 0; i < buf_.length; i++) {
			buf_[i] = new Point2D.Double(ecobe_.getLocation().getX(), ecobe_
					.getLocation().getY());
			angle_buf_[i] = ecobe_.getAngle();
		}

	}
	
	public synchronized void step() {

		// Both methods hold the lock, so changeDelay never replaces the buffers mid-step.
		if (lock_) {
			return;
		}

		ecobe_.getMark().setLocation(buf_[0]);
		ecobe_.getMark().setAngle(angle_buf_[0]);

		// Shifting copies values into the existing Point objects, so slot 0 always holds the
		// oldest pose.
		for (int i = 0; i < buf_.length - 1; i++) {

			buf_[i].setLocation(buf_[i + 1].getX(), buf_[i + 1].getY());
			angle_buf_[i] = angle_buf_[i + 1];
		}

		buf_[buf_.length - 1].setLocation(ecobe_.getLocation().getX(), ecobe_
				.getLocation().getY());
		angle_buf_[angle_buf_.length - 1] = ecobe_.getAngle();

	}

	public synchronized void changeDelay(int delay) {
		delay_ = delay;
		lock_ = true;
		Point2D.Double[] new_buf = new Point2D.Double[delay];
		double[] new_angle_buf = new double[delay];
		// A positive length means the queue grows, and the new front slots are padded with the
		// oldest pose. For example, a queue of 2 grown to 4 holds two copies of buf_[0], followed
		// by the old entries in slots 2 and 3.
		int length = new_buf.length - buf_.length;
		for(int index=0; index<length; index++){
			new_buf[index] = new Point2D.Double(buf_[0].getX(),buf_[0].getY());
			new_angle_buf[index] = angle_buf_[0];
		}
		if(length >= 0){
			for(int i=0; i<buf_.length; i++){
				new_buf[i+length] = new Point2D.Double(buf_[i].getX(),buf_[i].getY());
				new_angle_buf[i+length] = angle_buf_[i];
			}
		}else{
			// When shrinking, the first entries are kept. For example, a queue of 4 reduced to 2
			// copies buf_[0] and buf_[1].
			for (int i = 0; i < buf_.length+length; i++) {
				new_buf[i] = new Point2D.Double(buf_[i].getX(),buf_[i].getY());
				new_angle_buf[i] = angle_buf_[i];
			}
		}

		buf_ = new_buf;
		angle_buf_ = new_angle_buf;
		lock_ = false;
	}

}
