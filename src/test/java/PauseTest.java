/*
 * Holds Up until the race is moving, then pauses it with the left soft key. It checks that the
 * timer and the track row stand still, that the soft key and Down leave the race paused, and that
 * only Select resumes it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {
    @Test
    public void thePauseKeyStopsTheRaceAndOnlyFireResumesIt() throws Exception {
        SledRaceScreen race = Phone.startRace();
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        assertTrue(Phone.await(5, () -> race.speed > 4000));
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.await(2, () -> race.paused));
        int timer = race.timeTens * 10 + race.timeOnes;
        // frameOffset and frameCounter are combined into one number and compared before and after
        // the pause.
        int row = race.frameOffset * 100 + race.frameCounter;

        Thread.sleep(2500);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Thread.sleep(300);
        assertEquals(250, race.state);
        assertEquals(timer, race.timeTens * 10 + race.timeOnes);
        assertEquals(row, race.frameOffset * 100 + race.frameCounter);

        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(2, () -> !race.paused && race.state == 0));
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        assertTrue(Phone.await(5, () -> race.frameOffset * 100 + race.frameCounter != row));
        assertTrue(Phone.await(3, () -> race.timeTens * 10 + race.timeOnes < timer));
    }
}
