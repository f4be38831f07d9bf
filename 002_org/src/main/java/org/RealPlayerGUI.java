/*
 * Shows one real player as a light-blue bordered panel titled with its nickname and rcid:vtid id,
 * e.g. "bot id:3:7".
 */
package org;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Board of RealPlayer
 */
public
class RealPlayerGUI extends JPanel
{
    RealPlayer player_;

    public RealPlayerGUI( RealPlayer player )
    {
        player_ = player;
        setLayout( new BorderLayout() );
        add( new JLabel( player_.getNickName() + " id:" + player_.getID() ), BorderLayout.NORTH );
        setBorder( BorderFactory.createLineBorder( new Color( 200, 200, 255 ) ) );

    }

}
