/*
 * Walks from the main menu through Help and Controls and binds the turbo row to the 7 key. It then
 * checks the binding in prefs, in the key's name and, once the menu is left, in the Prefs store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ControlsTest {
    @Test
    public void aKeyRowTakesTheNextKeyAsItsBindingAndSavesIt() throws Exception {
        MenuScreen menu = Phone.startToMenu();
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.SELECT); // Help
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT); // Controls
        for (int i = 0; i < 5; i++) Phone.menuKey(Phone.DOWN);
        Phone.press(Phone.SELECT); // Turbo
        // Mode 5 waits for the key that becomes the binding; the next press brings back mode 2 on
        // the Controls menu.
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 5));
        Phone.press('7');
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 2));
        assertEquals('7', ChaseMIDlet.prefs[5]);
        assertEquals("7", ChaseMIDlet.gameCanvas.getKeyName(ChaseMIDlet.prefs[5]));
        assertEquals(2, menu.menuIndex);

        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT); // Back
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT); // High Scores: leaves the menu
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 6));
        // Eleven ints, one for each shipped preference.
        int[] stored = new int[11];
        menu.readIntsFromStore("Prefs", stored);
        assertEquals('7', stored[5]);
    }
}
