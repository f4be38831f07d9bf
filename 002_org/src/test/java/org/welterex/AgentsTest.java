package org.welterex;

import static org.server.DummyServerTest.configFile;
import static org.server.DummyServerTest.waitFor;

import java.util.Arrays;

import org.junit.Test;
import org.server.DummyServer;
import org.server.motion.SimpleMotionSimulator;
import org.util.xml.io.XMLConfigManager;
import org.welritro.RCRSVirtualSoccerEcoBe;

/**
 * Each agent started as its users start it, against a server of its own: its plan turns the
 * server's world into the command that the server then holds for its robot.
 */
public class AgentsTest
{
    private interface AgentMain
    {
        void main(String[] args) throws Exception;
    }

    private static DummyServer server(int port) throws Exception
    {
        DummyServer server = new DummyServer(new XMLConfigManager(configFile(port)));
        server.start();
        return server;
    }

    /**
     * Starts the agent against the server on port; it plays the first blue robot.
     */
    private static RCRSVirtualSoccerEcoBe play(DummyServer server, int port, final AgentMain agent)
    {
        final String[] args = {"localhost", String.valueOf(port)};
        Thread thread = new Thread(() ->
        {
            try
            {
                agent.main(args);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        });
        thread.setDaemon(true);
        thread.start();
        return server.getBlueTeamMemberList().get(0);
    }

    /**
     * A kick, or wheels that turn: not the stop that goes out while no plan succeeds.
     */
    private static void waitForPlay(final RCRSVirtualSoccerEcoBe robot) throws Exception
    {
        waitFor(() -> "kick".equals(robot.getCommandType())
                || "wheel_velocities".equals(robot.getCommandType()) && !Arrays.equals(robot.getCommandArgs(), new double[2]));
    }

    @Test
    public void sampleAgentDrivesToTheBallAndKicks() throws Exception
    {
        final DummyServer server = server(3340);
        server.setMotionSimulator(new SimpleMotionSimulator());
        RCRSVirtualSoccerEcoBe robot = server.getBlueTeamMemberList().get(0);
        // 100 before the ball at (100, 100), facing it
        robot.move(-robot.getLocation().getX(), 100 - robot.getLocation().getY());
        play(server, 3340, SampleAgent::main);
        waitFor(() -> server.getBallLocation().getX() > 110);
    }

    @Test
    public void delayAnalizerSpinsOncePlayIsOn() throws Exception
    {
        final RCRSVirtualSoccerEcoBe robot = play(server(3342), 3342, DelayAnalizer::main);
        waitFor(() -> Arrays.equals(robot.getCommandArgs(), new double[]{130, -130}));
    }

    @Test
    public void agent3Plays() throws Exception
    {
        waitForPlay(play(server(3344), 3344, Agent3_gyak::main));
    }

    @Test
    public void agent4Plays() throws Exception
    {
        waitForPlay(play(server(3346), 3346, Agent4_gyak::main));
    }

    @Test
    public void keeperPlays() throws Exception
    {
        waitForPlay(play(server(3348), 3348, Keeper1_gyak::main));
    }
}
