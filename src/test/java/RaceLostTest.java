/*
 * Lets a race's clock run out and checks the loss: the race state reaches 254, the menu returns to
 * mode 2, and speed, exit code and score all stay zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceLostTest {
    boolean results;

    @Test
    public void whenTheTimerRunsOutTheSledStopsAndTheGameGoesBackToTheMenu() throws Exception {
        SledRaceScreen race = Phone.startRace();
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        race.timeTens = 0; // one second left on the timer
        race.timeOnes = 1;
        assertTrue(Phone.await(5, () -> race.state == 254));
        assertEquals(0, race.timeOnes);
        assertTrue(Phone.await(15, () -> {
            // Latches any poll that sees mode 4, which the lambda's return value alone would miss.
            results |= MenuScreen.screenMode == 4;
            return MenuScreen.screenMode == 2;
        }));
        assertFalse(results);
        assertEquals(0, race.speed);
        assertEquals(0, race.exitCode);
        assertEquals(0, ChaseMIDlet.curScore);
    }
}
