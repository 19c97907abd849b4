/*
 * Selecting the last main-menu item, reached by wrapping up from the first, stops the game thread.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.startToMenu();
        Phone.menuKey(Phone.UP);
        Phone.press(Phone.SELECT);
        assertTrue(Phone.await(5, () -> !ChaseMIDlet.gameThread.isAlive()));
    }
}
