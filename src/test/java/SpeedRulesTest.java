/*
 * Drives one race through three phases: UP to at least 16000 while staying under 16448, then a
 * turbo from key 5 that lifts speed above 18000 and spends one turbo, then DOWN to a stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeedRulesTest {
    /**
     * A field, because the drive lambdas assign it and a lambda cannot assign a local variable.
     */
    int top;

    @Test
    public void accelerateToTopSpeedTurboPastItAndBrakeToAStop() throws Exception {
        SledRaceScreen race = Phone.startRace();
        Phone.press('0'); // roadside items off, so that only traffic is in the way
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        Phone.drive(race, 20, () -> race.speed >= 16000);
        assertTrue(race.speed >= 16000);
        top = 0;
        // The lambda records the peak and never returns true, so the drive never ends early.
        Phone.drive(race, 2, () -> (top = Math.max(top, race.speed)) < 0);
        assertTrue("top speed " + top, top < 16384 + 64);

        Phone.press('5');
        assertEquals(100, race.boostTimer);
        top = 0;
        Phone.drive(race, 15, () -> (top = Math.max(top, race.speed)) < 0 || race.turbosLeft < 3);
        assertTrue("turbo speed " + top, top > 18000 && top <= 24575);
        assertEquals(2, race.turbosLeft);
        assertEquals(0, race.boostTimer);

        ChaseMIDlet.gameCanvas.keyReleased(Phone.UP);
        ChaseMIDlet.gameCanvas.keyPressed(Phone.DOWN);
        Phone.drive(race, 5, () -> race.speed == 0);
        assertEquals(0, race.speed);
        assertTrue(race.boostLevel >= -512);
    }
}
