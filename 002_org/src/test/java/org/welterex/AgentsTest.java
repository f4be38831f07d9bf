package org.welterex;

import static org.server.DummyServerTest.configFile;
import static org.server.DummyServerTest.waitFor;

import java.util.Arrays;

import org.junit.Test;
import org.server.DummyServer;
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

    private static RCRSVirtualSoccerEcoBe play(int port, final AgentMain agent) throws Exception
    {
        DummyServer server = new DummyServer(new XMLConfigManager(configFile(port)));
        server.start();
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
    public void sampleAgentPlays() throws Exception
    {
        waitForPlay(play(3340, SampleAgent::main));
    }

    @Test
    public void delayAnalizerSpinsOncePlayIsOn() throws Exception
    {
        final RCRSVirtualSoccerEcoBe robot = play(3342, DelayAnalizer::main);
        waitFor(() -> Arrays.equals(robot.getCommandArgs(), new double[]{130, -130}));
    }

    @Test
    public void agent3Plays() throws Exception
    {
        waitForPlay(play(3344, Agent3_gyak::main));
    }

    @Test
    public void agent4Plays() throws Exception
    {
        waitForPlay(play(3346, Agent4_gyak::main));
    }

    @Test
    public void keeperPlays() throws Exception
    {
        waitForPlay(play(3348, Keeper1_gyak::main));
    }
}
