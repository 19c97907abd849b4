import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoreTest {
    @Test
    public void rowsAppearOneByOneThenAKeyReturnsToTheMenu() throws Exception {
        MenuScreen menu = Phone.startToMenu();
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 6));
        assertEquals(0, menu.blinkCount);
        assertEquals("High Scores", menu.labels[4]);
        assertTrue(Phone.await(3, () -> menu.blinkCount == 1));

        // a key during the reveal is dropped
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(3, () -> menu.blinkCount == 3));
        Thread.sleep(300);
        assertEquals(6, MenuScreen.screenMode);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 2));
    }
}
