/*
 * Picks a config file path and opens the team manager window with one shared configuration object.
 */
import org.TeamManager;
import org.TeamManagerGUI;
import org.util.xml.io.XMLConfigManager;

public class Main{
    public static void main( String[] args ) throws Exception
    {
        String config_file_name;
        // Only exactly one argument is used; none or several fall back to the default path.
        if( args.length ==1 )
        {
            config_file_name = args[0];
        }
        else
        {
            config_file_name = "data/config-TeamManager.xml";
        }

        XMLConfigManager config = new XMLConfigManager( config_file_name );
        new TeamManagerGUI( new TeamManager( config ), config );
    }
}
