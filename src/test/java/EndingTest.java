import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void afterTheFifthStageTheEndingRunsUntilAKeyThenTheNameIsAskedFor() throws Exception {
        Phone.startRace();
        winStages(4);
        // '#' ends the stage as won, which leads to the results (mode 4).
        Phone.press('#');
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
        Phone.pressTwice();
        MenuScreen ending = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        // 160 is the width of the ending picture in 1.res.
        assertTrue(Phone.await(5, () -> ending.mainSprite != null && ending.mainSprite.width == 160));
        Thread.sleep(500);
        assertTrue(ending.mainSprite != null);
        assertEquals(1500000, ChaseMIDlet.curScore);
        Phone.press(Phone.SELECT);

        // a name box confirmed empty stores the table's stand-in name
        MenuScreen table = Phone.nameBoxConfirmed("");
        assertEquals("...", ChaseMIDlet.hiScoreNames[0]);
        assertTrue(Phone.await(10, () -> table.blinkCount == 3));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 2));

        // a fifth stage that is lost ends the run without the ending
        Phone.press(Phone.SELECT);
        Phone.intoRace(0);
        winStages(4);
        Phone.press('*');
        Phone.nameBoxConfirmed("LOS");
        // The lost fifth stage scores below the first run's 1500000, so it lands in second place.
        assertEquals(1000000, ChaseMIDlet.hiScores[1]);
    }

    /** Wins the stages up to the given one through their results and intros. */
    static void winStages(int stages) throws Exception {
        for (int stage = 0; stage < stages; stage++) {
            Phone.press('#');
            assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
            Phone.pressTwice();
            Phone.intoRace(stage + 1);
        }
    }
}
