/*
 * Wins stage 1, leaves stage 2 and follows the high score through the three-letter name box into
 * the table. There the earlier top name moves down a place, and the test then reads the row back
 * from the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class NameEntryTest {
    @Test
    public void aHighScoreAsksForANameShowsItInTheTableAndSavesIt() throws Exception {
        Phone.startRace();
        Phone.press('#');
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
        Phone.pressTwice();
        Phone.intoRace(1);
        Phone.press('*'); // leaves the race

        assertTrue(Phone.await(10, () -> ChaseMIDlet.display.getCurrent() instanceof TextBox));
        assertEquals(3, ((TextBox) ChaseMIDlet.display.getCurrent()).getMaxSize());
        MenuScreen menu = Phone.nameBoxConfirmed("ZED");
        assertTrue(ChaseMIDlet.display.getCurrent() == ChaseMIDlet.gameCanvas);
        assertEquals("ZED", ChaseMIDlet.hiScoreNames[0]);
        assertEquals(100000, ChaseMIDlet.hiScores[0]);
        assertEquals("MJT", ChaseMIDlet.hiScoreNames[1]);

        // the next start reads the table back from its store
        ChaseMIDlet.hiScoreNames[0] = "";
        ChaseMIDlet.hiScores[0] = 0;
        menu.loadHiScores();
        assertEquals("ZED", ChaseMIDlet.hiScoreNames[0]);
        assertEquals(100000, ChaseMIDlet.hiScores[0]);

        // The table reveals its rows before a key returns to the menu.
        assertTrue(Phone.await(10, () -> menu.blinkCount == 3));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 2));
    }
}
