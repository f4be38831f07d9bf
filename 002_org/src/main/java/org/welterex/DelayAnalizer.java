/*
 * Measures a response delay in plan calls. During play on it records the bearing of middleCenter
 * for ten calls, then commands a spin. It counts calls until that bearing has moved more than 10
 * degrees from the recorded value, prints the count once and stops the wheels. The counters live
 * in fields across calls, and main parses the connection arguments and starts the agent.
 */
package org.welterex;

import org.RealPlayer;

public class DelayAnalizer extends Agent
{

    /**
     * Post-decremented in plan, so the first ten play-on calls only record the base bearing and
     * the eleventh starts the spin.
     */
    int wait = 10;
    int delay_counter = 0;
    boolean finished_flag = false;
    double base_deg_;

    private boolean kick_trigger_;

    public DelayAnalizer(RealPlayer player) throws Exception
    {
        super(player);
    }


    @Override
    public void plan(WorldData w, FieldPanel view) throws Exception
    {
        // Outside play on the wheels are stopped and nothing is counted, so time spent outside
        // play on does not use up the wait.
        if(!w.playMode().equals("play on"))
        {
            velocities(0,0);
            return;
        }

        double tc_deg = w.middleCenter().deg();

        if( finished_flag )
        {
            return;
        }
        else if( wait-- > 0 )
        {
            base_deg_ = tc_deg;
        }
        else
        {
            velocities(130, -130);
            // Compared against the last bearing seen while waiting; each call with a smaller
            // change adds one to the count.
            if(Math.abs(tc_deg - base_deg_) > 10)
            {
                finished_flag = true;
                System.out.println("delay is " + delay_counter);
                velocities(0,0);
            }
            else
            {
                delay_counter++;
            }
        }

    }


    public static void main(String[] args) throws Exception
    {
        if(args.length == 1 && args[0].endsWith("help"))
        {
            System.out.println("java DelayAnalizer [IP]");
            System.out.println("java DelayAnalizer [IP PORT]");
            System.out.println("java DelayAnalizer [IP PORT NICKNAME RCID VTID]");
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
        new DelayAnalizer(player).start();
    }

    public static void alert(Object o)
    {
        System.out.println(o);
    }
}
