/*
 * Opens the high-score table from the third main-menu item and checks that its rows appear one at
 * a time as blinkCount counts to 3. It also checks that a key is ignored until then and that one
 * pressed afterwards returns to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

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
        // Still on the table after the reveal, so the early key was not kept.
        assertEquals(6, MenuScreen.screenMode);
        // the place column stands right of the stage column, in yellow at its heading
        Image table = Image.createImage(176, 220);
        // Paints the table off screen and scans the 36-pixel strip at the right edge for pure
        // yellow.
        menu.paintContent(table.getGraphics());
        int[] right = new int[36 * 220];
        table.getRGB(right, 0, 36, 140, 0, 36, 220);
        assertTrue(Arrays.stream(right).anyMatch(pixel -> (pixel & 0xffffff) == 0xffff00));
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 2));
    }
}
