/**
 * Moves one chasing racer along a scripted course. update eases a fixed-point horizontal position
 * toward a target lane offset and clamps it to the road width. It also steps through 11-int course
 * records in SledRaceScreen.levelData as speed accumulates phase, and eases speed toward a capped
 * target. Target lanes come from the LANE_OFFSETS row picked by the current record's lane count,
 * on a timer cycling through DELAYS. bump applies a collision, and reset jumps the racer a number
 * of rows ahead and onto a lane at once.
 */
public class Chaser {

    public int delay = 0;

    public int tableIndex = 0;

    /**
     * Start of the current record in levelData; a negative value makes update do nothing.
     */
    public int sequenceIndex;

    public int step;

    public int frameCounter;

    /**
     * Accumulates speed >> 8; every 64 units advances frameCounter by one row.
     */
    public int phase;

    /**
     * Pixels with 8 fractional bits; position >> 8 is what gets compared with targetLane and the
     * road edge.
     */
    public int position;

    public int targetLane;

    public SpriteImage sprite;

    public int lane;

    public int maxSpeed;

    /**
     * Same 8-bit fixed point, capped at 0x3fff by update and bump.
     */
    public int speed;

    /**
     * Grows by 5 - difficulty per bump; from 64 on, bumps are ignored and timed lane changes stop.
     */
    public int bumpCount;

    public int accel;

    public int targetSpeed;

    public int difficulty;

    public int delayIndex = 0;

    /**
     * Indexed by a record's lane count: rows 0 to 2 hold only the centre, while rows 3 and 4 cycle
     * through 16 offsets spaced 48 pixels apart.
     */
    public static final int LANE_OFFSETS[][] = {
            { 0 },
            { 0 },
            { 0 },
            { -48, 0, 48, 0, 48, -48, 48, -48, 0, 48, 0, 48, -48, 0, 48, -48 },
            { -24, -72, 24, -24, 72, 24, -72, 72, -72, -24, 24, -24, -24, 24,
                    72, -24 } };

    /**
     * Update counts between timed lane changes, read cyclically through delayIndex & 0xf.
     */
    public static final int DELAYS[] = { 40, 60, 40, 50,
            40, 60, 40, 40, 60, 50, 50,
            40, 50, 60, 60, 40 };

    public Chaser(int lane, SpriteImage sprite,
            int seq, int startPhase, int startPosition) {
        sequenceIndex = seq;
        frameCounter = 0;
        phase = startPhase;
        position = startPosition;
        targetSpeed = 0;
        speed = targetSpeed;
        bumpCount = 0;
        targetLane = startPosition;
        this.lane = lane;
        this.sprite = sprite;

        step = 0;

    }

    public final void setParams(int speed, int difficulty, int accel1)
    {
        maxSpeed = speed;
        this.difficulty = difficulty;
        // Shifting by 7 makes each unit of accel1 half a pixel per update, since position carries
        // 8 fractional bits.
        accel = accel1 << 7;
    }

