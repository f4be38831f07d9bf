/*
 * DelayedMark shows an EcoBe's position on its mark a number of steps late. Both tests move the
 * robot by 1 in x before each step. The first records the mark's x offset from the start while the
 * delay is raised and then lowered. The second changes the delay from another thread while
 * stepping, checking that step keeps working under concurrent changes.
 */
package org.server.camera;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.welritro.Mark;
import org.welritro.RCRSVirtualSoccerEcoBe;

public class DelayedMarkTest
{
    @Test
    public void aChangedDelayKeepsTheOldestPoses() throws Exception
    {
        RCRSVirtualSoccerEcoBe ecobe = new RCRSVirtualSoccerEcoBe(0);
        ecobe.putMark(new Mark(0));
        double x = ecobe.getLocation().getX();
        DelayedMark mark = new DelayedMark(3, ecobe);
        ArrayList<Integer> seen = new ArrayList<Integer>();
        for(int i = 0; i < 9; ++i)
        {
            if (i == 3)
            {
                // Raising the delay from 3 to 5 holds the mark at 1 for two more steps instead of
                // jumping back to older poses.
                mark.changeDelay(5);
            }
            else if (i == 6)
            {
                // Lowering the delay to 2 lets the mark catch up, from 3 to 7 on the next step.
                mark.changeDelay(2);
            }
            ecobe.move(1, 0);
            mark.step();
            seen.add((int) Math.round(ecobe.getMark().getLocation().getX() - x));
        }
        assertEquals("[0, 0, 1, 1, 1, 2, 3, 7, 8]", seen.toString());
    }

    @Test
    public void aDelayChangedWhileTheMarkStepsKeepsItStepping() throws Exception
    {
        RCRSVirtualSoccerEcoBe ecobe = new RCRSVirtualSoccerEcoBe(0);
        ecobe.putMark(new Mark(0));
        final DelayedMark mark = new DelayedMark(1, ecobe);
        // The spinner cycles the delay through 1 to 40 while this thread steps; the test passes if
        // no step throws before the spinner ends.
        Thread spinner = new Thread(() ->
        {
            for(int i = 0; i < 200000; ++i)
            {
                mark.changeDelay(1 + i % 40);
            }
        });
        spinner.start();
        while(spinner.isAlive())
        {
            mark.step();
        }
    }
}
