/*
 * Opens Game Help and checks that each %n in its text is replaced by a bound key's name, that the
 * text wraps within the screen, and that it scrolls up and returns to the main menu by itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpTextNamesTheBoundKeysWrapsScrollsAndReturns() throws Exception {
        MenuScreen menu = Phone.startToMenu();
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.SELECT); // Help
        Phone.menuKey(Phone.SELECT); // Game Help
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 7));

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < menu.lineCount; i++) {
            // lines break before the text passes the wrap width (176 - 32) by more than a letter
            assertTrue(menu.smallFont.stringWidth(menu.wrappedLines[i]) <= 176 - 16);
            text.append(menu.wrappedLines[i]).append(' ');
        }
        assertTrue(menu.lineCount > 5);
        // Joining the lines with spaces and collapsing runs of them lets a sentence be found
        // across a line break.
        String help = text.toString().replaceAll(" +", " ");
        assertFalse(help.contains("%"));
        assertTrue(help.contains("Up speeds up and Down brakes. Left and Right steer."));
        assertTrue(help.contains("Left Softkey pauses"));

        int y = menu.creditsY;
        Thread.sleep(300);
        assertTrue(menu.creditsY < y);
        // No key is pressed here: the scrolling alone brings the menu back.
        assertTrue(Phone.await(90, () -> MenuScreen.screenMode == 2));
    }
}
