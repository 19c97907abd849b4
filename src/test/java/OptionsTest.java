/*
 * Toggles Music and Rumble off in the Options menu and checks that the store is written only once
 * the menu is left. It also checks that the defaults read from the resource, with the store laid
 * over them, give the live prefs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {
    @Test
    public void aToggleIsSavedInPrefsWhenTheMenuIsLeftAndReadBack() throws Exception {
        MenuScreen menu = Phone.startToMenu();
        // In the shipped preference ints, index 6 is music, 9 is rumble and 10 is sound, and each
        // is 1 by default.
        assertEquals(1, ChaseMIDlet.prefs[6]);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT);
        Phone.menuKey(Phone.SELECT); // Music
        assertEquals(0, ChaseMIDlet.prefs[6]);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT); // Rumble
        assertEquals(0, ChaseMIDlet.prefs[9]);

        int[] stored = new int[11];
        menu.readIntsFromStore("Prefs", stored);
        // Toggling alone stores nothing, so the array comes back all zeros.
        assertArrayEquals(new int[11], stored);

        // leaving the menu for the high-score table saves the preferences
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT); // Back
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT);
        assertTrue(Phone.await(5, () -> MenuScreen.screenMode == 6));

        // the next start reads the shipped defaults, then the store over them
        MenuScreen reader = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        reader.openResource(0x70200, 0);
        int[] prefs = reader.readIntArray(0x2e34e2);
        assertEquals(1, prefs[6]);
        reader.readIntsFromStore("Prefs", prefs);
        assertArrayEquals(ChaseMIDlet.prefs, prefs);
        assertEquals(0, prefs[6]);
        assertEquals(0, prefs[9]);
        // Sound was never toggled and keeps its default.
        assertEquals(1, prefs[10]);
    }
}
