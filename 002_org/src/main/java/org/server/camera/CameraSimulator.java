/*
 * Defines a camera stage that receives the flag locations, robot list and ball through init, is
 * then advanced with simulateStep, and supplies a Swing component through getPanel.
 */
package org.server.camera;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;

import org.welritro.Ball;
import org.welritro.RCRSVirtualSoccerEcoBe;

public interface CameraSimulator {

	public void init(HashMap<String, Point2D.Double> flag_location_map,
			ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list, Ball ball);

	public void simulateStep(double step_time);

	public JComponent getPanel();

}
