/*
 * Tests DummyServer and supplies helpers that the other tests import. configFile writes a
 * port-shifted copy of a config so that each test binds ports of its own. windowTexts collects the
 * visible text of all frames, world decodes the server's message for one robot the way a blue
 * client does, and waitFor polls a condition. The tests cover the handshake and first world
 * message, a connect timeout, flag placement and orientation units, and refusal of a client once
 * the blue team is full.
 */
package org.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.RealPlayer;
import org.junit.Test;
import org.util.xml.io.XMLConfigManager;
import org.util.xml.io.XMLIO;
import org.welritro.RCRSVirtualSoccerEcoBe;
import org.welterex.WorldData;

public class DummyServerTest
{
    public static String configFile(int blue_port) throws Exception
    {
        return configFile("data/config-DummyServer.xml", blue_port);
    }

    /**
     * A copy of the config file with blue on blue_port and yellow on the port after it, so that
     * tests bind ports of their own.
     */
    public static String configFile(String file_name, int blue_port) throws Exception
    {
        // Only port tags written exactly as 3310 and 3311 are rewritten; each one becomes
        // blue_port and blue_port + 1.
        String text = Files.readString(Path.of(file_name))
                .replace("<port>3310</port>", "<port>" + blue_port + "</port>")
                .replace("<port>3311</port>", "<port>" + (blue_port + 1) + "</port>");
        File file = File.createTempFile("config", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    /**
     * The texts of the labels and text components of every window.
     */
    public static String windowTexts()
    {
        StringBuffer buffer = new StringBuffer();
        // Frame.getFrames lists every frame this JVM has created, so windows opened by earlier
        // tests contribute text too.
        for(Frame frame : Frame.getFrames())
        {
            texts(frame, buffer);
        }
        return buffer.toString();
    }

    private static void texts(Container container, StringBuffer buffer)
    {
        for(Component component : container.getComponents())
        {
            if (component instanceof JLabel)
            {
                buffer.append(((JLabel) component).getText()).append("\n");
            }
            else if (component instanceof JTextComponent)
            {
                buffer.append(((JTextComponent) component).getText()).append("\n");
            }
            // A label or text component is itself a Container, so its children are walked as well.
            if (component instanceof Container)
            {
                texts((Container) component, buffer);
            }
        }
    }

    /**
     * The world that the server sends to robot, as a blue client reads it.
     */
    public static WorldData world(DummyServer server, RCRSVirtualSoccerEcoBe robot) throws Exception
    {
        WorldData world = new WorldData("blue");
        // The message the server would send to robot is parsed through XMLIO, which takes its
        // first tag.
        world.update(XMLIO.read(new StringBuffer(server.createMessage(robot))));
        return world;
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls at most 100 times with 100 ms sleeps; the final assert evaluates the condition
        // once more, so a late success still passes.
        for(int i = 0; i < 100 && !condition.call(); ++i)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    @Test
    public void serverAnswersTheHandshakeAndSendsWorldData() throws Exception
    {
        // main starts the server from the port-shifted copy and returns, so the player below can
        // connect on 3330.
        DummyServer.main(new String[]{configFile(3330)});
        RealPlayer player = new RealPlayer("localhost", 3330, 2000, "tester", 0, 0);
        WorldData world = new WorldData("blue");
        // The first tag the player receives is read as blue's world.
        world.update(player.receiveTag());
        assertEquals("play on", world.playMode());
        // The world holds five opponents, the same number of robots that fills a team in
        // aFullTeamRefusesANewClient.
        assertEquals(5, world.opponents().length);
        assertTrue(world.ball().dis() > 0);
        // The connection is logged in a window, so it is awaited rather than checked at once.
        waitFor(() -> windowTexts().contains("Connected new client(blue): EcoBe[id:0,Mark[0]]"));
        assertTrue(windowTexts().contains("Camera capture delay:"));
    }

    @Test
    public void bothTeamsAreServedAfterAQuietTimeout() throws Exception
    {
        Path file = Path.of(configFile(3352));
        // The timeout is raised from 0 to 100, and the 300 ms sleep lets it pass before either
        // client connects.
        Files.writeString(file, Files.readString(file).replace("<timeout>0</timeout>", "<timeout>100</timeout>"));
        DummyServer server = new DummyServer(new XMLConfigManager(file.toString()));
        server.start();
        Thread.sleep(300);
        new RealPlayer("localhost", 3352, 2000, "blue", 0, 0);
        new RealPlayer("localhost", 3353, 2000, "yellow", 5, 5);
        // Both teams must still accept their first client after the quiet period.
        assertTrue(server.getBlueTeamMemberList().get(0).isConnected());
        assertTrue(server.getYellowTeamMemberList().get(0).isConnected());
    }

    @Test
    public void theWorldMessagePlacesEachFlagOnItsSideAndGivesOrientationsInDegrees() throws Exception
    {
        DummyServer server = new DummyServer(new XMLConfigManager(configFile(3352)));
        HashMap<String, Point2D.Double> flags = server.getFlags();
        for(String name : new String[]{"top_left", "bottom_left", "top_right", "bottom_right"})
        {
            // For each corner, the goal flag and pole flag coincide, and the small-area flag
            // shares their y.
            assertEquals(flags.get(name + "_goal"), flags.get(name + "_pole"));
            assertEquals(flags.get(name + "_goal").getY(), flags.get(name + "_small_area").getY(), 0);
        }
        // The robots must exist before one is rotated and before a message is built.
        server.initEcoBe();
        server.getBlueTeamMemberList().get(1).rotate(Math.PI / 2);
        WorldData world = world(server, server.getBlueTeamMemberList().get(0));
        // A rotation of π/2 radians must appear as 90 degrees to within 0.5 in the message robot 0
        // receives.
        assertEquals(90, world.teamMate(1).getOrientation().deg(), 0.5);
    }

    @Test
    public void aFullTeamRefusesANewClient() throws Exception
    {
        DummyServer server = new DummyServer(new XMLConfigManager(configFile(3350)));
        server.init();
        byte[] connect = "<connect><type>Client</type></connect>".getBytes();
        for(int i = 0; i < 5; ++i)
        {
            // Five connects from distinct ports 40000 to 40004 fill every slot of the blue list.
            server.tryToCreateNewBlueConnection(new DatagramPacket(connect, connect.length, new InetSocketAddress("localhost", 40000 + i)));
        }
        for(RCRSVirtualSoccerEcoBe ecobe : server.getBlueTeamMemberList())
        {
            assertTrue(ecobe.isConnected());
        }
        try
        {
            // A sixth address, 40009, finds no free slot and is refused with the message below.
            server.tryToCreateNewBlueConnection(new DatagramPacket(connect, connect.length, new InetSocketAddress("localhost", 40009)));
            fail();
        }
        catch(Exception e)
        {
            assertEquals("blue team is already full", e.getMessage());
        }
    }
}
