/*
 * Drives a goalkeeper: plan turns the ball, the own goal poles and the field landmarks into a
 * wheel or kick command per call, and goTo turns a target into wheel speeds from its bearing and
 * distance. A ball closer than 40 is kicked toward the middle of the center line. Otherwise the
 * keeper uses distance thresholds derived from the goal-to-center distance to decide what to do.
 * It chases the ball, holds a point in front of the goal, returns to the goal mouth or turns to
 * face the ball. main reads connection arguments and starts the agent.
 */
package org.welterex;

import org.RealPlayer;
import org.util.Vector;
import org.util.xml.element.TagElement;

public class Keeper1_gyak extends Agent
{
    private boolean debug = false;


    /**
     * plan's parameters w and view shadow these two fields, so plan works on its arguments.
     */
    protected FieldPanel view;
    protected WorldData w;

    private TagElement message = null ;

	private RealPlayer player ;
    private boolean kick_trigger_;

    public Keeper1_gyak(RealPlayer player) throws Exception
    {
        super(player);
    }

    @Override
    public void plan(WorldData w, FieldPanel view) throws Exception
    {
        Vector me = w.me();

        Vector ball = w.ball();

        //Point on our goal
        Vector omidgl = (w.myGoalPoleLeft().add(w.myGoalPoleRight())).multi(.5);


        //Point on our goal
        Vector mymidgl = (w.myGoalPoleLeft().add(w.myGoalPoleRight())).multi(.5);


        AgentState agentkpos = null;
        AgentState agentnearest = null;

        //Middle of the center line
        Vector centermid = (w.topCenter().add(w.bottomCenter())).multi(.5);

        Vector mymidbsal = (w.bottomLeftSmallArea().sub(omidgl));
        Vector mymidsal2 = (w.bottomRightSmallArea().sub(omidgl));
        Vector oleft = w.myGoalPoleLeft();
        Vector oright = w.myGoalPoleRight();
        Vector ballrel = ball.sub(omidgl);
        Vector ballrelourg = ball.sub(mymidgl);
        Vector projballrelour = ballrel.multi((ballrel.multi(omidgl)/Math.sqrt(ballrel.dis()) ));

        omidgl.sub(centermid);
        Vector balljmm= ball.sub(centermid);
        Vector kicktarget=centermid;
        Vector nearoppavg = me;

        Vector powerpoint = me.add(centermid.sub(omidgl).multi(0.5));
        Vector goaltoball = omidgl.sub(ball);
        Vector keepersrunball = omidgl.sub(goaltoball).multi(0.2);
        // A fifth of the way from omidgl to the ball. For example, omidgl (100,0) and ball (50,20)
        // give (90,4).
        Vector keepatwaterpoint = omidgl.sub(goaltoball.multi(0.2));

        // Distance below which the ball is kicked instead of approached; a ball at exactly 40
        // takes neither trigger branch, keeps the old trigger value and falls through to the
        // positioning logic.
        int distball = 40;
        double balldeg = ball.deg();
        double balldis = ball.dis();


        double groundlineo;
        double groundlinee;

        groundlineo= 1000;
        groundlinee= 0;
        // All positioning thresholds come from this goal-to-center distance: with 200, the
        // ball-chase limit is 100, the hold limit is 200 and the quarter is 50, and half of that
        // quarter, 25, triggers a direct chase.
        double vertical_distance = w.middleCenter().sub(omidgl).dis();
        double vertical_distance2=vertical_distance/2;
        double vertical_distance3=vertical_distance/4;

		//Opponent Position Matrix
        Vector[] oppmatrix=new Vector[5];
        // Opponents are numbered 1 to 5 in the world data and stored at indexes 0 to 4.
        for (int i=1;i<=5;i++) {
            oppmatrix[i - 1] = w.opponent(i).getLocation();
        }

        // average in every opponent that is closer than the center line middle
        for (int i=0;i<5;i++) {

            // A running halving rather than a mean, so later opponents weigh more: starting from
            // me at (0, 0), opponents at (10, 0) then (20, 0) give (5, 0) and then (12.5, 0).
            if(oppmatrix[i].dis()< centermid.dis()){
                nearoppavg=nearoppavg.add(oppmatrix[i]);
                nearoppavg=nearoppavg.multi(0.5);
            }
        }

        double yhe=nearoppavg.calcY();
        double yho=w.topCenter().calcY();
        double yje=centermid.calcY();
        double yjo=w.bottomCenter().calcY();
        // Absolute Y gaps between that average and the bottom-center, center-line-middle and
        // top-center points.
        double[] yho2j={Math.abs(yhe-yjo), Math.abs(yhe-yje), Math.abs(yhe-yho)};

        alert("ball.dis() is "+ball.dis());

        if(ball.dis()>distball){
            kick_trigger_ = false;
        }

        if(ball.dis()<distball){
            System.out.println("ball state: "+ball.dis());

            kick_trigger_ = true;

            view.drawString("clear!",ball);

            if(Math.random() < 0.5){
                // The kick aims at the middle of the center line with 5 as its second argument,
                // and plan then returns without calling goTo or velocities.
                kick(kicktarget,5);
            }else{
                kick(kicktarget,5);
            }

            return;
        }
        else
        {
            // A goal-to-ball vector shorter than an eighth of the goal-to-center distance starts a
            // chase without returning, so the checks below still run and can issue a further
            // command. Otherwise, when omidgl.dis() exceeds a quarter of that distance, the keeper
            // heads for the holding point and returns.
            if(goaltoball.dis()<vertical_distance3/2){
                goTo(ball);
            }
            else if(omidgl.dis()>vertical_distance3){
                view.drawString("keep our goal!",keepatwaterpoint);
                view.drawLine(me,keepatwaterpoint);
                goTo(keepatwaterpoint);
                return;
            }

            // The ball's distance from the goal midpoint picks the action: within half the
            // goal-to-center distance the keeper goes for the ball, and within the full distance
            // it holds the point a fifth of the way toward it.
            if(ball.sub(omidgl).dis()<vertical_distance2){
                view.drawString("move to kick",ball);
                view.drawLine(me,ball);
                goTo(ball);
                return;
            }
            else if(ball.sub(omidgl).dis()<vertical_distance){
                view.drawString("keep our goal!",keepatwaterpoint);
                view.drawLine(me,keepatwaterpoint);
                goTo(keepatwaterpoint);
                return;
            }
            else{
                view.drawString("far from our goal.go back!",me);
                view.drawLine(me,omidgl);
                // Only within 10 of the goal midpoint does the keeper stop walking and turn on the
                // spot; a ball bearing within 5 degrees either side sends no command.
                if(omidgl.dis()>10){
                    goTo(omidgl);
                    return;
                }
                else{
                    if(ball.deg()>5){
                        view.drawString("Look at the ball.",me);
                        velocities(30, 0);
                        return;
                    }
                    if(ball.deg()<-5){
                        view.drawString("Look at the ball.",me);
                        velocities(0, 30);
                        return;
                    }
                    if(ball.deg()>5){
                        view.drawString("Look at the ball.",me);
                        velocities(0, -30);
                        return;
                    }
                    if(ball.deg()<-5){
                        view.drawString("Look at the ball.",me);
                        velocities(-30, 0);
                        return;
                    }
                }
            }
        }

    }


