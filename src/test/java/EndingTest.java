import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class EndingTest {
    @Test
    public void afterTheFifthStageTheEndingRunsUntilAKeyThenTheNameIsAskedFor() throws Exception {
        Phone.startRace();
        for (int stage = 0; stage < 5; stage++) {
            int level = stage;
            assertTrue(Phone.await(15, () -> Phone.race() != null && Phone.race().levelIndex == level
                    && Phone.race().gameStage == 1));
            Phone.press('#');
            assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 4));
            Phone.press(Phone.SELECT);
            Thread.sleep(200);
            Phone.press(Phone.SELECT);
            if (stage < 4) {
                assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 3));
                Phone.press(Phone.SELECT);
                Thread.sleep(200);
                Phone.press(Phone.SELECT);
            }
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
