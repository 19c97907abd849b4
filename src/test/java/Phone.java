import org.microemu.app.Headless;

/**
 * Starts ChaseMIDlet in MicroEmulator without a window, on the normal class loader so that the
 * test sees the game's statics, and hands keys to its canvas as the phone does.
 */
public class Phone {
    public static void start() {
        Headless.main(new String[] { "--usesystemclassloader", "ChaseMIDlet" });
    }

    public static void press(int key) {
        ChaseMIDlet.gameCanvas.keyPressed(key);
        ChaseMIDlet.gameCanvas.keyReleased(key);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to the given seconds for the condition; true when it came to hold. */
    public static boolean await(int seconds, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }
}