    public void goTo(Vector target) throws Exception
    {
        // Targets within 90 degrees either side of the heading are driven to forwards; the rest
        // are driven to backwards after the bearing is re-expressed from the rear.
        if(target.deg()<=90 && target.deg()>=-90){
            System.out.println("Go To Target");
            // Within 60, the robot pivots on one wheel at 50 until the bearing is within 5
            // degrees, then drives straight at 50; a bearing of 12 gives (50, 0).
            if(target.dis()<60){
                if((target.deg()>5)){
                    velocities(50, 0);
                    return;
                }
                else if((target.deg()<-5)){
                    velocities(0, 50);
                    return;
                }
                else {
                    velocities(50, 50);
                    return;
                }
            }
            else {
                // Beyond 60, all three tiers give the same (70, 30) or (30, 70) turn for any
                // bearing past 30 degrees; at 30 or less the robot drives straight at 80.
                if((target.deg()>60)){
                    velocities(70, 30);
                    return;
                }
                else if((target.deg()<-60)){
                    velocities(30, 70);
                    return;
                }
                else if((target.deg()>45)){
                    velocities(70, 30);
                    return;
                }
                else if((target.deg()<-45)){
                    velocities(30, 70);
                    return;
                }
                else if((target.deg()>30)){
                    velocities(70, 30);
                    return;
                }
                else if((target.deg()<-30)){
                    velocities(30, 70);
                    return;
                }
                else{
                    velocities(80, 80);
                    return;
                }
            }

        }
        else{
            System.out.println("Back To Target");
            // Re-expresses the bearing from the robot's rear, e.g. 120 becomes -60, on a copy so
            // the caller's Vector keeps its bearing.
            target = target.rotateDeg(-180);
            // Mirrors the forward near case with negative speeds: it pivots at -50 on one wheel
            // outside 5 degrees and reverses straight at -50 otherwise.
            if(target.dis()<60){
                if((target.deg()>5)){
                    velocities(0, -50);
                    return;
                }
                else if((target.deg()<-5)){
                    velocities(-50, 0);
                    return;
                }
                else {
                    velocities(-50, -50);
                    return;
                }


            }
            else{
                // Past 45 degrees the turn is (-30, -70) or (-70, -30); between 30 and 45 it
                // softens to (-20, -50) or (-50, -20); within 30 the robot reverses straight at
                // -80.
                if((target.deg()>60)){
                    velocities(-30, -70);
                    return;
                }
                else if((target.deg()<-60)){
                    velocities(-70, -30);
                    return;
                }
                else if((target.deg()>45)){
                    velocities(-30, -70);
                    return;
                }
                else if((target.deg()<-45)){
                    velocities(-70, -30);
                    return;
                }
                else if((target.deg()>30)){
                    velocities(-20, -50);
                    return;
                }
                else if((target.deg()<-30)){
                    velocities(-50, -20);
                    return;
                }
                else{
                    velocities(-80, -80);
                    return;
                }

            }


        }


    }


