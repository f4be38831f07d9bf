package org.welterex;

import static org.junit.Assert.assertArrayEquals;
import static org.server.DummyServerTest.configFile;
import static org.server.DummyServerTest.waitFor;
import static org.server.DummyServerTest.world;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.RealPlayer;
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

    @Test
    public void keeperGuardsItsOwnGoalAndBacksOntoABallBehindIt() throws Exception
    {
        DummyServer server = server(3354);
        Keeper1_gyak keeper = new Keeper1_gyak(new RealPlayer("localhost", 3354, 2000, "keeper", 0, 0));
        RCRSVirtualSoccerEcoBe robot = server.getBlueTeamMemberList().get(0);
        // blue's goal line is x 0: with the ball ahead, the keeper backs to a fifth of the way
        // from its goal to the ball
        robot.getLocation().setLocation(100, 250);
        server.getBallLocation().setLocation(300, 250);
        keeper.plan(world(server, robot), new FieldPanel());
        assertArrayEquals(new double[]{-50, -50}, keeper.getLastArgs(), 0);
        robot.getLocation().setLocation(60, 250);
        server.getBallLocation().setLocation(10, 250);
        keeper.plan(world(server, robot), new FieldPanel());
        assertArrayEquals(new double[]{-50, -50}, keeper.getLastArgs(), 0);
    }

    @Test
    public void theFieldViewFitsTheFieldAfterAWheelTurnedBeforeAnyData() throws Exception
    {
        DummyServer server = new DummyServer(new XMLConfigManager(configFile(3354)));
        server.initEcoBe();
        WorldData world = world(server, server.getBlueTeamMemberList().get(0));
        final int[][] pixels = new int[2][];
        for(int i = 0; i < 2; ++i)
        {
            final int index = i;
            // on the event thread, where the view also draws when resized
            SwingUtilities.invokeAndWait(() ->
            {
                FieldPanel view = new FieldPanel();
                view.setSize(400, 300);
                view.createImage();
                if (index == 1)
                {
                    view.getMouseWheelListeners()[0].mouseWheelMoved(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0,
                            10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
                }
                view.update(world);
                BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
                view.paint(image.getGraphics());
                pixels[index] = image.getRGB(0, 0, 400, 300, null, 0, 400);
            });
        }
        assertArrayEquals(pixels[0], pixels[1]);
    }
}
