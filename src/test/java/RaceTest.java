import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    @Test
    public void bumpingTheRiderUntilItGivesUpWinsTheStage() throws Exception {
        SledRaceScreen race = Phone.startRace();
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        // the rider comes into sight once the meter falls below 32768; start it a short way above
        race.depthMeter = 33000;
        assertTrue(Phone.await(30, () -> race.warned));
        assertEquals(6, race.timeTens);

        // Phone.drive stops once exitCode turns nonzero. The test name shows that 2 is the winning
        // code.
        Phone.drive(race, 120, () -> race.exitCode != 0);
        assertEquals(2, race.exitCode);
        // Winning takes at least 64 bumps and pays at least 100000 points.
        assertTrue(race.riderTrail.bumpCount >= 64);
        assertTrue(ChaseMIDlet.curScore >= 100000);
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
    }
}
