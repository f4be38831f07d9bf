/*
 * Defender plan built on the Agent loop. Each step it derives field reference points from the
 * world model and picks a kick target among the bottom, centre and top marks: the one farthest in
 * y from a blend of nearby opponents. It then either chases the ball or holds a fixed defensive
 * point. goTo turns a target vector into a wheel-speed command from its bearing and distance. A
 * kick issued after it replaces that command, because only the last message built is sent. main
 * connects a player from command-line arguments and runs the loop.
 */
package org.welterex;

import org.RealPlayer;
import org.util.Vector;

public class Agent3_gyak extends Agent
{

    /**
     * Set again on every plan call from the ball's distance, before any branch reads it.
     */
    private boolean kick_trigger_;

 	public Agent3_gyak(RealPlayer player) throws Exception
	{
		super(player);
	}

    public int delayStep_ = 0;
    
	@Override
	public void plan(WorldData world, FieldPanel view) throws Exception
	{
        
        Vector me = world.me();
        Vector ball = world.ball();
        Vector oppGoalCenter = world.opponentGoalPoleLeft().add( world.opponentGoalPoleRight() ).multi(0.5);
        Vector myGoalCenter = world.myGoalPoleLeft().add( world.myGoalPoleRight() ).multi(0.5);

        Vector topGoalPole = null;
        Vector bottomGoalPole = null;
            
        Vector center = world.topCenter().add( world.bottomCenter() ).multi(0.5);
        Vector oppGoalFromBLBigArea = world.bottomLeftSmallArea().sub(oppGoalCenter);
        Vector oppGoalFromBRBigArea = world.bottomRightSmallArea().sub(oppGoalCenter);
        Vector topMyGoal = world.myGoalPoleLeft();
        Vector bottomMyGoal = world.myGoalPoleRight();
        
        Vector backBall = ball.sub(oppGoalCenter);
        Vector frontBall = ball.sub(myGoalCenter);
        Vector backBallProject = backBall.multi(backBall.multi(oppGoalCenter)/Math.sqrt(backBall.dis()));
        Vector backBallProjectFromCenter =  oppGoalCenter.sub(center);

        Vector centerFromBall = ball.sub(center);

 
        /* Defendor */
        Vector[] oppPlayerList = new Vector[5];
        
        Vector defTopPosition = center;

        Vector oppAvg = me; //average location of opponents closer than the center

        // halfway between the opponent goal and the center
        Vector midPosition = oppGoalCenter.add( center.sub(oppGoalCenter).multi(0.5) );

        // Blend of 60 percent of the opponent-goal centre and 40 percent of the top centre mark.
        // The agent heads here whenever it is not chasing the ball.
        Vector defPosition = oppGoalCenter.multi(0.6).add( world.topCenter().multi(0.4) ); // sb2  should have stay   
        
        // A ball vector no longer than this counts as within kicking range.
        double kickRadius = 40.0;
                                                
        double ballLength = ball.dis();
        double ballDirection = ball.deg();
        double differentFromBall =  1000.0;
        double maxDifferent = 0.0 ;
        int      oppMinID = 0;                                                                  
        for(int id = 1; id <= 5; ++id)
        {
            Vector oppPlayer = world.opponent(id).getLocation();
            oppPlayerList[id-1] = oppPlayer;
        }
        
        // Starting from the agent's own vector, each opponent shorter than the centre vector
        // halves the gap to it, so later opponents weigh more. Example: from (0, 0), opponents at
        // (10, 0) and then (20, 0) give (5, 0) and then (12.5, 0). If no opponent qualifies, the
        // agent's vector is kept.
        for(int i = 0; i <5 ; ++i) 
        {   if ( oppPlayerList[i].dis() < center.dis())
            {
                Vector pos = oppPlayerList[i];
                oppAvg  = oppAvg.add(pos).multi(0.5);
            }
        }
        
        /* to detect which region is better to kick */
        
        double oppAvgY = oppAvg.calcY();
        double topY = world.topCenter().calcY();
        double centerY = center.calcY();
        double bottomY = world.bottomCenter().calcY();
            
        double[] diffY = new double[3];
        diffY[0] = Math.abs( (oppAvgY - bottomY)); 
        diffY[1] = Math.abs( (oppAvgY - centerY));
        diffY[2] = Math.abs( (oppAvgY - topY)); 
        
        // Keeps the mark whose y differs most from the blend. The strict comparison keeps the
        // earlier index on a tie, and if all three differences are zero the target stays the
        // centre. Example: blend y 10 with bottom -50, centre 0 and top 50 gives differences 60,
        // 10 and 40, so the bottom mark wins.
        for(int i = 0; i < diffY.length; ++i)
        {
            if (diffY[i] > maxDifferent)
            {
                
                maxDifferent = diffY[i];
                if (i == 0)
                {
                    defTopPosition = world.bottomCenter(); 
                }
                else
                    if (i == 1)
                    {
                        defTopPosition = center;
                    }
                    else
                    {
                        defTopPosition = world.topCenter(); 
                    } 
                    
                // defTopPosition is the kick target, the region farthest from the opponents
                
            }
             
        }
        
        //to detect if within the kicking range
        if (ballLength  > kickRadius)
        {
            //should back
            kick_trigger_ = false;
        }
        else
        {
            kick_trigger_ = true; 
        }
            
        // Teammate 4 decides who clears the ball: if it is nearer the ball than this agent, this
        // agent steps aside to midPosition.
        AgentState teammate = world.teamMate(4);
        Vector mateToBall = teammate.getLocation().sub(ball);
                                                
        // The ball is chased only when three tests pass. It must be nearer the opponent-goal
        // centre than the own-goal centre. It must be within 70 percent of the centre-to-goal
        // distance from that goal centre. The ball vector must also be shorter than 40 percent of
        // that distance. Every other case goes to defPosition.
        if (backBall.dis()  <  frontBall.dis()           )
        {
            if (backBall.dis() < backBallProjectFromCenter.multi(0.7).dis())
            {
                if (ball.dis() < backBallProjectFromCenter.multi(0.4).dis())   // clearance 
                {
                    //should check if there is a man for this job
                    if (mateToBall.dis() < ball.dis() )
                    {
                        //go to someplace not blocking
                        goTo(midPosition);
                    }
                    else
                    {
                        //go to chase ball
                        view.drawString("move to ball to clear", me);
                        
                        view.drawLine(me, ball);
                        
                        goTo(ball);
                        
                        // This kick overwrites the velocity message goTo just built, so when the
                        // ball is in range the agent kicks instead of moving this step.
                        if (kick_trigger_ == true)
                        {
                            System.out.println("ball state: "+ ball.dis());
                            
                            view.drawString("kick!", ball);
                            
                            view.drawLine(me, ball);
                            kick(defTopPosition, 5);
                        }
                    }
                }
                else
                {
                    // if do nothing
                    // should help to defense
                    
                    view.drawString("move to my position.", me);
                    
                    view.drawLine(me, defPosition);
                    goTo(defPosition);
                    if (kick_trigger_ == true)
                    {
                        System.out.println("ball state: "+ ball.dis());
                        
                        view.drawString("kick!", ball);
                        
                        view.drawLine(me, ball);
                        kick(defTopPosition, 5);
                    }
                        
                }
            }
            else
            {
                
                view.drawString("move to my position.", me);
                
                view.drawLine(me, defPosition);
                goTo(defPosition);
                if (kick_trigger_ == true)
                {
                    System.out.println("ball state: "+ ball.dis());
                    
                    view.drawString("kick!", ball);
                    
                    view.drawLine(me, ball);
                    kick(defTopPosition, 5);
                }
            }
        }
        else
        {
            
            view.drawString("move to my position.", me);
            
            view.drawLine(me, defPosition);
            goTo(defPosition);
            if (kick_trigger_ == true)
            {
                System.out.println("ball state: "+ ball.dis());
                
                view.drawString("kick!", ball);
                
                view.drawLine(me, ball);
                kick(defTopPosition, 5);
            }
        }
    }

