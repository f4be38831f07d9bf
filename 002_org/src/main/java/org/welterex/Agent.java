/*
 * Base loop for one robot player. Each step receives a tag from the player connection, updates the
 * world model and its window, and lets the subclass plan. It then sends whatever command message
 * the most recent kick or velocities call built.
 */
package org.welterex;

import javax.swing.JFrame;

import org.RealPlayer;
import org.util.Vector;
import org.util.xml.element.TagElement;

public abstract class Agent
{

	private boolean			debug		= false;

	protected FieldPanel	view;

	protected WorldData		w;

	private TagElement		message		= null;

	private RealPlayer		player;

	private String			last_command;

	private double[]		last_args;

    private boolean         kick_trigger_;

	/**
	 * Closing this window ends the whole program, because of EXIT_ON_CLOSE.
	 */
	public Agent(RealPlayer player) throws Exception
	{
		this.player = player;

		view = new FieldPanel();
		JFrame frame = new JFrame(this.player.getNickName());
		frame.setContentPane(view);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);

		// Port 3310 makes the team colour blue; any other port gives yellow.
		String color = this.player.getPort() == 3310 ? "blue" : "yellow";
		w = new WorldData(color);
	}

	public abstract void plan(WorldData world, FieldPanel view) throws Exception;

	/**
	 * An error in receiving or planning is printed along with the received tag, and the send still
	 * happens, so one bad step does not stop the loop.
	 */
	public void start() throws Exception
	{
		int step = 0;
		while(true)
		{
			TagElement element = null;
			try
			{
				if(debug) alert("receiving: " + step);
				long t1 = System.currentTimeMillis();
				element = player.receiveTag();
				long t2 = System.currentTimeMillis();
				if(debug) alert("received: " + (t2 - t1) + "[ms]");
				w.update(element);
				view.update(w);
				plan(w, view);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				if(element != null) System.err.println(element.toString());
			}
			try
			{
				// message is never cleared after sending, so a step whose plan issues no command
				// resends the previous one. The stop command (0, 0) is only built while no command
				// has been issued yet.
				if(message == null) velocities(0, 0);
				if(debug) alert("sending");
				player.send(message);
				if(debug) alert("send: " );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			step++;
		}
	}

	public void kick(Vector target, double power) throws Exception
	{
		last_command = "kick";
		last_args = new double[]{target.deg(), power};
		message = player.createKickMessage(target.deg(), power);
	}

	/**
	 * The target's distance is used as the kick power.
	 */
	public void kick(Vector target) throws Exception
	{
		last_command = "kick";
		last_args = new double[]{target.deg(), target.dis()};
		message = player.createKickMessage(target.deg(), target.dis());
	}

	/**
	 * Takes right first but stores and sends left first: velocities(50, 0) sends left 0 and right
	 * 50.
	 */
	public void velocities(double right, double left) throws Exception
	{
		last_command = "velocities";
		last_args = new double[]{left, right};
		message = player.createVelocitiesMessage(left, right);
	}

	public double[] getLastArgs()
	{
		return last_args;
	}

	public String getLastCommand()
	{
		return last_command;
	}

	public static double rad2deg(double rad)
	{
		return rad * 180.0 / Math.PI;
	}

	public static double deg2rad(double deg)
	{
		return deg * Math.PI / 180.0;
	}

	public static void alert(Object text)
	{
		System.out.println(text);
	}
}
