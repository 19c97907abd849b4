import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest {
    static SledRaceScreen race() {
        BaseScreen screen = ChaseMIDlet.gameCanvas.screen;
        return screen instanceof SledRaceScreen ? (SledRaceScreen) screen : null;
    }

    /** From the menu through New Game and the stage intro into the running race. */
    static SledRaceScreen startRace() throws Exception {
        Phone.startToMenu();
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 3));
        Phone.press(Phone.SELECT);
        Thread.sleep(200);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(15, () -> race() != null && race().gameStage == 1));
        return race();
    }

    /**
     * Where to steer: away from a sled or pole close ahead, else at the rider, else along the
     * road's centre.
     */
    static int aim(SledRaceScreen race) {
        int aim = race.segments[0].score;
        for (int i = race.segments.length - 1; i >= 0; i--) {
            for (Node node = race.segments[i].head; node != null; node = node.next) {
                int x = node.x + (node.sprite.width >> 1);
                if (node.sprite == race.rampSprite) aim = x;
                if (node.sprite != race.rampSprite && (node.id & 1) != 0 && i < 24
                        && node.x - 12 < race.playerX && node.x + node.sprite.width + 12 > race.playerX) {
                    return x < race.playerX ? race.playerX + 44 : race.playerX - 44;
                }
            }
        }
        return aim;
    }

    static String near(SledRaceScreen race) {
        String s = "";
        for (int i = 0; i < 21; i++) for (Node n = race.segments[i].head; n != null; n = n.next) s += " [" + i + ":" + n.id + "@" + n.x + "w" + n.sprite.width + "]";
        return s + " bits " + race.inputBits + " boost " + race.boostLevel + " pitch " + race.pitch + " state " + race.state + " paused " + race.paused;
    }

    @Test
    public void bumpingTheRiderUntilItGivesUpWinsTheStage() throws Exception {
        SledRaceScreen race = startRace();
        ChaseMIDlet.gameCanvas.keyPressed(Phone.UP);
        race.depthMeter = 33000; // a short way before the rider comes into sight
        assertTrue(Phone.await(30, () -> race.warned));
        assertEquals(6, race.livesTens);

        long end = System.currentTimeMillis() + 120000;
        int held = 0;
        while (race.exitCode == 0 && System.currentTimeMillis() < end) {
            int x = aim(race);
            if ((System.currentTimeMillis() / 20) % 25 == 0) System.out.println("DBG aim " + x + " road " + race.segments[0].score + " speed " + race.speed + " step " + race.riderTrail.step + " seq " + race.riderTrail.sequenceIndex + " bumps " + race.riderTrail.bumpCount + " t " + race.livesTens + race.livesOnes + " steer " + race.steerAngle + near(race));
            // where the aim drifts to once the steering is let go: the sled needs about four
            // ticks to stop turning
            int drift = x - race.playerX + 5 * (race.tiltVelocity + race.yawStep) / 2;
            int want = drift < -4 ? Phone.LEFT : drift > 4 ? Phone.RIGHT : 0;
            if (want != held) {
                if (held != 0) ChaseMIDlet.gameCanvas.keyReleased(held);
                if (want != 0) ChaseMIDlet.gameCanvas.keyPressed(want);
                held = want;
            }
            Thread.sleep(20);
        }
        assertEquals(2, race.exitCode);
        assertTrue(race.riderTrail.bumpCount >= 64);
        assertTrue(ChaseMIDlet.curScore >= 100000);
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
    }
}
