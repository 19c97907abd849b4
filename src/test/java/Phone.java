import org.microemu.app.Headless;

/**
 * Starts ChaseMIDlet in MicroEmulator without a window, on the normal class loader so that the
 * test sees the game's statics, with record stores in memory, and hands keys to its canvas as the
 * phone does.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6;

    public static void start() {
        Headless.main(new String[] { "--usesystemclassloader", "ChaseMIDlet" });
    }

    /** Starts the game and waits for its main menu. */
    public static MenuScreen startToMenu() throws InterruptedException {
        start();
        if (!await(15, () -> MenuScreen.screenMode == 2)) throw new AssertionError("no menu");
        return (MenuScreen) ChaseMIDlet.gameCanvas.screen;
    }

    public static void press(int key) {
        ChaseMIDlet.gameCanvas.keyPressed(key);
        ChaseMIDlet.gameCanvas.keyReleased(key);
    }

    /** Presses a menu key and waits until the menu loop has taken it. */
    public static void menuKey(int key) throws InterruptedException {
        press(key);
        if (!await(5, () -> MenuScreen.pendingKey == 0)) throw new AssertionError("key not taken");
        Thread.sleep(60);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to the given seconds for the condition; true when it came to hold. */
    public static boolean await(int seconds, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
        return true;
    }
}