    public final void update()
    {
        int lanes;

        if (sequenceIndex < 0)
            return;

        if (targetSpeed > maxSpeed)
        {
            targetSpeed = maxSpeed;
        }
        // The record's lane count sets both the road half-width below and the LANE_OFFSETS row
        // used for new targets.
        lanes = SledRaceScreen.levelData[sequenceIndex + 3];

        // Moves toward targetLane by accel per update and snaps onto it when a step would
        // overshoot.
        if (position >> 8 > targetLane)
        {
            position -= accel;
            if (position >> 8 < targetLane)
                position = targetLane << 8;
        }
        else
        if (position >> 8 < targetLane)
        {
            position += accel;
            if (position >> 8 > targetLane)
                position = targetLane << 8;
        }

        // Half the road width plus half the sprite. With 3 lanes and a 32-pixel sprite, tx = 72 +
        // 16 = 88, so position stays within ±88 and the target is pulled in with it.
        int tx = (48 * lanes >> 1) + (sprite.width >> 1);
        if (position >> 8 < -tx)
        {
            position = -(tx << 8);
            targetLane = position >> 8;

        }
        else
        if (position >> 8 > tx)
        {
            position = tx << 8;
            targetLane = position >> 8;
        }

        phase += speed >> 8;
        if (phase >= 64)
        {
            step++;
            frameCounter++;
            // A record lasts levelData[seq + 2] rows; its entry at seq + 10, times 11, is the
            // start of the next record.
            if (frameCounter >= SledRaceScreen.levelData[sequenceIndex + 2])
            {
                if (frameCounter >= SledRaceScreen.levelData[sequenceIndex + 2])
                {
                    sequenceIndex = 11 * SledRaceScreen.levelData[sequenceIndex + 10];
                    frameCounter = 0;
                }
                frameCounter = 0;
            }
            phase -= 64;
        }

        // Racers in lane 0 never take timed lane changes.
        if (lane != 0 && bumpCount < 64)
        {
            delay--;
            if (delay <= 0)

            {
                delay = DELAYS[delayIndex++];
                delayIndex &= 0xf;
                try {
                    // Rows with one entry throw once tableIndex passes 0; the empty catch keeps
                    // the old target lane, and tableIndex wraps either way.
                    targetLane = LANE_OFFSETS[lanes][tableIndex++];
                    System.out.println(" Choose lane: " + lanes +"(" + targetLane + ")");
                }
                catch (Exception ex) {

                }
                tableIndex &= 0xf;
            }
        }

        if (speed > 0x3fff)
        {
            speed = 0x3fff;
        }
        // Speed falls by 256 per update but rises by only 10, so a bump's boost drains fast while
        // recovery is gradual.
        if (speed > targetSpeed)
        {
            speed -= 256;
            if (speed < targetSpeed)
            {
                speed = targetSpeed;
            }
        }
        else if (speed < targetSpeed)
        {
            speed += 10;
        }
    }

    public final int bump(int intensity)
    {

        if (bumpCount >= 64)
        {
            return intensity;
        }

        // The closing speed plus 1024 is both added to this racer and taken from the caller.
        // Example: speed 2000, intensity 3000, difficulty 2 gives dist 2024, speed 4024, bumpCount
        // + 3, and a return of 976.
        int distFactor = intensity - speed;
        if (distFactor < 0)
        {
            distFactor = 0 - distFactor;
        }

        distFactor += 1024;

        int dist = distFactor;

        int lanes;

        lanes = SledRaceScreen.levelData[sequenceIndex + 3];

        // As in update, a row with one entry keeps the old target lane once tableIndex passes 0.
        try {
            targetLane = LANE_OFFSETS[lanes][tableIndex++];
        }
        catch (Exception ex) {
        }
        tableIndex &= 0xf;


        speed += dist;
        if (speed > 0x3fff)
        {
            speed = 0x3fff;
        }

        bumpCount += 5 - difficulty;

        intensity -= dist;
        if (intensity < 0)
        {
            intensity = 0;
        }
        System.out.println("End of bump");
        return intensity;
    }

    public final void reset(int seq, int row, int subRow, int stepsAhead)
    {
        phase = subRow;
        frameCounter = row;
        sequenceIndex = seq;
        step = 1;
        // Replays stepsAhead row advances, following record links as update does.
        while (step <= stepsAhead)
        {
            frameCounter++;
            step++;
            if (frameCounter >= SledRaceScreen.levelData[sequenceIndex + 2])
            {
                sequenceIndex = 11 * SledRaceScreen.levelData[sequenceIndex + 10];
                frameCounter = 0;
            }
        }

        int lanes = SledRaceScreen.levelData[sequenceIndex + 3];
        // Draws lanes until the target differs from the old position, so at least one draw always
        // happens when they start equal; a row with one entry is drawn from only at index 0.
        while (targetLane == position >> 8 && tableIndex < LANE_OFFSETS[lanes].length)
        {
            targetLane = LANE_OFFSETS[lanes][tableIndex++];
            tableIndex &= 0xf;
        }
        // The racer is placed directly on the new lane rather than easing over.
        position = targetLane << 8;
    }
}
