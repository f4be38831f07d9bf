/*
 * Drives one robot player in an endless receive-plan-send loop. main builds a RealPlayer from the
 * command line, and the constructor opens a window holding a FieldPanel and picks the team colour
 * for WorldData from the port. Each cycle of start() updates the world data and view from the
 * received tag, then plan() picks an action. kick() or velocities() stores that action in the
 * shared message field, which start() then sends. The field keeps the last command between cycles,
 * so a cycle that fails before setting one resends the previous command.
 */
package org.welterex;

import javax.swing.JFrame;

import org.RealPlayer;
import org.util.Vector;
import org.util.xml.element.TagElement;

public class SampleAgent {

	protected FieldPanel view;
	protected WorldData w;
	/**
	 * Holds the command for the next send; it is null only until kick() or velocities() first
	 * runs.
	 */
	private TagElement message = null;
	private RealPlayer player;

	public SampleAgent(RealPlayer p) throws Exception {
		player = p;
		view = new FieldPanel();
		JFrame frame = new JFrame(player.getNickName());
		frame.setContentPane(view);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
		// Port 3310, which is also the default in main, gives the blue side; any other port gives
		// yellow.
		w = new WorldData(player.getPort() == 3310 ? "blue" : "yellow");
	}

	//各自でPlanを変更
	public void plan(WorldData w, FieldPanel view) throws Exception {//作戦を考える
		Vector me = w.me();
		Vector ball = w.ball();
		Vector goal = w.bottomRightGoal();
		// Kicks only while the ball is closer than 70 in the units of dis(), inside the kick reach
		// of the simulator; otherwise it steers toward the ball.
		if (ball.dis() < 70) {//ボールとの距離が70未満
			view.drawString("kick!", ball);
			kick(goal, 1);//右下ゴール方向に蹴る
		} else {
			view.drawLine(me, ball);
			view.drawString("go to ball", ball);
			int right = 0;
			int left = 0;
			// Inside ±30 degrees the robot drives straight; at 45 degrees (0.785 rad > 0.524) only
			// the left wheel turns at 50.
			if (ball.rad() > deg2rad(30)) {//左に曲がる
				right = 0;
				left = 50;
			} else if (ball.rad() < deg2rad(-30)) {//右に曲がる
				right = 50;
				left = 0;
			} else {//直進
				right = 50;
				left = 50;
			}
			velocities(right, left);//移動
		}
	}

	public void start() throws Exception {
		int counter = 0;
		while (true) {
			TagElement tag = null;
			try {
				alert("receiving: " + counter);
				long start = System.currentTimeMillis();
				tag = player.receiveTag();
				long end = System.currentTimeMillis();
				alert("received: " + (end - start) + "[ms]");
				w.update(tag);
				view.update(w);
				plan(w, view);
			} catch (Exception e) {
				e.printStackTrace();
				if (tag != null) {
					System.err.println(tag.toString());
				}
			}
			try {
				// Message can only be null before any command has been stored, so a failed first
				// cycle sends a stop.
				if (message == null) {
					velocities(0, 0);
				}
				alert("sending");
				player.send(message);
				alert("send: " + message);
			} catch (Exception e) {
				e.printStackTrace();
			}
			counter++;
		}
	}

	public void kick(Vector angle, int force) throws Exception {
		message = player.createKickMessage(angle.deg(), force);
	}

	/**
	 * Direction comes from deg() and force from dis() truncated to int, so a length of 3.7 kicks
	 * with force 3.
	 */
	public void kick(Vector angle_force) throws Exception {
		message = player.createKickMessage(angle_force.deg(), (int) angle_force
				.dis());
	}

	public void velocities(double right, double left) throws Exception {
		message = player.createVelocitiesMessage(right, left);
	}

	public static double rad2deg(double rad) {
		return rad * 180 / Math.PI;
	}

	public static double deg2rad(double deg) {
		return deg * Math.PI / 180;
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 1 && args[0].endsWith("help")) {
			System.out.println("java SampleAgent [IP]");
			System.out.println("java SampleAgent [IP PORT]");
			System.out
					.println("java SampleAgent [IP PORT NICKNAME RCID VTID]");
			System.exit(1);
		}
		String ip = "localhost";
		int port = 3310;
		int timeout = 0;
		String nickname = "sample player";
		int rcid = 0;
		int vtid = 0;

		if (args.length > 0) {
			ip = args[0];
		}
		if (args.length > 1) {
			port = Integer.parseInt(args[1]);
		}
		// With three or four arguments the extra ones are ignored; nickname, rcid and vtid are
		// read only when exactly five are given.
		if (args.length == 5) {
			nickname = args[2];
			rcid = Integer.parseInt(args[3]);
			vtid = Integer.parseInt(args[4]);
		}
		System.out.println("ip: " + ip);
		System.out.println("port: " + port);
		System.out.println("timeout: " + timeout);
		System.out.println("nickname: " + nickname);
		System.out.println("rcid: " + rcid);
		System.out.println("vtid: " + vtid);

		RealPlayer player = new RealPlayer(ip, port, timeout, nickname, rcid,
				vtid);
		SampleAgent agent = new SampleAgent(player);
		agent.start();
	}

	public static void alert(Object message) {
		System.out.println(message);
	}

}
