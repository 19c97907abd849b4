/*
 * Exercises the BaseScreen resource readers on one menu screen started once for the whole class.
 * Each test that reads blocks calls openResource first, because the tests share the screen and its
 * static resource state. The reads cover typed arrays, images and sprites, which are compared with
 * known contents. The PNG test builds images directly from bytes, and the last two tests
 * round-trip ints and the high-score table through record stores.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** BaseScreen's block readers, PNG builder and record stores on the shipped files, run while the game idles in its menu. */
public class ResourceRulesTest {
    static MenuScreen screen;

    @BeforeClass
    public static void startGame() throws Exception {
        screen = Phone.startToMenu();
    }

    @Test
    public void intAndStringArraysTakeTheirCountFromTheBlock() {
        screen.openResource(0x70200, 0);
        assertArrayEquals(new int[] { -1, -2, -3, -4, -6, 53, 1, 0, 0, 1, 1 }, screen.readIntArray(0x2e34e2));
        String[] labels = screen.readStringArray(0x5c3743);
        assertEquals(11, labels.length);
        assertEquals("Stage Bonus", labels[2]);
        assertEquals("Summit Run", screen.readStringArray(0x13e3771)[4]);
        // a 16-bit block: the two leading bytes hold no element
        BaseScreen.resourceBytes = new byte[] { 0, 0x10, 0, 1, 0, 2 };
        // With the bytes replaced, id 0x60000 yields two elements, 1 and 2, read as big-endian
        // pairs after the two header bytes.
        assertArrayEquals(new int[] { 1, 2 }, screen.readIntArray(0x60000));
        screen.closeResource();
    }

    @Test
    public void aSeekBackwardsReopensTheFileAndAnotherIdSwitchesFiles() {
        screen.openResource(0x70200, 0);
        // The image read next is expected to lie before this block, so reaching it takes a
        // backward seek.
        screen.readStringArray(0x13e3771);
        Image loading = screen.readImage(90505713);
        assertEquals(96, loading.getWidth());
        assertEquals(48, loading.getHeight());
        // Opening a different id switches files, after which resourceId reads 1.
        screen.openResource(0xbd01, 0);
        assertEquals(1, BaseScreen.resourceId);
        Image ending = screen.readImage(0x8440000);
        assertEquals(160, ending.getWidth());
    }

    @Test
    public void aPaletteEntryWithAlphaGetsATransparencyChunk() {
        // one 1-bit row of index 0, zlib-compressed, with palette entry 0 fully transparent
        byte[] data = { 0x78, (byte) 0x9c, 0x63, 0x60, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01 };
        // getRGB fills this one-element buffer with the single pixel's ARGB value.
        int[] pixel = new int[1];
        BaseScreen.createPngImage(1, 1, 1, 0, data, new byte[] { 10, 20, 30 }).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // With an alpha argument of 0, palette entry 0 is fully transparent, so the top byte is 0.
        assertEquals(0, pixel[0] >>> 24);
        BaseScreen.createPngImage(1, 1, 1, 0xff, data, new byte[] { 10, 20, 30 }).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // With 0xff the pixel is opaque and takes the palette colour 10, 20, 30, that is 0x0a,
        // 0x14, 0x1e.
        assertEquals(0xff0a141e, pixel[0]);
    }

    @Test
    public void aSpriteHeaderWithAGridCarriesItsFrameMap() throws Exception {
        screen.openResource(0x70200, 0);
        SpriteImage rider = SpriteImage.load(1, 1, 17109815, -1, screen, 48);
        assertEquals(32, rider.width);
        assertEquals(24, rider.height);
        assertEquals(3, rider.frameMap.length);
        // Row 2 of the frame map repeats each frame index twice across eight entries.
        assertArrayEquals(new byte[] { 0, 0, 1, 1, 2, 2, 3, 3 }, rider.frameMap[2]);
        SpriteImage player = SpriteImage.load(9, 1, 68296595, -1, screen, 2);
        assertEquals(32, player.width);
        // Frame 2 starts at x 64, twice the 32-pixel width.
        assertEquals(64, player.offsetX[2]);
        assertNotNull(player.image);
    }

    @Test
    public void intsRoundTripThroughARecordStoreAndAShortRecordIsIgnored() {
        int[] prefs = { 7, -1, 3 };
        screen.saveIntsToStore("RulesTest", prefs);
        int[] back = new int[3];
        screen.readIntsFromStore("RulesTest", back);
        assertArrayEquals(prefs, back);
        // 16 bytes are fewer than 20 ints' worth of bytes: nothing is read
        int[] longer = new int[20];
        screen.readIntsFromStore("RulesTest", longer);
        // The target array keeps all its zeros.
        assertArrayEquals(new int[20], longer);
    }

    @Test
    public void theHighScoreTableRoundTripsThroughItsStore() {
        ChaseMIDlet.hiScores[1] = 4200;
        ChaseMIDlet.hiScoreLevels[1] = 3;
        ChaseMIDlet.hiScoreNames[1] = "ABC";
        screen.saveHiScores();
        // Only the score and name are cleared before loading, so those two assertions show that
        // the load restored them.
        ChaseMIDlet.hiScores[1] = 0;
        ChaseMIDlet.hiScoreNames[1] = "";
        screen.loadHiScores();
        assertEquals(4200, ChaseMIDlet.hiScores[1]);
        assertEquals(3, ChaseMIDlet.hiScoreLevels[1]);
        assertEquals("ABC", ChaseMIDlet.hiScoreNames[1]);
    }
}