    public static void main(String[] args) throws Exception
    {
        // Exactly one argument ending in help prints usage and exits with status 1. The port needs
        // a second argument, and the nickname and ids are read only when exactly five are given,
        // so three or four arguments leave them at their defaults.
        if(args.length == 1 && args[0].endsWith("help"))
        {
            System.out.println("java Keeper1 [IP]");
            System.out.println("java Keeper1 [IP PORT]");
            System.out.println("java Keeper1 [IP PORT NICKNAME RCID VTID]");
            System.exit(1);
        }

        String ip = "localhost";
        int port  = 3310;
        int timeout = 0;
        String nickname = "sample player";
        int rcid = 0;
        int vtid = 0;

        if(args.length > 0)
        {
            ip = args[0];
        }

        if(args.length > 1)
        {
            port = Integer.parseInt(args[1]);
        }

        if(args.length == 5)
        {
            nickname = args[2];
            rcid     = Integer.parseInt(args[3]);
            vtid     = Integer.parseInt(args[4]);
        }

        System.out.println("ip: "       + ip );
        System.out.println("port: "     + port);
        System.out.println("timeout: "  + timeout);
        System.out.println("nickname: " + nickname);
        System.out.println("rcid: "     + rcid);
        System.out.println("vtid: "     + vtid);

        RealPlayer player = new RealPlayer(ip, port, timeout, nickname, rcid, vtid);
        new Keeper1_gyak(player).start();
    }

    public static void alert(Object o)
    {
        System.out.println(o);
    }
}
