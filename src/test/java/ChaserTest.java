/*
 * Drives a Chaser by hand over stage 1's track block, checking row progress, lane steering
 * (positions in 1/256 pixels), speed limits and what a bump gives back to the sled.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Chaser's moves and bumps on stage 1's shipped track: record 0 has 6 rows of 3 lanes and leads to record 1. */
public class ChaserTest {
    Chaser rider;

    @Before
    public void loadTrack() {
        // The menu screen only reads resources; the track lands in the static levelData that the
        // rider reads, and it is loaded again before each test.
        BaseScreen reader = new MenuScreen(0);
        reader.openResource(0x70200, 0);
        SledRaceScreen.levelData = reader.readBlock(SledRaceScreen.levelTrackIds[0]);
        SpriteImage sprite = new SpriteImage();
        sprite.width = 32;
        rider = new Chaser(1, sprite, 0, 0, 0);
        rider.setParams(8192, 1, 4);
    }

    @Test
    public void updateFollowsTheTrackSteersToItsLaneAndSettlesAtItsSpeed() {
        rider.setParams(16384, 1, 4);
        rider.targetSpeed = 20000;
        rider.speed = 16384; // one row per update
        for (int i = 0; i < 6; i++) rider.update();
        assertEquals(16384, rider.targetSpeed);
        // Records are 11 bytes long, so 11 is the start of record 1: six one-row updates use up
        // record 0's six rows.
        assertEquals(11, rider.sequenceIndex);
        assertEquals(0, rider.frameCounter);

        // the first update picks a lane 48 pixels left; the five after it move 2 pixels each
        assertEquals(-48, rider.targetLane);
        assertEquals(-10 << 8, rider.position);
        // speed is capped at 0x3fff, then falls 256 an update towards a lower target
        rider.targetSpeed = 8000;
        rider.update();
        assertEquals(0x3fff - 256, rider.speed);
        rider.speed = 0;
        for (int i = 0; i < 30; i++) rider.update();
        assertEquals(-48 << 8, rider.position);
        assertEquals(300, rider.speed);
    }

    @Test
    public void aBumpSpeedsTheRiderUpAndTakesTheDifferenceFromTheSled() {
        rider.speed = 8192;
        // The sled gets back 16384 - 9216 = 7168, and the rider's speed is capped at 0x3fff.
        assertEquals(16384 - (8192 + 1024), rider.bump(16384));
        assertEquals(0x3fff, rider.speed);
        assertEquals(4, rider.bumpCount);
        assertEquals(0, rider.bump(100));
        // At bumpCount 64 the rider's speed stays as it is, and the sled keeps all of its own.
        rider.bumpCount = 64;
        rider.speed = 1000;
        assertEquals(5000, rider.bump(5000));
        assertEquals(1000, rider.speed);
    }

    @Test
    public void resetPlacesTheRiderRowsAheadOnALane() {
        // Eight rows ahead passes record 0's six and leaves the rider 2 rows into record 1.
        rider.reset(0, 0, 0, 8);
        assertEquals(11, rider.sequenceIndex);
        assertEquals(2, rider.frameCounter);
        assertEquals(-48 << 8, rider.position);
        assertEquals(-48, rider.targetLane);
    }

    @Test
    public void onARoadOfFewerThanThreeLanesTheRiderKeepsItsLaneAndPicksAgainOnAWiderOne() {
        // One record of 6 rows and 1 lane, whose next-record byte 0 points back to itself.
        SledRaceScreen.levelData = new byte[] { 0, 0, 6, 1, 0, 0, 0, 0, 0, 0, 0 }; // 1 lane, leads to itself
        rider.reset(0, 0, 0, 1);
        assertEquals(0, rider.position);
        rider.bump(16384);
        rider.bump(16384);
        assertEquals(0, rider.targetLane);
        rider.tableIndex = 15;
        rider.update();
        rider.update();
        assertEquals(0, rider.targetLane);

        // Byte 3 is the lane count; with 3 lanes and delay 1, the next update picks a lane again.
        SledRaceScreen.levelData[3] = 3;
        rider.delay = 1;
        rider.update();
        assertEquals(-48, rider.targetLane);
    }
}
