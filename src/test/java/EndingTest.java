import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class EndingTest {
    @Test
    public void afterTheFifthStageTheEndingRunsUntilAKeyThenTheNameIsAskedFor() throws Exception {
        Phone.startRace();
        for (int stage = 0; stage < 5; stage++) {
            if (stage > 0) Phone.intoRace(stage);
            Phone.press('#');
            assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
            Phone.pressTwice();
        }
        MenuScreen ending = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        assertTrue(Phone.await(5, () -> ending.mainSprite != null && ending.mainSprite.width == 160));
        Thread.sleep(500);
        assertTrue(ending.mainSprite != null);
        assertEquals(1500000, ChaseMIDlet.curScore);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> ChaseMIDlet.display.getCurrent() instanceof TextBox));
    }
}
