/*
 * Runs the game as a MIDlet: startApp puts the shared canvas on screen and starts one background
 * thread, and its run method drives the rest. That thread alternates between a menu screen and a
 * chain of up to five race screens. It swaps each onto the canvas and discards the previous one so
 * memory can be reclaimed. Scores and the four-row high score table are public static fields;
 * after each run the current score is inserted into the table before the menu returns.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ChaseMIDlet extends MIDlet implements Runnable {
    /**
     * Only startApp assigns it, and only while it is null, so resuming after pauseApp keeps the
     * running game loop instead of starting another.
     */
    public static Thread gameThread = null;

    public static Display display;

    public static ScreenCanvas gameCanvas = new ScreenCanvas();

    public static int curScore = 0;
    /**
     * Table row the latest score was inserted at, or -1 when it did not qualify; run sets it back
     * to -1 after each check.
     */
    public static int hiScoreSlot = -1;
    /**
     * hiScores, hiScoreNames and hiScoreLevels are parallel arrays, kept highest score first by
     * the insertion in run.
     */
    public static int[] hiScores = { 0, 0, 0, 0 };
    public static String[] hiScoreNames = { "MJT", "C K", "J C", "DIC" };
    public static int[] hiScoreLevels = { 0, 0, 0, 0 };
    public static int stageBonus = 0;
    public static int timeBonus = 0;
    public static int finalStageBonus = 0;
    public static int currentLevel = 0;
    public static int timeLeft = 0;
    public static boolean turboIconsAtBottom = false;
    public static int prefs[];

    public ChaseMIDlet() {
        gameCanvas.createBuffer(-1, -1);
        gameCanvas.initSounds();
    }

    public final void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(gameCanvas);

        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
        gameCanvas.paused = false;
    }

    public final void run() {
        int choice = 0;
        int idx;
        System.out.println("Midlet.Run()");

        gameCanvas.setBacklight(255);

        MenuScreen menuScreen = new MenuScreen(0);
        gameCanvas.setScreen(menuScreen);
        System.out.println("menuscreen created.");
        menuScreen.runIntro();
        do {
            int stage = 0;

            System.out.println("CurScore: " + curScore);

            // check to see if we have a high score
            inner: for (idx = 0; idx < hiScores.length; idx++) {
                if (curScore > hiScores[idx]) {
                    // if score is here, slide everyone else down and save this
                    // score
                    System.out.println("HiScore: " + idx);
                    hiScoreSlot = idx;
                    for (int L = hiScores.length - 1; L > idx; L--) {
                        System.out.println("L: " + L);
                        hiScoreNames[L] = hiScoreNames[L - 1];
                        hiScores[L] = hiScores[L - 1];
                        hiScoreLevels[L] = hiScoreLevels[L - 1];
                    }
                    hiScores[idx] = curScore;
                    hiScoreLevels[idx] = currentLevel;
                    break inner;
                }
            }

            if (hiScoreSlot >= 0) {
                System.gc();
                System.out.println("Memory Before HiScore: "
                        + Runtime.getRuntime().freeMemory());
                menuScreen.enterHighScore();
                System.gc();
                System.out.println("Memory After HiScore: "
                        + Runtime.getRuntime().freeMemory());
            }

            curScore = 0;
            hiScoreSlot = -1;

            choice = menuScreen.runMenu();

            switch (choice) {
            case 3:

                menuScreen.showHelpText();
                break;
            case 101:

                menuScreen.enterHighScore();
                break;
            default:
                // a choice of 255 or more quits the game
                if (choice >= 255) {
                    this.destroyApp(true);
                    notifyDestroyed();
                    return;
                }
                do {
                    menuScreen.showLevelIntro(stage);
                    // The menu is detached from the canvas and released before the race screen is
                    // allocated, so System.gc can reclaim it first.
                    menuScreen = null;
                    gameCanvas.setScreen(menuScreen);
                    System.gc();

                    SledRaceScreen levelScreen = new SledRaceScreen(stage);
                    gameCanvas.setScreen(levelScreen);
                    // The race result replaces choice, so the outer loop's test of choice also
                    // sees it; a result of 0 ends the stage chain without showing results.
                    choice = levelScreen.runRace();
                    levelScreen = null;
                    gameCanvas.setScreen(null);

                    System.gc();

                    gameCanvas.createBuffer(-1, -1);
                    menuScreen = new MenuScreen(0);
                    gameCanvas.setScreen(menuScreen);

                    if (choice != 0)
                        menuScreen.showStageResults(stage);

                    if (choice == 0) {
                        break;
                    }

                    stage++;
                } while (stage <= 4);

                // stage reaches 5 only when every race from 0 to 4 returned non-zero.
                if (stage == 5) {
                    menuScreen.runEnding();
                }
                break;
            }

        } while (choice < 255);

        this.destroyApp(true);
        notifyDestroyed();
    }

    public final void pauseApp() {

        gameCanvas.paused = true;
    }

    public final void destroyApp(boolean unconditional) {

    }
}
