/*
 * Pauses the first race and inspects the segment rows between the horizon and the sled. Each row
 * is one pixel high and centred. Rows narrow and their frame grows toward the horizon, and both
 * stripe parities appear. Three trees and three rocks sit outside the road.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackLayoutTest {
    @Test
    public void fillSegmentsLaysOutTheFirstStagesTrackAhead() throws Exception {
        // the sled stands at the start of stage 1: six straight, flat rows of three lanes with a
        // tree left and a rock right of every odd row
        SledRaceScreen race = Phone.startRace();
        Phone.press(Phone.SOFT_LEFT);
        assertTrue(Phone.await(5, () -> race.paused));
        Thread.sleep(300);

        // horizonY sits segmentCount rows above y 219, one row for each one-pixel segment.
        assertEquals(219 - race.segmentCount, race.horizonY);
        // Three lanes of 48 give a half width of 72 at the nearest row.
        assertEquals(3 * 48 / 2, race.segments[0].halfWidth);
        int trees = 0, rocks = 0;
        boolean[] stripes = new boolean[2];
        for (int i = 0; i < race.segmentCount; i++) {
            Config row = race.segments[i];
            assertEquals(1, row.rowHeight);
            assertEquals(race.centerX, row.roadX);
            stripes[row.mode & 1] = true;
            if (i > 0) {
                assertTrue(row.halfWidth <= race.segments[i - 1].halfWidth);
                assertTrue(row.frame >= race.segments[i - 1].frame);
            }
            for (Node node = row.head; node != null; node = node.next) {
                // A tree counts only when its right edge, x plus width, is at or left of the
                // road's left edge.
                if (node.sprite == race.itemSprites[1] && node.x + node.sprite.width <= row.roadX - row.halfWidth) trees++;
                if (node.sprite == race.itemSprites[2] && node.x >= row.roadX + row.halfWidth) rocks++;
            }
        }
        assertEquals(7, race.segments[race.segmentCount - 1].frame);
        assertTrue(stripes[0] && stripes[1]);
        assertEquals(3, trees);
        assertEquals(3, rocks);
    }
}
