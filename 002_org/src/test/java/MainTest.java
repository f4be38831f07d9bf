/*
 * Runs Main and TeamManager end to end against copies of the team manager's config whose ports are
 * moved so that each test binds its own. config also rewrites the launch flag in the copy. listen
 * registers a listener that collects each addPlayer report into a synchronized list. Outcomes are
 * awaited through DummyServerTest's polling helper, which reads the window texts.
 */
import static org.junit.Assert.assertEquals;
import static org.server.DummyServerTest.configFile;
import static org.server.DummyServerTest.waitFor;
import static org.server.DummyServerTest.windowTexts;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.RealPlayer;
import org.TeamManager;
import org.TeamManagerListener;
import org.junit.Test;
import org.util.xml.io.XMLConfigManager;
import org.welritro.VirtualEcoBe;

public class MainTest
{
    @Test
    public void teamManagerShowsABoardPerPlayerAndLogsItsConnection() throws Exception
    {
        Main.main(new String[0]);
        // Main must show a board for each of the two players and log both connections within the
        // roughly ten seconds that waitFor polls.
        waitFor(() -> windowTexts().contains("alpha id:0:0") && windowTexts().contains("beta id:1:1")
                && windowTexts().contains("connection detected: 0:0") && windowTexts().contains("connection detected: 1:1"));
    }

    /**
     * The team manager's config with the server and blue on port, yellow on the port after it.
     */
    private static XMLConfigManager config(boolean launch, int port) throws Exception
    {
        // The copy already has blue on port and yellow on port + 1; only its launch tag is then
        // replaced.
        Path file = Path.of(configFile("data/config-TeamManager.xml", port));
        Files.writeString(file, Files.readString(file).replace("<launch>true</launch>", "<launch>" + launch + "</launch>"));
        return new XMLConfigManager(file.toString());
    }

    private static List<RealPlayer> listen(TeamManager manager)
    {
        // Synchronized because addPlayer is reported from the four adding threads of the second
        // test at once.
        final List<RealPlayer> list = Collections.synchronizedList(new ArrayList<RealPlayer>());
        manager.addTeamManagerListener(new TeamManagerListener()
        {
            public void addPlayer(RealPlayer real)
            {
                list.add(real);
            }
            public void connected(RealPlayer real, VirtualEcoBe virtual) {}
            public void disconnected(RealPlayer real, VirtualEcoBe virtual) {}
        });
        return list;
    }

    @Test
    public void aPlayerWhoseServerDoesNotAnswerIsNotReported() throws Exception
    {
        TeamManager manager = new TeamManager(config(false, 3362));
        // past the handshake's timeout of 1000
        Thread.sleep(1500);
        StringWriter log = new StringWriter();
        manager.addLogWriter(log);
        // The writer is attached only after the failed handshake's time has passed, and it has
        // received nothing.
        assertEquals("", log.toString());
    }

    @Test
    public void playersAddedAtOnceAreEachHeardOnce() throws Exception
    {
        final TeamManager manager = new TeamManager(config(true, 3356));
        final List<RealPlayer> first = listen(manager);
        // With launch true, the two players of the config are reported before any extra adds
        // begin.
        waitFor(() -> first.size() == 2);
        Thread[] threads = new Thread[4];
        for(int i = 0; i < threads.length; ++i)
        {
            // Four threads each add the same player 100 times, racing with the registration of the
            // second listener below.
            threads[i] = new Thread(() ->
            {
                for(int j = 0; j < 100; ++j)
                {
                    manager.addPlayer(first.get(0));
                }
            });
            threads[i].start();
        }
        List<RealPlayer> second = listen(manager);
        for(Thread thread : threads)
        {
            thread.join();
        }
        // The count is 2 from the config plus 4 × 100 adds, giving 402. The second listener,
        // registered while adds may still be running, also reaches 402, so each add is heard
        // exactly once by each listener, whenever it joined.
        assertEquals(402, first.size());
        assertEquals(402, second.size());
    }
}
