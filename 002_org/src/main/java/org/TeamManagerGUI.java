/*
 * Builds and shows the manager's window. It has a title, a scrollable column that gains a
 * RealPlayerGUI each time the manager reports an added player, and a log area fed by a Writer
 * registered with the manager. Construction stores the manager and config and immediately builds
 * the frame, so each construction registers one more listener and writer.
 */
package org;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.util.xml.io.XMLConfigManager;
import org.welritro.VirtualEcoBe;

/**
 * Board of teammanager
 */
public
class TeamManagerGUI
{
    private TeamManager manager_;
    private XMLConfigManager config_;

    public
    TeamManagerGUI( TeamManager manager, XMLConfigManager config ) throws Exception
    {
        init( manager, config );
    }

    public
    void init( TeamManager manager, XMLConfigManager config ) throws Exception
    {
        manager_ = manager;
        config_ = config;
        createAndShowGUI();
    }

    public
    void createAndShowGUI() {
        JFrame frame = new JFrame();
        // Closing the window ends the whole program, including the manager.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane( createContent() );
        frame.setSize( 500, 500 );
        // A null reference centres the frame on the screen.
        frame.setLocationRelativeTo( null );
        frame.setVisible( true );
    }

    public
    JComponent createContent() {
        JPanel contentpane = new JPanel( new BorderLayout() );



        contentpane.add( new JLabel( "TeamManager" ), BorderLayout.NORTH );

        // Final so the anonymous listener below can add rows to it.
        final JPanel player_map_panel = new JPanel();
        player_map_panel.setLayout( new BoxLayout( player_map_panel, BoxLayout.Y_AXIS ) );

        manager_.addTeamManagerListener(
                new TeamManagerListener()
                {
                    public void addPlayer( RealPlayer real )
                    {
                        player_map_panel.add( new RealPlayerGUI( real ) );
                        // Without revalidate, the newly added row would not be laid out or shown.
                        player_map_panel.revalidate();
                    }
                    public void connected( RealPlayer real, VirtualEcoBe virtual ) { }
                    public void disconnected( RealPlayer real, VirtualEcoBe virtual ) { }
                } );

        JPanel tmppane = new JPanel( new BorderLayout() );


        // Placing the column at NORTH keeps the rows at their preferred height instead of
        // stretching them over the scroll area.
        tmppane.add( player_map_panel, BorderLayout.NORTH );

        contentpane.add( new JScrollPane( tmppane ), BorderLayout.CENTER );



        final JTextArea log = new JTextArea();

        manager_.addLogWriter(
            new Writer()
            {
                public void close() {}
                public void flush() {}
                // Writer's other write methods route through this one, so any text the manager
                // writes is appended to the log area.
                public void write( char[] cbuf, int off, int len )
                {
                    log.append( new String( cbuf, off, len ) );
                }
            } );

        JScrollPane sp = new JScrollPane( log );
        // Only the 100-pixel height takes effect here; the SOUTH slot stretches the log to the
        // frame's width.
        sp.setPreferredSize( new Dimension( 100, 100 ) );

        contentpane.add( sp, BorderLayout.SOUTH );


        contentpane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        return contentpane;
    }






    public static void alert( Object message )
    {
    }

}
