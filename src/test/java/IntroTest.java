/*
 * Times the intro: the first logo, 120 by 40, is centred at (28, 90) and holds state 0 for about
 * two seconds before the title shows, and a key on the title reaches the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntroTest {
    @Test
    public void firstLogoForTwoSecondsThenTitleThatAKeySkipsAfterOneSecond() throws Exception {
        Phone.start();
        assertTrue(Phone.await(10, () -> MenuScreen.screenMode == 1));
        assertTrue(ChaseMIDlet.display.getCurrent() == ChaseMIDlet.gameCanvas);
        assertEquals(176, ChaseMIDlet.gameCanvas.width);
        assertEquals(220, ChaseMIDlet.gameCanvas.height);
        MenuScreen intro = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        assertEquals((176 - 120) >> 1, intro.introSprite.x);
        assertEquals((220 - 40) >> 1, intro.introSprite.y);
        long start = System.currentTimeMillis();

        Thread.sleep(1500);
        assertEquals(0, intro.state);
        assertTrue(Phone.await(3, () -> intro.state == 1));
        long title = System.currentTimeMillis();
        assertTrue(title - start >= 1900);

        // After 1.2 seconds on the title the intro has not left on its own; the key then ends it
        // within a second.
        Thread.sleep(1200);
        assertEquals(1, MenuScreen.screenMode);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(1, () -> MenuScreen.screenMode == 2));
        assertTrue(System.currentTimeMillis() - title < 2500);
    }
}
