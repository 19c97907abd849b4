/*
 * Wins stage 1 with '#' and follows the results: mode 4 shows Pine Valley and 100000 points with
 * no bonus yet. One SELECT shows the bonus, and a second moves to the mode 3 intro of Frozen Lake
 * before race 1 starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StagesTest {
    @Test
    public void aWonStageShowsItsResultsThenTheNextStagesIntro() throws Exception {
        Phone.startRace();
        Phone.press('#'); // the race's own key that ends it as won
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
        MenuScreen results = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        assertEquals(1, results.stageNumber);
        assertEquals("Pine Valley", results.levelTitle);
        assertEquals("Stage", results.labels[7]);
        assertEquals(100000, ChaseMIDlet.curScore);
        assertFalse(results.bonusShown);

        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(2, () -> results.bonusShown));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 3));
        assertEquals("Frozen Lake", results.levelTitle);
        Phone.intoRace(1);
    }
}
