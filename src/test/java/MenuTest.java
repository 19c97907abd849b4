/*
 * Checks menu navigation: Up from the first of five main items wraps to the last and Down wraps
 * back. Selecting opens the Options, Help and Controls submenus, whose item lists and labels are
 * checked.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest {
    @Test
    public void arrowsMoveAndWrapFireOrNineSelectsAndBackReturns() throws Exception {
        MenuScreen menu = Phone.startToMenu();
        assertEquals(0, menu.menuIndex);
        Phone.menuKey(Phone.UP);
        assertEquals(4, menu.selectedItem);
        Phone.menuKey(Phone.DOWN);
        assertEquals(0, menu.selectedItem);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT);
        assertArrayEquals(new String[] { "Music", "Sound", "Rumble", "Back" },
                MenuScreen.menuItems[menu.menuIndex]);
        // Labels come from the shipped strings block, where entries 9 and 10 are On and Off.
        assertEquals("Off", menu.labels[10]);
        assertEquals("On", menu.labels[9]);

        Phone.menuKey(Phone.UP);
        // Up from the first Options item lands on Back, and the 9 key selects it just as Select
        // does.
        Phone.menuKey('9');
        assertEquals(0, menu.menuIndex);
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.SELECT);
        assertArrayEquals(new String[] { "Game Help", "Controls", "Back" },
                MenuScreen.menuItems[menu.menuIndex]);
        Phone.menuKey(Phone.DOWN);
        Phone.menuKey(Phone.SELECT);
        assertEquals(2, menu.menuIndex);
        assertEquals(8, MenuScreen.menuItems[2].length);
        assertEquals("Up", ChaseMIDlet.gameCanvas.getKeyName(ChaseMIDlet.prefs[0]));
        assertEquals("Down", ChaseMIDlet.gameCanvas.getKeyName(ChaseMIDlet.prefs[1]));
        assertEquals("Left Softkey", ChaseMIDlet.gameCanvas.getKeyName(ChaseMIDlet.prefs[4]));
        assertEquals("5", ChaseMIDlet.gameCanvas.getKeyName(ChaseMIDlet.prefs[5]));
        // Up wraps to the eighth row, Back, which returns to the main menu in mode 2.
        Phone.menuKey(Phone.UP);
        Phone.menuKey(Phone.SELECT);
        assertEquals(0, menu.menuIndex);
        assertEquals(2, MenuScreen.screenMode);
    }
}