	/**
	 * A single argument ending in help prints usage and exits with status 1. Nickname and both ids
	 * are read only when exactly five arguments are given, so three or four arguments leave the
	 * defaults. The timeout is always 0, and the default port 3310 makes Agent pick blue.
	 */
	public static void main(String[] args) throws Exception
	{
		if (args.length == 1 && args[0].endsWith("help"))
		{
			System.out.println("java Agent3 [IP]");
			System.out.println("java Agent3 [IP PORT]");
			System.out.println("java Agent3 [IP PORT NICKNAME RCID VTID]");
			System.exit(1);
		}

		String ip           = "localhost";
		int    port         = 3310;
		int    timeout      = 0;
		String nickname     = "sample player";
		int    rcid         = 0;
		int    vtid         = 0;
		if (args.length > 0) ip = args[0];
		if (args.length > 1) port = Integer.parseInt(args[1]);
		if (args.length == 5) {
			nickname = args[2];
			rcid     = Integer.parseInt(args[3]);
			vtid     = Integer.parseInt(args[4]);
		}

		System.out.println("ip: "       + ip);
		System.out.println("port: "     + port);
		System.out.println("timeout: "  + timeout);
		System.out.println("nickname: " + nickname);
		System.out.println("rcid: "     + rcid);
		System.out.println("vtid: "     + vtid);


		RealPlayer player = new RealPlayer(ip, port, timeout, nickname, rcid, vtid);
		Agent a = new Agent3_gyak(player);
		a.start();
		

	}

