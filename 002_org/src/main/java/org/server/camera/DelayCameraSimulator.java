/*
 * Holds back each robot's mark by a configurable number of simulation steps. The constructor
 * builds a spinner panel whose value, kept at 1 or more, becomes the delay, and a change to it
 * resizes the buffer of every DelayedMark created so far. init stores the shared robot list. Each
 * simulateStep fetches or lazily creates one DelayedMark per robot and advances it, so init must
 * run before the first step.
 */
package org.server.camera;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.welritro.Ball;
import org.welritro.RCRSVirtualSoccerEcoBe;

public class DelayCameraSimulator implements CameraSimulator {

	/**
	 * 静的・マーク
	 */
	private HashMap<String, Point2D.Double> flag_location_map_;
	/**
	 * 動的・マーク
	 */
	private ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list_;
	/**
	 * A concurrent map lets the spinner listener iterate the marks while simulation steps may be
	 * adding new ones.
	 */
	private ConcurrentHashMap<RCRSVirtualSoccerEcoBe, DelayedMark> dmark_map_;
	private Ball ball_;

	private int delay_;
	private JPanel content_;

	public DelayCameraSimulator(int delay) {
		delay_ = delay;
		dmark_map_ = new ConcurrentHashMap<RCRSVirtualSoccerEcoBe, DelayedMark>();
		content_ = new JPanel(new BorderLayout());
		final JTextField tf = new JTextField();
		// spinner that only accepts values of 1 or more
		final JSpinner handle = new JSpinner(new AbstractSpinnerModel(){

			int value_;

			public Object getPreviousValue() {
				// Returning null at 1 stops the down arrow, so the spinner never reaches 0, which
				// a DelayedMark buffer could not handle.
				if(value_-1 > 0){
					return value_-1;
				}
				return null;
			}

			public Object getNextValue() {
				return value_+1;
			}

			public void setValue(Object value) {
				value_ = (Integer)value;
				// The text field is the editor, so every accepted value is echoed there before
				// listeners are notified.
				tf.setText(String.valueOf(value));
				fireStateChanged();
			}

			public Object getValue() {
				return value_;
			}});

		// Typed text that is not an integer or is below 1 is rejected by restoring the spinner's
		// current value into the field.
		tf.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				try{
					String text = tf.getText();
					int itext = Integer.parseInt(text);
					if(itext > 0){
						handle.setValue(itext);
					}else{
						throw new Exception("value is less than 1.");
					}
				}catch(Exception  e1){
					tf.setText(String.valueOf(handle.getValue()));
				}

			}});

		handle.setEditor(tf);
		// This fires the change listener, but no marks exist yet, so it only sets delay_.
		handle.setValue(delay);
		handle.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent arg0) {
				// Existing marks are resized here, and marks created later pick up delay_ in
				// getDelayedMark.
				delay_ = (Integer)handle.getValue();
				for(DelayedMark dmark : dmark_map_.values()){
					dmark.changeDelay(delay_);
				}
			}});

		content_.add(handle, BorderLayout.CENTER);

	}

	public void init(HashMap<String, Point2D.Double> flag_location_map,
			ArrayList<RCRSVirtualSoccerEcoBe> ecobe_list, Ball ball) {
		flag_location_map_ = flag_location_map;
		ecobe_list_ = ecobe_list;
		ball_ = ball;
	}

	public void simulateStep(double step_time) {
		for (RCRSVirtualSoccerEcoBe target : ecobe_list_) {
			DelayedMark mark = getDelayedMark(target);
			mark.step();
		}
	}

	public JComponent getPanel() {

		return content_;

	}

	public DelayedMark getDelayedMark(RCRSVirtualSoccerEcoBe ecobe) {
		DelayedMark dmark = dmark_map_.get(ecobe);
		if (dmark != null) {
			return dmark;
		}
		// A mark created on first use starts with the current delay_ and the robot's present pose.
		dmark = new DelayedMark(delay_, ecobe);
		dmark_map_.put(ecobe, dmark);
		return dmark;
	}

}
