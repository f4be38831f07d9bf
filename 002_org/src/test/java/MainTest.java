import static org.server.DummyServerTest.waitFor;
import static org.server.DummyServerTest.windowTexts;

import org.junit.Test;

public class MainTest
{
    @Test
    public void teamManagerShowsABoardPerPlayerAndLogsItsConnection() throws Exception
    {
        Main.main(new String[0]);
        waitFor(() -> windowTexts().contains("alpha id:0:0") && windowTexts().contains("beta id:1:1")
                && windowTexts().contains("connection detected: 0:0") && windowTexts().contains("connection detected: 1:1"));
    }
}
