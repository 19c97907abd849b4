import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

/**
 * Starts ChaseMIDlet in MicroEmulator without a window, on the normal class loader so that the
 * test sees the game's statics, with record stores in memory, and hands keys to its canvas as the
 * phone does.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6;

    public static void start() {
        // The system class loader lets the test read the game's static fields.
        Headless.main(new String[] { "--usesystemclassloader", "ChaseMIDlet" });
    }

    /** Starts the game and waits for its main menu. */
    public static MenuScreen startToMenu() throws InterruptedException {
        start();
        assertTrue(await(15, () -> MenuScreen.screenMode == 2));
        return (MenuScreen) ChaseMIDlet.gameCanvas.screen;
    }

    public static SledRaceScreen race() {
        BaseScreen screen = ChaseMIDlet.gameCanvas.screen;
        return screen instanceof SledRaceScreen ? (SledRaceScreen) screen : null;
    }

    /** From the menu through New Game and the stage intro into the running race. */
    public static SledRaceScreen startRace() throws Exception {
        startToMenu();
        press(SELECT);
        return intoRace(0);
    }

    /** Through a stage's intro, which a first key shows whole and the next leaves, into its race. */
    public static SledRaceScreen intoRace(int level) throws Exception {
        assertTrue(await(5, () -> MenuScreen.screenMode == 3));
        pressTwice();
        // gameStage 1 means the race is running.
        assertTrue(await(15, () -> race() != null && race().levelIndex == level && race().gameStage == 1));
        return race();
    }

    /** A first key shows the screen whole, the next leaves it. */
    public static void pressTwice() throws InterruptedException {
        press(SELECT);
        Thread.sleep(200);
        press(SELECT);
    }

    /**
     * Where to steer: away from a sled or pole close ahead, else at the rider, else along the
     * road.
     */
    public static int aim(SledRaceScreen race) {
        // the carriageway the sled is on, and the right-hand one while the fork sign is up
        Config near = race.segments[0];
        // On the split road, mode bits 1..3 read 2; the nearer carriageway is chosen.
        int aim = (near.mode & 0xe) == 2 && Math.abs(near.splitRoadX - race.playerX) < Math.abs(near.roadX - race.playerX)
                ? near.splitRoadX : near.roadX;
        if (race.spinnable) aim = near.roadX + 40;
        // segments[0] is nearest. Scanning far to near lets the nearest rider set the aim last,
        // and the first close obstacle (index below 24) found, the farthest of them, makes the
        // sidestep.
        for (int i = race.segments.length - 1; i >= 0; i--) {
            for (Node node = race.segments[i].head; node != null; node = node.next) {
                int x = node.x + (node.sprite.width >> 1);
                if (node.sprite == race.riderSprite) aim = x;
                // An odd id marks an obstacle; it counts when the sled is within 12 pixels of its
                // sides, and the sidestep is 44 pixels away from it.
                if (node.sprite != race.riderSprite && (node.id & 1) != 0 && i < 24
                        && node.x - 12 < race.playerX && node.x + node.sprite.width + 12 > race.playerX) {
                    return x < race.playerX ? race.playerX + 44 : race.playerX - 44;
                }
            }
        }
        return aim;
    }

    /**
     * Steers the race as a player would until the condition holds or the seconds are up: the
     * steering is let go early, as the sled needs about four ticks to stop turning.
     */
    public static void drive(SledRaceScreen race, int seconds, Condition until) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        int held = 0;
        while (!until.holds() && System.currentTimeMillis() < end) {
            // The drift adds 2.5 times the turning rates to foresee the slide; within 4 pixels, no
            // key is held.
            int drift = aim(race) - race.playerX + 5 * (race.tiltVelocity + race.yawStep) / 2;
            int want = drift < -4 ? LEFT : drift > 4 ? RIGHT : 0;
            // Keys change only on a change of direction, so a held key is not pressed again.
            if (want != held) {
                if (held != 0) ChaseMIDlet.gameCanvas.keyReleased(held);
                if (want != 0) ChaseMIDlet.gameCanvas.keyPressed(want);
                held = want;
            }
            Thread.sleep(20);
        }
        // Releases the key so that no steering is left held after the drive.
        if (held != 0) ChaseMIDlet.gameCanvas.keyReleased(held);
    }

    /** Waits for the name box, confirms it with the given name and waits for the table. */
    public static MenuScreen nameBoxConfirmed(String name) throws InterruptedException {
        assertTrue(await(10, () -> ChaseMIDlet.display.getCurrent() instanceof TextBox));
        TextBox box = (TextBox) ChaseMIDlet.display.getCurrent();
        box.setString(name);
        MenuScreen menu = (MenuScreen) ChaseMIDlet.gameCanvas.screen;
        // Calls the box's OK command directly, as the phone's soft key would.
        menu.commandAction(new Command("OK", Command.OK, 1), box);
        assertTrue(await(5, () -> MenuScreen.screenMode == 6));
        return menu;
    }

    public static void press(int key) {
        ChaseMIDlet.gameCanvas.keyPressed(key);
        ChaseMIDlet.gameCanvas.keyReleased(key);
    }

    /** Presses a menu key and waits until the menu loop has taken it. */
    public static void menuKey(int key) throws InterruptedException {
        press(key);
        // pendingKey returns to 0 once the menu loop takes the key; the extra 60 ms let it act on
        // the key.
        assertTrue(await(5, () -> MenuScreen.pendingKey == 0));
        Thread.sleep(60);
    }

    public interface Condition {
        boolean holds();
    }

    /** Waits up to the given seconds for the condition; true when it came to hold. */
    public static boolean await(int seconds, Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            // Returns false instead of throwing, so the caller's assert gives the failure.
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
        return true;
    }
}
