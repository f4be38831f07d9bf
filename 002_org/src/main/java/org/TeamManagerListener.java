package org;

import org.welritro.VirtualEcoBe;

/**
 * Hears of the team manager's players.
 */
public interface TeamManagerListener
{
    public void addPlayer( RealPlayer real );
    public void connected( RealPlayer real, VirtualEcoBe virtual );
    public void disconnected( RealPlayer real, VirtualEcoBe virtual );
}