	/**
	 * Declared here, it hides the inherited static Agent.alert for calls made in this class.
	 */
	public static void alert(Object text)
	{
		System.out.println(text);
	}
	
	/**
	 * Targets with a bearing from -90 to 90 degrees are approached driving forward. Any other
	 * target is turned half a round and approached in reverse, with negated speeds.
	 */
	public void goTo(Vector location) throws Exception
	{
		if ((location.deg() <= 90 && location.deg() >= -90  )) 
		{
			// Targets closer than 60 units set one wheel to 50 and the other to 0, unless the
			// bearing is within 5 degrees either side, in which case both wheels run at 50.
			System.out.println("Go To Target");
			// run to location in front
			
			// check angle 
			if(location.dis() < 60) 
				if(location.deg()>5){
					velocities(50, 0);	
					return;
				}
				else if(location.deg()<-5){
					velocities(0, 50);	
					return;
				}
				else{
					velocities(50, 50);
					return;
				}
			else if(location.deg()>60){
				// For far targets, bearings beyond 60, 45 or 30 degrees all get the same 70 and 30
				// split, and within 30 degrees both wheels run at 80. Example: a bearing of 40 at
				// distance 100 fails the earlier tests and reaches the greater-than-30 case,
				// giving velocities(70, 30).
				velocities(70, 30);	
				return;
			}
			else if(location.deg()<-60){
				velocities(30, 70);	
				return;
			}
			else if(location.deg()>45){
				velocities(70, 30);
				return;
			}
			else if(location.deg()<-45){
				velocities(30, 70);
				return;
			}
			else if(location.deg()>30){
				velocities(70, 30);
				return;
			}
			else if(location.deg()<-30){
				velocities(30, 70);
				return;
			}
			else{
				velocities(80, 80);
				return;
			}
		}
		else  
		{
			// run to location behind 
			System.out.println("Back To Target");
			// After the half turn, the same bearing and distance tests run in the reversed frame.
			location = location.rotateDeg(-180);
			if(location.dis()<60)
				if(location.deg()>5){
					velocities(0, -50);	
					return;
				}
				else if(location.deg()<-5){
					velocities(-50, 0);	
					return;
				}
				else{
					velocities(-50, -50);
					return;
				}
			else if(location.deg()>60){
				velocities(-30, -70);	
				return;
			}
			else if(location.deg()<-60){
				velocities(-70, -30);	
				return;
			}
			else if(location.deg()>45){
				velocities(-30, -70);
				return;
			}
			else if(location.deg()<-45){
				velocities(-70, -30);
				return;
			}
			else if(location.deg()>30){
				// In reverse the bands differ. Beyond 45 degrees the speeds are -30 and -70,
				// between 30 and 45 they drop to -20 and -50, and within 30 degrees both wheels
				// run at -80.
				velocities(-20, -50);
				return;
			}
			else if(location.deg()<-30){
				velocities(-50, -20);
				return;
			}
			else
			{
				velocities(-80, -80);
				return;	
			}
		}
	}
}
