/*
 * Runs one level of a sled chase race on a MIDP canvas. runRace loads sprites, sounds and a track
 * of 11-byte records into levelData, and builds 36-row perspective tables. It then loops until
 * state reaches 255; each tick updates the countdown, speed, track position, steering, the three
 * Chaser objects and collisions, and ends with fillSegments. fillSegments walks the track ahead of
 * the player and fills the segments rows and the pooled spriteQueue nodes. drawFrame, reached
 * through paintContent once gameStage is 1, paints those rows with drawSegments and then the
 * player and HUD, while key handlers feed inputBits and state, which the loop reads on its next
 * tick.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps all race state in public fields shared by the tick loop, the painter and the key handlers;
 * runRace rebuilds the static tables for each race.
 */
public class SledRaceScreen extends BaseScreen 
{
	/**
	 * The 0 key toggles this; when false, fillSegments queues no roadside items, so they are
	 * neither drawn nor hit.
	 */
	public boolean itemsEnabled = true;
	/**
	 * When false, fillSegments does not queue trailA and trailB, which hides them and keeps them
	 * out of the collision scan.
	 */
	public boolean extrasVisible = true;
	/**
	 * The 8 key toggles this; when false, drawSegments paints no road fills but still draws each
	 * row's sprites.
	 */
	public boolean stripesVisible = true;
	/**
	 * The three bonus fields are added to ChaseMIDlet.curScore when the rider is caught.
	 */
	public int bonusDistance = 0;
	public int bonusCoins = 0;
	public int bonusTime = 0;

	/**
	 * Bits that a pressed direction key sets in inputBits, indexed by the key's slot among
	 * prefs[0] to prefs[3]: 4 speeds up, 8 brakes, 1 raises pitch and 2 lowers it.
	 */
	public static final int[] keyBits = {4, 8, 1, 2, 5, 6, 9, 10};

	/**
	 * The opposite bit that a press clears, so opposing directions are not held together: with
	 * inputBits 8, pressing slot 0 gives 8 & ~8 | 4 = 4.
	 */
	public static final int[] keyClearBits = {8, 4, 2, 1, 10, 9, 6, 5};

	/**
	 * Count of rows written by the last fillSegments call; segmentCount - 1 indexes the row being
	 * filled when roadside items are placed.
	 */
	public int segmentCount;

	/**
	 * Acceleration multiplier out of 256, indexed by speed >> 10 while speed is below 16384: at
	 * speed 15000 the index is 14, so a boostLevel of 256 adds 256 * 48 >> 8 = 48 per tick.
	 */
	public static final int[] speedCurve = 
	{ 
		256, 256, 256, 256, 256, 144, 144, 144, 128, 128,
		112, 112, 96, 80, 64, 48, 0
	};

	/**
	 * Signed offsets that fillSegments sums into curveX to bend the distant rows sideways.
	 */
	public byte[] curveOffsets;

	/**
	 * Scale factor out of 256 per row, 255 at index 0 falling to 7 at index 35; fillSegments stops
	 * once the scale is 16 or less.
	 */
	public static int[] laneTops;

	/**
	 * Per-row span in 1/256 sub-steps; fillSegments adds it to spanAccum to decide how many
	 * sub-steps each screen row covers.
	 */
	public static int[] laneScales;

	public static int[] laneWidths;

	/**
	 * Half the edge stripe width of each row; drawSegments doubles it, so row 0 gets 12-pixel
	 * edges.
	 */
	public static int[] laneOffsets;

	/**
	 * Gap between the road edge and the roadside items of each row: 73 pixels at row 0, shrinking
	 * with distance.
	 */
	public static int[] laneSpacings;

	/**
	 * Delays passed to traffic resets, taken in turn through frameIndex, which is masked to 0..15.
	 */
	public static final int[] frameDelays = { 8, 16, 12, 20, 14, 18, 8, 15, 20, 16, 12, 16, 15, 8, 20, 12 };

	/**
	 * Subtracted from the player's speed to give a respawned traffic chaser its speed.
	 */
	public static final int[] frameStepOffsets = { 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768, 768 };

	/**
	 * Per-level colours. Entry 0 fills above the backdrop; each row's mode high bits select a
	 * base, from which +1 is the sky, +3 and +4 the road fills, and +6 and +7 the edges.
	 */
	public static int[] palette;

	/**
	 * drawSegments takes it from the nearest row's palette base, and drawFrame uses it to fill
	 * below the backdrop.
	 */
	public int skyColor;

	/**
	 * Per-level resource ids and rider tuning, each indexed by levelIndex 0 to 4; the code checks
	 * parallaxSprite for null before using it.
	 */
	public static final int[] levelTrafficIds = {21500563, 21500563, 21500563, 21500563, 21500563};

	public static final int[] levelBackdropIds = {47122618, 63179298, 59444228, 77336010, 60887064};

	public static final int[] levelParallaxIds = {-1, -1, -1, -1, -1};

	public static final int[] levelRiderIds = {17109815, 16061370, 17503285, 17700027, 18289986};

	public static final int[] levelTrackIds = {80749922, 91563978, 87960197, 92286244, 93007844};

	public static final int[] levelPaletteIds = {10629802, 10629883, 10629964, 10367901, 10367980};

	/**
	 * Passed with levelRiderSpeeds and levelDifficulty to riderTrail.setParams.
	 */
	public static final int[] levelRiderAccels = { 4, 8, 4, 10, 10 };

	public static final int[] levelRiderSpeeds = {8192, 13312, 14336, 16383, 14336};

	public static final int[] levelDifficulty = { 1, 2, 3, 3, 4 };

	/**
	 * Item sprite ids; itemSprites is shifted by one, so an item nibble of 0 means no item, and a
	 * negative id leaves its slot null.
	 */
	public int[] itemSpriteIds;

	/**
	 * Per-level switch that swaps which fork branch each steering side selects; it is also the
	 * forkSprite frame.
	 */
	public int[] flipModes;

	/**
	 * Drawn with playerFrame, which the tick loop keeps between 0 and 8.
	 */
	public SpriteImage playerSprite;

	public SpriteImage backdropSprite;

	public SpriteImage parallaxSprite;

	public SpriteImage dustSprite;

	public SpriteImage glowSprite;

	public SpriteImage wheelSprite;

	public SpriteImage counterSprite;

	public SpriteImage[] itemSprites;

	public SpriteImage jumpSprite;

	public SpriteImage bonusSprite;

	public SpriteImage forkSprite;

	public SpriteImage trailSource;

	public SpriteImage riderSprite;

	public SpriteImage turboSprite;

	public SpriteImage gaugeSprite;

	public SpriteImage badgeSprite;

	public SpriteImage digitSprite;

	/**
	 * 36 rows, row 0 nearest; fillSegments rebuilds them every tick and drawSegments paints them
	 * far to near.
	 */
	public Config[] segments;

	/**
	 * Pool of 32 reusable sprite nodes; each fillSegments call hands them out in order from index
	 * 0 and chains them per row.
	 */
	public Node[] spriteQueue;

	/**
	 * The rider being chased; its step is its gap to the player in rows, and a bumpCount of 64
	 * during racing ends the race.
	 */
	public Chaser riderTrail;

	/**
	 * Two traffic chasers sharing trailSource; each respawns at the player when it leaves a 16-row
	 * window.
	 */
	public Chaser trailA;

	public Chaser trailB;

	/**
	 * Gauge value of at most 262144; it drains with speed while the rider is absent, and below
	 * 32768 it brings the rider on.
	 */
	public int depthMeter = 262144;

	/**
	 * Refill step per tick and drain factor: at speed 16384 the drain is 284 * 16384 >> 14 = 284
	 * per tick.
	 */
	public static int gravity = 284;

	/**
	 * Track of 11-byte records. Byte 1 holds the type in its low nibble and the palette base in
	 * its high bits; byte 2 is the row count, byte 3 the road half-width in 48-pixel units, and
	 * byte 4 a per-row value feeding row height and trickScore. Bytes 5 and 6 are a signed curve,
	 * 7 and 8 the side items, and 10 the next record's index.
	 */
	public static byte[] levelData;

	/**
	 * Half the canvas width; centerY is also set to half the width and gives playerX its start
	 * value.
	 */
	public int centerX;

	public int centerY;

	public int baseY;

	public int playerX;

	public int playerY;

	public int playerFrame;

	/**
	 * Screen y of the farthest row; fillSegments moves it up by each row height and drawSegments
	 * starts painting there.
	 */
	public int horizonY;

	public Font hudFont;

	/**
	 * Sum of the signed curve values of the rows passed; its high part bends the road and drifts
	 * steerAngle.
	 */
	public int spinAccum = 0;

	/**
	 * Grows by spinDirection on each row inside a split, pushing the two roads apart; it is
	 * negated when the chosen branch changes.
	 */
	public int spinVelocity = 0;

	/**
	 * 0 outside a split, or 4 or -4 for the branch chosen by the sign of steerAngle.
	 */
	public int spinDirection = 0;

	/**
	 * Half-width of the last split row, negated on the -4 branch, kept as an offset for later
	 * normal rows.
	 */
	public int lastOffset;

	/**
	 * Returned by runRace: 2 after a catch or the # key, otherwise 0.
	 */
	public int exitCode;

	public int frameIndex = 0;

	public int levelIndex = 0;

	public int shimmerPhase = 0;

	/**
	 * Sub-row position from 0 to 63; speed >> 8 is added each tick, and every 64 advances one
	 * track row.
	 */
	public int fracAccum;

	/**
	 * Rows passed within the current record, compared with its byte 2.
	 */
	public int frameCounter = 0;

	/**
	 * Sideways road offset at full scale; curves, leaning and slides add to it, and fillSegments
	 * shifts each row by it scaled.
	 */
	public int steerAngle;

	/**
	 * Slide impulse set by collisions and hard leans, decaying by 256 each tick.
	 */
	public int tiltTarget = 0;

	/**
	 * 256 units move one sub-step per tick, so 16384 moves one whole row per tick.
	 */
	public int speed = 0;

	/**
	 * Remainder below 512 of curve times speed, carried between rows so gentle curves still turn.
	 */
	public int yawAccum = 0;

	public int yawStep = 0;

	public int tiltVelocity = 0;

	/**
	 * 0 racing, 250 pausing, 254 slowing to a stop, 255 leaving the loop; a negative level in the
	 * constructor sets 100, which no update case handles.
	 */
	public int state = 0;

	/**
	 * Held direction bits from keyBits, read by each tick.
	 */
	public int inputBits = 0;

	/**
	 * Ticks since tiltTarget became nonzero; the jump sprite shows for the first 12.
	 */
	public int jumpTicks = 0;

	/**
	 * Wheel spray frame from 0 to 7, drawn as an even left frame and an odd right frame.
	 */
	public int shimmerIndex = 0;

	public boolean tilting = false;

	/**
	 * Set when the rider first appears; this switches the music, resets the clock to 60 and shows
	 * the badge.
	 */
	public boolean warned = false;

	public boolean paused = false;

	/**
	 * Set in state 254; steering stops, and pitch then follows the curve.
	 */
	public boolean finishing = false;

	/**
	 * Shows the fork sign while the record that follows in the array is a split.
	 */
	public boolean spinnable = false;

	/**
	 * True while the current record is type 2; each row inside it rereads steerAngle to choose a
	 * branch.
	 */
	public boolean bankLeft = false;

	/**
	 * Spin-out after a fast hit on a side item; speed stays 0 until steerAngle reaches
	 * spinVelocity.
	 */
	public boolean spinning = false;

	/**
	 * Countdown digits starting at 69, stepping once per 16 ticks.
	 */
	public int timeTens;

	public int timeOnes;

	public int stateTimer;

	/**
	 * Lean from -256 to 256, moved 64 per tick by keys.
	 */
	public int pitch = 0;

	/**
	 * Throttle from -512 when braking to 256.
	 */
	public int boostLevel = 0;

	public boolean turboIconsAtBottom = false;

	public int raceMusic;

	public int chaseMusic;

	public int startSound;

	public int turboSound;

	public int timeUpSound;

	public int collisionSound;

	public int slideSound;

	/**
	 * Turbo countdown from 100, started by prefs[5] only while it is 0; one turbo is used up when
	 * it reaches 1.
	 */
	public int boostTimer = 0;

	public int turbosLeft = 3;

	public int trickScore;

	/**
	 * Byte offset of the current track record, a record index times 11.
	 */
	public int frameOffset = 0;

	public long tickStart;

	/**
	 * drawFrame turns this into frames per second.
	 */
	public long frameTimeMs;

	public long paintStart;

	public long paintTimeMs;

	public long updateStart;

	public long updateTimeMs;

	public long segStart;

	public long segTimeMs;

	/**
	 * 0 while loading or after the race, 1 while racing; paintContent paints the race and the key
	 * handlers respond only on 1.
	 */
	public int gameStage = 0;

	public SledRaceScreen(int levelIndex) 
	{
		this.levelIndex = levelIndex;

		if(this.levelIndex < 0)
		{
			this.levelIndex = 0;

			this.state = 100;
		}
		this.turboIconsAtBottom = ChaseMIDlet.turboIconsAtBottom;
	}

	/**
	 * A null image returns at once; runRace nulls image before it drops backGraphics, so its later
	 * calls stop here.
	 */
	public final void showLoadingImage(int stage, Image image) 
	{
		if(image == null)
		{
			return;
		}
		super.clearScreen();

		backGraphics.setColor(0);

		backGraphics.getFont();

		// Shift binds looser than minus, so this is (width - imageWidth) / 2.
		int x = canvas.width - image.getWidth() >> 1;

		int y = canvas.height - image.getHeight() >> 1;

		backGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);

		backGraphics.drawString("Loading...", canvas.width >> 1, y + 2, Graphics.TOP | Graphics.HCENTER);

		canvas.flush();

		System.gc();
	}

	/**
	 * Loads everything, runs the tick loop until state reaches 255, frees the sprites and returns
	 * exitCode; paint and key events interleave with the loop through the shared fields.
	 */
	public final int runRace() 
	{
		canvas.reset();

		Image image = null;

		super.openResource(459264, 0);

		this.hudFont = super.chooseFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 12);

		this.backGraphics.setFont(this.hudFont);

		image = super.readImage(90505713);

		showLoadingImage(7, image);

		// Defaults come from the resource, then any saved Prefs record overwrites them.
		ChaseMIDlet.prefs = super.readIntArray(3028194);

		super.readIntsFromStore("Prefs", ChaseMIDlet.prefs);

		try
		{
			// The back buffer is dropped so System.gc can reclaim it before the sprite loads; an
			// IOException ends loading at the point it occurs.
			image = null;

			canvas.releaseImages();

			this.backGraphics = null;

			this.backImage = null;

			System.gc();

			this.backdropSprite = SpriteImage.load(1, 1, levelBackdropIds[levelIndex], -1, this, 2);

			this.parallaxSprite = SpriteImage.load(1, 1, levelParallaxIds[levelIndex], -1, this, 2);

			showLoadingImage(6, image);

			this.riderSprite = SpriteImage.load(1, 1, levelRiderIds[levelIndex], -1, this, 48);

			this.riderSprite.splitFrames(4);

			// Rider chaser tuned per level; the two traffic chasers below share trailSource and
			// fixed tuning.
			this.riderTrail = new Chaser(1, this.riderSprite, -1, 0, 0);

			this.riderTrail.setParams(levelRiderSpeeds[levelIndex], levelDifficulty[levelIndex], levelRiderAccels[levelIndex]);

			this.trailSource = SpriteImage.load(1, 1, levelTrafficIds[levelIndex], -1, this, 48);

			this.trailSource.splitFrames(4);

			this.trailA = new Chaser(0, this.trailSource, -1, 0, 0);

			this.trailA.setParams(11520, 0, 5);

			this.trailB = new Chaser(0, this.trailSource, -1, 0, 0);

			this.trailB.setParams(11520, 0, 5);

			this.playerSprite = SpriteImage.load(9, 1, 68296595, -1, this, 2);

			System.gc();

			this.itemSpriteIds = super.readIntArray(1979641);

			// Each item sprite gets 8 frames, one per depth slot seg.frame 0 to 7.
			this.itemSprites = new SpriteImage[this.itemSpriteIds.length + 1];

			this.itemSprites[0] = null;

			for(int i = 1; i <= this.itemSpriteIds.length; i++)
			{
				if(this.itemSpriteIds[i - 1] >= 0)
				{
					this.itemSprites[i] = SpriteImage.load(1, 1, this.itemSpriteIds[i - 1], -1, this, 48);

					this.itemSprites[i].splitFrames(8);
				}
			}
			System.gc();

			showLoadingImage(5, image);

			this.dustSprite = SpriteImage.load(1, 1, 7871986, -1, this, 48);

			this.dustSprite.splitFrames(8);

			this.glowSprite = SpriteImage.load(1, 1, 13966894, -1, this, 48);

			this.glowSprite.splitFrames(8);

			this.counterSprite = SpriteImage.load(10, 1, 15409564, -1, this, 2);

			this.turboSprite = SpriteImage.load(2, 1, 7080068, -1, this, 2);

			this.gaugeSprite = SpriteImage.load(1, 1, 3347065, -1, this, 2);

			this.badgeSprite = SpriteImage.load(1, 1, 3351058, -1, this, 2);

			this.digitSprite = SpriteImage.load(1, 4, 3613228, -1, this, 2);

			System.gc();

			showLoadingImage(4, image);

			System.gc();

			this.bonusSprite = SpriteImage.load(1, 1, 8921672, -1, this, 2);

			this.forkSprite = SpriteImage.load(2, 1, 13574796, -1, this, 2);

			this.wheelSprite = SpriteImage.load(2, 8, 33366772, -1, this, 2);

			this.jumpSprite = SpriteImage.load(1, 4, 43721715, -1, this, 2);

			System.gc();

			showLoadingImage(3, image);

			System.gc();
		}
		catch (IOException ioe){}
		showLoadingImage(2, image);

		this.centerX = canvas.width >> 1;

		this.centerY = canvas.width >> 1;

		// The backdrop sits 36 pixels above the bottom; x and y of the backdrop and parallax
		// sprites are kept in 8.8 fixed point.
		this.baseY = canvas.height - 36 - this.backdropSprite.height;

		this.forkSprite.x = canvas.width - this.forkSprite.width >> 1;

		this.forkSprite.y = canvas.height - this.forkSprite.height >> 1;

		this.backdropSprite.y = this.baseY << 8;

		this.backdropSprite.scaleShift = 8;

		if(this.parallaxSprite != null)
		{
			this.parallaxSprite.y = canvas.height - 36 - this.parallaxSprite.height << 8;

			this.parallaxSprite.scaleShift = 8;
		}
		this.playerX = this.centerY;

		this.playerY = canvas.height - this.playerSprite.height - 4;

		this.steerAngle = 0;

		this.trickScore = 0;

		this.counterSprite.x = this.centerX - this.counterSprite.width;

		this.counterSprite.y = 4;

		this.badgeSprite.x = 4;

		this.badgeSprite.y = canvas.height - this.badgeSprite.height >> 1;

		this.gaugeSprite.x = canvas.width - this.gaugeSprite.width - 4;

		this.gaugeSprite.y = canvas.height - this.gaugeSprite.height >> 1;

		this.timeOnes = 9;

		this.timeTens = 6;

		this.stateTimer = 0;

		showLoadingImage(1, image);

		laneTops = new int[36];

		laneScales = new int[36];

		this.segments = new Config[36];

		laneOffsets = new int[36];

		laneWidths = new int[36];

		laneSpacings = new int[36];

		this.spriteQueue = new Node[32];

		for(int i = 0; i < 32; i++)
		{
			this.spriteQueue[i] = new Node();
		}
		int laneShift = 9;

		int idx = 0;

		// val falls by 1820 per row, from 65535 at row 0 to 1835 at row 35.
		int val = 65535;

		// per-row perspective tables, from the nearest row outwards
		while(idx < 36)
		{
			this.segments[idx] = new Config();

			laneTops[idx] = val >> 8;

			// The shift applies after the subtraction: row 2 gives (4194304 - 64 * 61895) >> 9 =
			// 455, while rows 0 and 1 come out below 256 and are raised to it.
			laneScales[idx] = 4194304 - 64 * val >> laneShift;

			if(laneScales[idx] < 256)
			{
				laneScales[idx] = 256;
			}
			// Made even before halving: row 0 gives 393210 >> 15 = 11, raised to 13 and halved to
			// 6.
			int tmp = 6 * val >> 15;

			if((tmp & 1) != 0)
			{
				tmp += 2;
			}
			laneOffsets[idx] = tmp >> 1;

			laneWidths[idx] = 48 * val >> 8;

			laneSpacings[idx] = 74 * val >> 16;

			idx++;

			val -= 1820;
		}
		showLoadingImage(0, image);

		image = null;

		System.gc();

		super.openResource(-1, 0);

		this.curveOffsets = super.readBlock(4269377);

		levelData = super.readBlock(levelTrackIds[this.levelIndex]);

		int[] forkRecords = super.readIntArray(1455242);

		int[] rejoinTargetsA = super.readIntArray(1455253);

		int[] forkBranchRecords = super.readIntArray(1455275);

		int[] rejoinRecordsA = super.readIntArray(1455286);

		int[] rejoinTargetsB = super.readIntArray(1455297);

		int[] rejoinRecordsB = super.readIntArray(1455308);

		this.flipModes = super.readIntArray(1455264);

		// Rewrites byte 10, the next-record index, of two per-level records so each leads to its
		// target; the table values are record indices, and times 11 they become byte offsets.
		levelData[rejoinRecordsB[this.levelIndex] * 11 + 10] = (byte) rejoinTargetsB[this.levelIndex];

		levelData[rejoinRecordsA[this.levelIndex] * 11 + 10] = (byte) rejoinTargetsA[this.levelIndex];

		palette = super.readIntArray(levelPaletteIds[levelIndex]);

		super.readIntArray(1455319);

		super.openResource(48385, 0);

		this.raceMusic = super.loadSound(-1);

		this.chaseMusic = super.loadSound(-1);

		this.startSound = super.loadSound(-1);

		this.turboSound = super.loadSound(3147137);

		this.collisionSound = super.loadSound(2426265);

		super.loadSound(-1);

		super.loadSound(-1);

		this.slideSound = super.loadSound(3540396);

		this.timeUpSound = super.loadSound(4261319);

		super.closeResource();

		image = null;

		this.exitCode = 0;

		this.speed = 0;

		playMusic(this.raceMusic, 0, 100);

		playSoundEffect(this.startSound, 1, 0);

		// From here paintContent draws the race and key presses are handled.
		this.gameStage = 1;

		super.sleepFrame(0L);

		// Each pass is one tick: state update, movement unless paused, fillSegments, collisions,
		// then sleepFrame.
		while(this.state < 255)
		{
			this.tickStart = System.currentTimeMillis();

			switch(this.state)
			{
			case 0:
				// The countdown ticks once every 16 frames; at zero with timeTens 0 the race
				// ends, otherwise the tens digit borrows.
				if(this.stateTimer++ >= 15)
				{
					this.stateTimer = 0;

					if(--this.timeOnes < 0)
					{
						if(this.timeTens == 0)
						{
							this.state = 254;

							this.stateTimer = 0;

							this.timeOnes = 0;

							super.stopSound(this.raceMusic);

							super.stopSound(this.chaseMusic);

							playSoundEffect(this.timeUpSound, 1, 99);
						}
						else 
						{
							this.timeTens--;

							this.timeOnes = 9;
						}
					}
				}
				// Up adds 32 per tick to a cap of 256, down subtracts 64 to a floor of -512, and
				// with neither held the throttle moves 256 toward zero.
				if((this.inputBits & 4) > 0)
				{
					this.boostLevel += 32;

					if(this.boostLevel > 256)
					{
						this.boostLevel = 256;
					}
					// prefs[8] == 1 stops the boost from crossing zero in one press, so up
					// cannot cancel an active brake beyond neutral.
					if(ChaseMIDlet.prefs[8] == 1 && this.boostLevel < 0)
					{
						this.boostLevel = 0;
					}
				}
				else
				{
					if((this.inputBits & 8) > 0)
					{
						this.boostLevel -= 64;

						if(this.boostLevel < -512)
						{
							this.boostLevel = -512;
						}
						if(ChaseMIDlet.prefs[8] == 1 && this.boostLevel > 0)
						{
							this.boostLevel = 0;
						}
					}
					else
					{
						if(this.boostLevel > 0)
						{
							this.boostLevel -= 256;
						}
						else
						{
							if(this.boostLevel < 0)
							{
								this.boostLevel += 256;
							}
						}
					}
				}
				// Coasting loses 200 per tick. During turbo, speed gains boostLevel * 2 up to
				// 24575 while boostTimer counts down. Otherwise speed above 16384 bleeds 352 per
				// tick and lower speed gains boostLevel scaled by speedCurve, and a negative
				// boostLevel is added directly as braking.
				if(this.boostLevel == 0)
				{
					this.speed -= 200;
				}
				else
				{
					if(this.boostLevel > 0)
					{
						if(this.boostTimer > 0 && this.turbosLeft > 0)
						{
							if(this.boostTimer == 1)
							{
								this.turbosLeft--;
							}
							else
							{
								// The sound starts on the first turbo tick, while boostTimer still
								// holds 100.
								if(this.boostTimer == 100)
								{
									playSoundEffect(this.turboSound, 1, 0);
								}
							}
							this.speed += this.boostLevel * 512 >> 8;

							if(this.speed > 24575)
							{
								this.speed = 24575;
							}
							this.boostTimer--;
						}
						else
						{
							if(this.speed >= 16384)
							{
								this.speed -= 352;
							}
							else
							{
								this.speed += this.boostLevel * 
										speedCurve[this.speed >> 10] 
												>> 8;
							}
						}
					}
					else
					{
						this.speed += this.boostLevel;
					}
				}
				if(this.speed < 0)
				{
					this.speed = 0;
				}
				break;

			case 250:
				this.paused = true;
				break;

			case 254:
				this.finishing = true;
				// Brakes 256 per tick; stateTimer counts only once speed is 0, and the tick that
				// finds it above 50 moves on to state 255.
				if(this.speed >= 256)
				{
					this.speed -= 256;
				}
				else
				{
					this.speed = 0;
				}
				if(this.speed <= 0 && this.stateTimer++ > 50)
				{
					this.state++;
				}
				break;

			default:
				break;
			}

			if(!this.paused)
			{
				// Speed 24575 gives speedStep 95: one row per tick with 31 carried; below 256
				// nothing moves.
				int speedStep = this.speed >> 8;

				this.fracAccum += speedStep;

				int lapOffset = levelData[this.frameOffset + 3] * 48 
						- this.playerSprite.width >> 1;

				while(this.fracAccum >= 64)
				{
					// Type of the record being left, compared after the jump to detect entering or
					// leaving a split.
					int prevType = levelData[this.frameOffset + 1] & 0xf;

					if(this.speed != 0)
					{
						this.frameCounter++;

						// A chaser's step counts rows from the player, so each row the player
						// gains lowers it by one.
						this.riderTrail.step--;

						this.trailA.step--;

						this.trailB.step--;

						// When the record is done, byte 10 names the next record, and its index
						// times 11 is that record's byte offset.
						if(this.frameCounter >= levelData[this.frameOffset + 2])
						{
							this.frameOffset = levelData[this.frameOffset + 10] * 11;

							this.frameCounter = 0;

							if((levelData[this.frameOffset + 1] & 0xf) == 2)
							{
								this.bankLeft = true;

								if(prevType == 2)
								{
									this.spinnable = false;
								}
							}
							else
							{
								this.bankLeft = false;

								if(prevType == 2)
								{
									this.spinDirection = 0;
								}
							}
							// The fork sign turns on when the record that follows in the array,
							// not the byte 10 successor, is a split.
							if((levelData[this.frameOffset + 1] & 0xf) != 2
									&& (levelData[this.frameOffset + 11 + 1] & 0xf) == 2)
							{
								this.spinnable = true;
							}
						}
						this.trickScore += levelData[this.frameOffset + 4] 
								* speedStep;

						this.spinVelocity += this.spinDirection;

						// Little-endian signed 16-bit value: the low byte is masked and the high
						// byte sign-extended, so 0x10, 0xFF gives 16 | -256 = -240.
						this.spinAccum += 0xFF & levelData[this.frameOffset + 5] | levelData[this.frameOffset + 5 + 1] << 8;

						this.fracAccum -= 64;
					}
					// Inside a split, the sign of steerAngle picks the branch on each row. On a
					// change, spinVelocity flips and the fork record's byte 10 is rewritten to
					// lead either to the record after it or to forkBranchRecords, with the pairing
					// swapped by flipModes.
					if(this.bankLeft)
					{
						if(this.steerAngle < 0)
						{
							if(this.spinDirection != 4)
							{
								this.spinVelocity = 0 - this.spinVelocity;

								if(this.flipModes[this.levelIndex] != 0)
								{
									levelData[forkRecords[this.levelIndex] * 11 + 10] = (byte)(forkRecords[this.levelIndex] + 1);
								}
								else
								{
									levelData[forkRecords[this.levelIndex] * 11 + 10] = (byte) forkBranchRecords[this.levelIndex];
								}
							}
							this.spinDirection = 4;
						}
						else 
						{
							if(this.spinDirection != -4)
							{
								this.spinVelocity = 0 - this.spinVelocity;

								if(this.flipModes[this.levelIndex] != 0)
								{
									levelData[forkRecords[this.levelIndex] * 11 + 10] = (byte) forkBranchRecords[this.levelIndex];
								}
								else
								{
									levelData[forkRecords[this.levelIndex] * 11 + 10] = (byte)(forkRecords[this.levelIndex] + 1);
								}
							}
							this.spinDirection = -4;
						}
					}
					// Outside a split, speedStep becomes the curve's high part; on the -4 branch
					// it is negated.
					if(this.spinDirection == 0)
					{
						speedStep = this.spinAccum >> 8;
					}
					else
					{
						if(this.spinDirection < 0)
						{
							speedStep = -(this.spinAccum >> 8);
						}
					}
					// Curve times speed accumulates, and whole 512s become yawStep. Adding 192 per
					// row gives yawStep 1 on the third row with 64 left; negative sums floor, so
					// -192 gives -1 with 320 left.
					this.yawAccum += speedStep * (this.speed >> 8);

					this.yawStep = this.yawAccum >> 9;

					this.yawAccum -= this.yawStep << 9;

					this.tilting = false;

					// The backdrop scrolls against the curve and wraps into the range from -width
					// * 256 to 0; the parallax layer moves twice as fast.
					this.backdropSprite.x -= speedStep * (this.speed >> 10);

					if(this.backdropSprite.x > 0)
					{
						this.backdropSprite.x -= this.backdropSprite.width << 8;
					}
					else if(this.backdropSprite.x < -(this.backdropSprite.width << 8))
					{
						this.backdropSprite.x += this.backdropSprite.width << 8;
					}
					if(this.parallaxSprite != null)
					{
						this.parallaxSprite.x -= speedStep * (this.speed >> 9);

						if(this.parallaxSprite.x > 0)
						{
							this.parallaxSprite.x -= this.parallaxSprite.width << 8;
						}
						else if(this.parallaxSprite.x < -(this.parallaxSprite.width << 8))
						{
							this.parallaxSprite.x += this.parallaxSprite.width << 8;
						}
					}
					// Leaning fully one way while the curve pushes 12 or more the other way starts
					// a slide of 768.
					if(this.tiltVelocity >= 12 && this.yawStep <= -12)
					{
						playSoundEffect(this.slideSound, 1, 2);

						this.tiltTarget -= 768;
					}
					else
					{
						if(this.tiltVelocity <= -12 && this.yawStep >= 12)
						{
							playSoundEffect(this.slideSound, 1, 2);

							this.tiltTarget += 768;
						}
					}
					// Outside finishing, the curve drifts the road; while finishing, pitch instead
					// follows -yawStep * 256, held within ±256.
					if(!this.finishing)
					{
						this.steerAngle += this.yawStep;
						continue;
					}
					this.pitch = -(this.yawStep << 8);

					if(this.pitch < -256)
					{
						this.pitch = -256;
					}
					else if(this.pitch > 256)
					{
						this.pitch = 256;
					}
				}
				// Spin-out holds speed and throttle at 0 while steerAngle moves 6 per tick toward
				// spinVelocity and snaps to it once past: -20 with spinVelocity 0 goes -14, -8,
				// -2, then 0.
				if(this.spinning)
				{
					this.tilting = false;

					this.pitch = 0;

					this.speed = 0;

					this.boostLevel = 0;

					this.tiltTarget = 0;

					if(this.steerAngle - this.spinVelocity == 0)
					{
						this.spinning = false;
					}
					else
					{
						System.out.println("Spin code: " + this.steerAngle);

						if(this.steerAngle - this.spinVelocity < 0)
						{
							this.steerAngle += 6;

							System.out.println("Spin code A: " + this.steerAngle);

							if(this.steerAngle - this.spinVelocity >= 0)
							{
								this.steerAngle = this.spinVelocity;

								this.spinning = false;
							}
						}
						else
						{
							if(this.steerAngle - this.spinVelocity > 0)
							{
								this.steerAngle -= 6;

								System.out.println("Spin code A: " + this.steerAngle);

								if(this.steerAngle - this.spinVelocity <= 0)
								{
									this.steerAngle = this.spinVelocity;

									this.spinning = false;
								}
							}
						}
					}
				}
				else
				{
					// Keys move pitch 64 per tick up to ±256; when released it returns 64 per tick
					// to 0, and tiltVelocity is pitch scaled to ±12.
					if((this.inputBits & 1) > 0)
					{
						this.pitch += 64;

						if(this.pitch > 256)
						{
							this.pitch = 256;
						}
					}
					else if((this.inputBits & 2) > 0)
					{
						this.pitch -= 64;

						if(this.pitch < -256)
						{
							this.pitch = -256;
						}
					}
					else if(this.pitch > 0)
					{
						this.pitch -= 64;
					}
					else if(this.pitch < 0)
					{
						this.pitch += 64;
					}
					this.tiltVelocity = this.pitch * 12 >> 8;
				}
				// Pitch 128 gives frame 2; a full lean gives 0 or 8, moved in to 1 or 7, so the
				// end frames come only from tiltTarget below.
				this.playerFrame = 4 - (this.pitch >> 6);

				if(this.playerFrame == 0)
				{
					this.playerFrame = 1;
				}
				else 
				{
					if(this.playerFrame == 8)
					{
						this.playerFrame = 7;
					}
				}
				// tiltTarget decays by 256 toward 0 and shifts the frame and steering: 4096 decays
				// to 3840, adding 3 to playerFrame and 15 to tiltVelocity.
				if(this.tiltTarget != 0)
				{
					this.tilting = true;

					if(this.tiltTarget > 0)
					{
						if(this.tiltTarget >= 256)
						{
							this.tiltTarget -= 256;
						}
						else
						{
							this.tiltTarget = 0;
						}
					}
					else
					{
						if(this.tiltTarget < 0)
						{
							if(this.tiltTarget <= -256)
							{
								this.tiltTarget += 256;
							}
							else
							{
								this.tiltTarget = 0;
							}
						}
					}
					this.playerFrame += this.tiltTarget >> 10;

					this.tiltVelocity += this.tiltTarget >> 8;
				}
				if(this.playerFrame < 0)
				{
					this.playerFrame = 0;
				}
				else if(this.playerFrame > 8)
				{
					this.playerFrame = 8;
				}
				if(!this.finishing && !this.spinning)
				{
					this.steerAngle += this.tiltVelocity;
				}
				// Cycles 0, 4, 8, 12; drawSegments uses it to offset the dust and glow frames.
				this.shimmerPhase += 4;

				if(this.shimmerPhase >= 16)
				{
					this.shimmerPhase = 0;
				}
				// A traffic chaser beyond 16 rows or below 0 is retired. A retired one respawns at
				// the player's track position, taking the other chaser's lateral position, the
				// next frameDelays entry, and the player's speed less 768.
				if(this.trailA.sequenceIndex >= 0)
				{
					this.trailA.update();

					if(this.trailA.step > 16 || this.trailA.step < 0)
					{
						this.trailA.sequenceIndex = -1;
					}
				}
				else
				{
					this.trailA.position = this.trailB.position;

					this.trailA.reset(this.frameOffset, this.frameCounter, 
							this.fracAccum, frameDelays[this.frameIndex++]);

					this.frameIndex &= 0xF;

					this.trailA.speed = this.speed
							- frameStepOffsets[this.frameIndex];

					this.trailA.targetSpeed = this.trailA.speed;
				}
				if(this.trailB.sequenceIndex >= 0)
				{
					this.trailB.update();

					if(this.trailB.step > 16 || this.trailB.step < 0)
					{
						this.trailB.sequenceIndex = -1;
					}
				}
				else 
				{
					this.trailB.position = this.trailA.position;

					this.trailB.reset(this.frameOffset, this.frameCounter,
							this.fracAccum, frameDelays[this.frameIndex++]);

					this.frameIndex &= 0xF;

					this.trailB.speed = this.speed
							- frameStepOffsets[this.frameIndex];

					this.trailB.targetSpeed = this.trailB.speed;
				}
				// An active rider that falls under 12 sub-steps ahead of the player is moved 12
				// sub-steps ahead of it, rolling into the next row and record as the player's
				// advance does. depthMeter then shows the rider's lead, 12288 at step 3, and
				// beyond 10 rows the rider is retired with the meter at 32768.
				if(this.riderTrail.sequenceIndex >= 0)
				{
					this.riderTrail.update();

					if((this.riderTrail.step << 6) + this.riderTrail.phase < 12)
					{
						this.riderTrail.sequenceIndex = this.frameOffset;

						this.riderTrail.frameCounter = this.frameCounter;

						this.riderTrail.phase = this.fracAccum + 12;

						this.riderTrail.step = 0;

						if(this.riderTrail.phase >= 64)
						{
							this.riderTrail.step++;

							this.riderTrail.phase -= 64;

							this.riderTrail.frameCounter++;

							if(this.riderTrail.frameCounter >= levelData[this.riderTrail.sequenceIndex + 2])
							{
								this.riderTrail.sequenceIndex = levelData[this.riderTrail.sequenceIndex + 10] * 11;

								this.riderTrail.frameCounter = 0;
							}
						}
					}
					this.depthMeter = this.riderTrail.step << 12;

					if(this.riderTrail.step > 10)
					{
						this.riderTrail.sequenceIndex = -1;

						this.depthMeter = 32768;
					}
				}
				else
				{
					// With no rider, moving above speed 64 drains depthMeter, and below 32768 the
					// rider spawns at the player with speed 12288; at speed 64 or less the meter
					// refills by gravity up to 262144.
					if(this.speed > 64)
					{
						this.riderTrail.step = 0;

						this.depthMeter -= gravity * this.speed >> 14;

						if(this.depthMeter < 32768)
						{
							if(!this.warned)
							{
								this.warned = true;

								super.stopSound(this.raceMusic);

								playMusic(this.chaseMusic, 0, 100);

								this.timeTens = 6;

								this.timeOnes = 0;
							}
							this.riderTrail.reset(this.frameOffset, 
									this.frameCounter, this.fracAccum, 8);

							this.riderTrail.speed = 12288;

							this.riderTrail.targetSpeed = 12288;
						}
					}
					else
					{
						this.depthMeter += gravity;

						if(this.depthMeter > 262144)
						{
							this.depthMeter = 262144;
						}
					}
				}
			}
			this.updateStart = System.currentTimeMillis();

			// Called on every pass, including while paused, so the painter sees the current view.
			fillSegments(0, this.segments, levelData, this.frameOffset,
					this.frameCounter, this.fracAccum);

			if(this.speed > 0)
			{
				// Scans the nearest 13 rows, or 21 above speed 9728, far to near. Only nodes with
				// id bit 1 can hit, and beyond row 11 only those with bit 0x20 too, which are the
				// id 33 side items.
				for(int laneIdx = (this.speed > 9728) ? 20 : 12; 
						laneIdx >= 0; laneIdx--)
				{
					Node node = this.segments[laneIdx].head;

					int left = this.playerX - (this.playerSprite.width >> 1);

					int right = left + this.playerSprite.width;

					while(node != null)
					{
						if((laneIdx < 12 || (node.id & 0x20) != 0) 
								&& (node.id & 1) != 0)
						{
							// Overlap test with a 16-pixel inset on each side of the node sprite.
							if(right > node.x + 16 
									&& left < node.x + (node.sprite.width - 16))
							{
								if(ChaseMIDlet.prefs[9] == 1)
								{
									canvas.vibrate(100, 15);
								}
								playSoundEffect(this.collisionSound, 1, 100);

								// Non-rider hits cost 2048 speed, and the rider's bump sets the
								// new speed. At 64 bumps during racing the catch adds stage, time
								// and final-stage bonuses: level index 2 with 35 seconds left adds
								// 300000 + 175000.
								if((node.id & 4) == 0)
								{
									this.speed -= 2048;
								}
								else
								{
									this.speed = this.riderTrail.bump(this.speed);

									if(this.riderTrail.bumpCount >=
											64 && this.state == 0)
									{
										this.exitCode = 2;

										this.state = 254;

										this.riderTrail.speed = 0;

										this.riderTrail.targetSpeed = 0;

										super.stopSound(this.raceMusic);

										super.stopSound(this.chaseMusic);

										ChaseMIDlet.currentLevel = this.levelIndex + 1;

										ChaseMIDlet.timeLeft = this.timeTens * 10 + this.timeOnes;

										ChaseMIDlet.stageBonus = (this.levelIndex + 1) * 100000;

										ChaseMIDlet.timeBonus = (this.timeTens * 10 + this.timeOnes) * 5000;

										ChaseMIDlet.finalStageBonus = this.levelIndex >= 4 ? 5000000 : 0;

										ChaseMIDlet.curScore += ChaseMIDlet.stageBonus + ChaseMIDlet.timeBonus + ChaseMIDlet.finalStageBonus + this.bonusCoins + this.bonusDistance + this.bonusTime;
									}
								}
								if(this.speed < 0)
								{
									this.speed = 0;
								}
								// A hit at 1024 or more starts a slide set by where the node's
								// centre lies relative to the player, held within ±8 and scaled to
								// a tiltTarget of up to ±4096; at 10000 or more against a side
								// item it also starts a spin-out.
								if(this.speed >= 1024)
								{
									System.out.println("SLIDE");

									int slideDelta = node.x
											+ (node.sprite.width >> 1)
											- this.playerX;

									if(slideDelta > 8)
									{
										slideDelta = 8;
									}
									else if(slideDelta < -8)
									{
										slideDelta = -8;
									}
									this.tiltTarget = slideDelta << 9;

									System.out.println("Collide: " + this.playerX + ", " + (node.x + (node.sprite.width >> 1)) + ", " + slideDelta + ", " + this.tiltTarget);

									if(this.speed >= 10000 && (node.id & 0x20) != 0)
									{
										System.out.println("SPIN");

										this.spinning = true;
									}
								}
								this.boostLevel = 0;

								// Setting laneIdx to 0 before break also ends the outer loop, so a
								// tick handles at most one hit.
								laneIdx = 0;
								break;
							}
						}
						node = node.next;
					}
				}
			}
			this.updateTimeMs =
					System.currentTimeMillis() - this.updateStart;

			super.sleepFrame(66L);

			this.frameTimeMs =
					System.currentTimeMillis() - this.tickStart;
		}
		canvas.stopEffects();

		this.gameStage = 0;

		// The sprites are released and their references dropped before returning.
		this.backdropSprite.release();

		this.backdropSprite = null;

		this.dustSprite.release();

		this.dustSprite = null;

		this.glowSprite.release();

		this.glowSprite = null;

		this.playerSprite.release();

		this.playerSprite = null;

		this.riderSprite.release();

		this.riderSprite = null;

		this.trailSource.release();

		this.trailSource = null;

		for(int sprIdx = 0; sprIdx < this.itemSprites.length; sprIdx++)
		{
			if(this.itemSprites[sprIdx] != null)
			{
				this.itemSprites[sprIdx].release();

				this.itemSprites[sprIdx] = null;
			}
		}
		this.counterSprite.release();

		this.counterSprite = null;

		this.bonusSprite.release();

		this.bonusSprite = null;

		this.forkSprite.release();

		this.forkSprite = null;

		this.wheelSprite.release();

		this.wheelSprite = null;

		this.turboSprite.release();

		this.turboSprite = null;

		this.gaugeSprite.release();

		this.gaugeSprite = null;

		this.badgeSprite.release();

		this.badgeSprite = null;

		this.digitSprite.release();

		this.digitSprite = null;

		this.jumpSprite.release();

		this.jumpSprite = null;

		levelData = null;

		this.curveOffsets = null;

		canvas.reset();

		System.gc();

		System.out.println("END");

		return this.exitCode;
	}

	/**
	 * Walks the track forward from the player's record offset pos, row row and sub-step subPos,
	 * one sub-step per pass. It opens a new screen row in lanes each time the pass count reaches
	 * spanAccum >> 8, and stops after 36 rows or once the scale falls to 16 or below. Each row
	 * gets a colour mode, height, width, centre, and a chain of spriteQueue nodes for chasers at
	 * exactly that sub-step and for items at row boundaries.
	 */
	public final void fillSegments(int startIndex, Config[] lanes, byte[] data, 
			int pos, int row, int subPos)
	{
		int dp = 0;

		int queueStart = 0;

		int queueEnd = 0;

		Config seg = null;

		int rowInBlock = 0;

		int spanAccum = 0;

		int fracPos = 0;

		int scrollX = 0;

		int curveX = 0;

		int scaleFactor = 256;

		int segIndex = 0;

		this.horizonY = canvas.height - 1;

		this.segmentCount = 0;

		int blockOffset = pos;

		int rowCur = subPos;

		int rowNo = row;

		int spin = this.spinAccum;

		int dpAdd = 0;

		int stepsAdv = 0;

		seg = lanes[0];

		do
		{
			if(rowInBlock >= spanAccum >> 8)
			{
				dp = data[blockOffset + 1] & 0xF;

				scrollX += spin >> 8;

				// The curve offset indexes curveOffsets around entry 32; scrollX is shifted down by 9
				// before the lookup.
				curveX += this.curveOffsets[(scrollX >> 9) + 32];

				if(segIndex > 0)
				{
					// Row height is fracPos >> 10, where fracPos sums dpAdd, the total of byte 4
					// over the sub-steps walked; the remainder carries on. A negative height
					// becomes 0 and any other gets 1 added, so the first row is 1 pixel tall.
					fracPos += dpAdd;

					stepsAdv = fracPos >> 10;

					fracPos -= stepsAdv << 10;
				}
				else
				{
					if(!this.paused)
					{
						stepsAdv = 0;
					}
				}
				if(stepsAdv < 0)
				{
					stepsAdv = 0;
				}
				else
				{
					stepsAdv++;
				}
				seg = lanes[this.segmentCount++];

				// Items queued at the last row boundary become this row's chain.
				if(queueStart != queueEnd)
				{
					seg.head = this.spriteQueue[queueStart];
				}
				else
				{
					seg.head = null;
				}
				queueStart = queueEnd;

				// Depth slot from scale: 256 gives 0 and 128 gives 7 - 3 = 4.
				seg.frame = 7 - (7 * scaleFactor >> 8);

				if(seg.frame > 7)
				{
					seg.frame = 7;
				}
				else if(seg.frame < 0)
				{
					seg.frame = 0;
				}
				seg.leftItemMask = 1;

				seg.rightItemMask = 1;

				// & binds before |, so the row's parity lands in bit 0 and alternates the stripe
				// colour.
				seg.mode = data[blockOffset + 1] | rowNo & 1;

				this.horizonY -= stepsAdv;

				seg.rowHeight = stepsAdv;

				// Byte 3 times 48, scaled and halved: a byte value of 4 at scale 256 gives 96.
				seg.halfWidth = data[blockOffset + 3] * 48 * scaleFactor >> 9;

				if(seg.halfWidth < 0)
				{
					seg.halfWidth = 0;
				}
				// Type 2 is a split road: seg.roadX and seg.splitRoadX are the two centres, pushed
				// apart by the absolute spin velocity and mirrored around centerX.
				if(dp == 2)
				{
					seg.rightItemMask = 255;

					seg.leftItemMask = 255;

					int cxAbs = this.spinVelocity;

					if(cxAbs < 0)
					{
						cxAbs = 0 - cxAbs;
					}
					this.lastOffset = seg.halfWidth;

					seg.roadX = this.centerX 
							+ ((this.steerAngle + cxAbs) * scaleFactor >> 8) 
							+ curveX + this.lastOffset;

					seg.splitRoadX = this.centerX 
							+ ((this.steerAngle - cxAbs) * scaleFactor >> 8) 
							- curveX - this.lastOffset;

					if(this.spinDirection < 0)
					{
						this.lastOffset = -this.lastOffset;
					}
				}
				else
				{
					// Lateral offsets shrink with the scale, while curveX is added unscaled.
					seg.roadX = this.centerX + ((this.steerAngle 
							+ this.spinVelocity + this.lastOffset) 
							* scaleFactor >> 8) + curveX;
				}
				spanAccum += laneScales[segIndex];

				segIndex++;

				if(segIndex >= 36)
				{
					return;
				}
				scaleFactor = laneTops[segIndex];
			}
			int tmpX;

			// A chaser is placed in the row whose sub-step matches its record, row and phase
			// exactly; its frame faces it by which side of the player it lies on, past a 12-pixel
			// margin.
			if(this.riderTrail.sequenceIndex == blockOffset 
					&& this.riderTrail.frameCounter == rowNo 
					&& this.riderTrail.phase == rowCur)
			{
				tmpX = seg.roadX + (this.riderTrail.position * scaleFactor >> 16);

				this.riderTrail.sprite.setFrame(1);

				if(tmpX < this.playerX - 12)
				{
					this.riderTrail.sprite.setFrame(2);
				}
				else if(tmpX > this.playerX + 12)
				{
					this.riderTrail.sprite.setFrame(0);
				}
				// Each later node is chained after the previous one, so the row's chain starts at
				// queueStart.
				if(queueStart != queueEnd)
				{
					this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);
				}
				// A y of minus the height stands the sprite on the row's top line; id 7 marks the
				// rider for the collision scan.
				this.spriteQueue[queueEnd++].initialize(7, tmpX - (this.riderTrail.sprite.width >> 1), -this.riderTrail.sprite.height, this.riderTrail.sprite, null);
			}
			if(this.extrasVisible && this.trailA.sequenceIndex == blockOffset 
					&& this.trailA.frameCounter == rowNo 
					&& this.trailA.phase == rowCur)
			{
				tmpX = seg.roadX 
						+ (this.trailA.position * scaleFactor >> 16);
				
				this.trailA.sprite.setFrame(1);

				if(tmpX < this.playerX - 12)
				{
					this.trailA.sprite.setFrame(2);
				}
				else if(tmpX > this.playerX + 12)
				{
					this.trailA.sprite.setFrame(0);
				}
				if(queueStart != queueEnd)
				{
					this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);
				}
				this.spriteQueue[queueEnd++].initialize(11, 
						tmpX - (this.trailA.sprite.width >> 1), 
						-this.trailA.sprite.height, this.trailA.sprite, null);
			}
			if(this.extrasVisible && this.trailB.sequenceIndex == blockOffset 
					&& this.trailB.frameCounter == rowNo 
					&& this.trailB.phase == rowCur)
			{
				tmpX = seg.roadX 
						+ (this.trailB.position * scaleFactor >> 16);
				
				this.trailB.sprite.setFrame(1);

				if(tmpX < this.playerX - 12)
				{
					this.trailB.sprite.setFrame(2);
				}
				else if(tmpX > this.playerX + 12)
				{
					this.trailB.sprite.setFrame(0);
				}
				if(queueStart != queueEnd)
				{
					this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);
				}
				this.spriteQueue[queueEnd++].initialize(11,
						tmpX - (this.trailB.sprite.width >> 1), 
						-this.trailB.sprite.height, this.trailB.sprite, null);
			}
			
			SpriteImage spr;
			// Nodes queued in this pass become the row's chain, and queueStart moves past them.
			if(queueStart != queueEnd)
			{
				seg.head = this.spriteQueue[queueStart];
				queueStart = queueEnd;
			}
			rowInBlock++;

			rowCur++;

			dpAdd += data[blockOffset + 4];

			// At each whole track row, side items are queued and the walk advances to the next row
			// or record, adding that record's curve.
			if(rowCur >= 64)
			{
				if(this.itemsEnabled)
				{
					int gapL;

					int rSpace;
					switch(dp)
					{
					// Split rows get itemSprites[6] at the outer edges of both roads; type 4 rows
					// get itemSprites[7] beyond each edge with id 32, which the collision scan
					// skips.
					case 2:

						spr = this.itemSprites[6];
						if(spr == null)
						{
							break;
						}
						this.spriteQueue[queueEnd++].initialize(33,
								seg.roadX - seg.halfWidth - (spr.width >> 1),
								-spr.height, spr, null);

						this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);

						this.spriteQueue[queueEnd++].initialize(33, 
								seg.splitRoadX + seg.halfWidth - (spr.width >> 1),
								-spr.height, spr, null);
						break;

					case 4:
						spr = this.itemSprites[7];
						if(spr == null)
						{
							break;
						}
						this.spriteQueue[queueEnd++].initialize(32,
								seg.roadX - seg.halfWidth 
								- (laneSpacings[this.segmentCount - 1] >> 1) 
								- (spr.width >> 1), 
								-spr.height, spr, null);

						this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);

						this.spriteQueue[queueEnd++].initialize(32,
								seg.roadX + seg.halfWidth 
								+ (laneSpacings[this.segmentCount - 1] >> 1)
								- (spr.width >> 1),
								-spr.height, spr, null);
						break;

					default:
						break;
					}
					// The low nibble of bytes 7 and 8 picks the left and right item; slot 0 is
					// null, so 0 means none.
					byte lbyte = data[blockOffset + 7];

					spr = this.itemSprites[lbyte & 0xF];

					gapL = laneSpacings[this.segmentCount - 1];

					// seg.leftItemMask and seg.rightItemMask are 1 on normal rows, so side items
					// show on odd track rows only; split rows set them to 255, which shows them on
					// every row that has any low bit set.
					if(spr != null && (rowNo & seg.leftItemMask) != 0)
					{
						if(queueStart != queueEnd)
						{
							this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);
						}
						this.spriteQueue[queueEnd++].initialize(33, 
								seg.roadX - seg.halfWidth - gapL - (spr.width >> 1), 
								-spr.height, spr, null);
					}
					byte rbyte = data[blockOffset + 8];

					spr = this.itemSprites[rbyte & 0xF];

					rSpace = laneSpacings[this.segmentCount - 1];

					if(spr != null && (rowNo & seg.rightItemMask) != 0)
					{
						if(queueStart != queueEnd)
						{
							this.spriteQueue[queueEnd].linkTo(this.spriteQueue[queueEnd - 1]);
						}
						this.spriteQueue[queueEnd++].initialize(33, 
								seg.roadX + seg.halfWidth + rSpace 
								- (spr.width >> 1),
								-spr.height, spr, null);
					}
				}
				rowNo++;

				if(rowNo >= data[blockOffset + 2])
				{
					blockOffset = data[blockOffset + 10] * 11;

					rowNo = 0;
				}
				spin += 0xFF & data[blockOffset + 5] 
						| data[blockOffset + 5 + 1] << 8;

				rowCur -= 64;
			}
		}
		while(scaleFactor > 16);
	}

	/**
	 * Draws rows far to near, from top downwards; y advances by each row's rowHeight, so the row
	 * heights must add up to the space below horizonY.
	 */
	public final void drawSegments(Graphics graphics, Config[] lanes, int top) 
	{
		int y = top;

		int segmentIdx = 0;

		this.segStart = System.currentTimeMillis();

		// The sky colour uses the nearest row's palette base.
		this.skyColor = palette[
		                        1 + ((lanes[0].mode 
		                        		& 0xFFFFFFF0) >> 1)];

		for(segmentIdx = lanes.length - 1; segmentIdx >= 0; segmentIdx--)
		{
			int rowHeight = 0;

			int halfWidth = 0;

			int flags = 0;

			int left = 0;

			int fullWidth = 0;

			int frame = 0;

			Node node = null;

			int palBase = 0;
			graphics.setClip(0, 0, canvas.width, canvas.height);

			rowHeight = lanes[segmentIdx].rowHeight;

			halfWidth = lanes[segmentIdx].halfWidth;

			flags = lanes[segmentIdx].mode;

			left = lanes[segmentIdx].roadX - halfWidth;

			fullWidth = halfWidth << 1;

			frame = lanes[segmentIdx].frame;

			node = lanes[segmentIdx].head;

			// Halving the mode's high bits gives the palette base: mode 0x11 gives base 8, so type
			// 1 fills with palette[12] and edges with palette[15].
			palBase = (flags & 0xFFFFFFF0) >> 1;

			if(this.stripesVisible && rowHeight > 0)
			{
				// Types 0 and 1 are a road with edges, 2 and 3 a split drawn around both roadX and
				// splitRoadX, and 4 and 5 a road without edges; each odd type is the alternate
				// stripe colour.
				switch(flags & 0xF)
				{
				case 0:
					int edge1 = laneOffsets[segmentIdx] << 1;

					graphics.setColor(palette[palBase + 3]);

					graphics.fillRect(left, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 6]);

						graphics.fillRect(left + 0, y, edge1, rowHeight);

						graphics.fillRect(left + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					break;

				case 1:
					edge1 = laneOffsets[segmentIdx] << 1;

					graphics.setColor(palette[palBase + 4]);

					graphics.fillRect(left, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 7]);

						graphics.fillRect(left + 0, y, edge1, rowHeight);

						graphics.fillRect(left + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					break;

				case 2:
					edge1 = laneOffsets[segmentIdx] << 1;
					graphics.setColor(palette[palBase + 3]);

					graphics.fillRect(left, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 6]);

						graphics.fillRect(left + 0, y, edge1, rowHeight);

						graphics.fillRect(left + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					int mid2 = lanes[segmentIdx].splitRoadX 
							- (fullWidth >> 1);

					graphics.setColor(palette[palBase + 3]);

					graphics.fillRect(mid2, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 6]);

						graphics.fillRect(mid2 + 0, y, edge1, rowHeight);

						graphics.fillRect(mid2 + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					break;

				case 3:
					edge1 = laneOffsets[segmentIdx] << 1;
					graphics.setColor(palette[palBase + 4]);

					graphics.fillRect(left, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 7]);

						graphics.fillRect(left + 0, y, edge1, rowHeight);

						graphics.fillRect(left + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					mid2 = lanes[segmentIdx].splitRoadX 
							- (fullWidth >> 1);

					graphics.setColor(palette[palBase + 4]);

					graphics.fillRect(mid2, y, fullWidth + 0, rowHeight);

					if(edge1 != 0)
					{
						graphics.setColor(palette[palBase + 7]);

						graphics.fillRect(mid2 + 0, y, edge1, rowHeight);

						graphics.fillRect(mid2 + (fullWidth - edge1), y, 
								edge1, rowHeight);
					}
					break;

				case 4:
					graphics.setColor(palette[palBase + 3]);

					graphics.fillRect(left, y, fullWidth + 0, rowHeight);
					break;

				case 5:
					graphics.setColor(palette[palBase + 4]);

					graphics.fillRect(left + 0, y, fullWidth + 0, rowHeight);
					break;

				default:
					break;
				}
			}
			while(node != null)
			{
				int sx = 0;
				int sy = 0;
				int sw = 0;
				int sh = 0;
				int fi = 0;
				// Node y is negative, so sprites stand on the row's top line.
				node.sprite.drawAt(
						node.x + 0, y + node.y + 0, frame, 0);

				if(node.sprite == this.riderSprite)
				{
					// The rider holds 4 scaled frames; its frame map turns the depth slot into
					// the one drawAt drew.
					int rf = this.riderSprite.frameMap[this.riderSprite.frameOverride][frame];

					this.bonusSprite.drawAt(
							node.x + (node.sprite.width >> 1), y + node.y 
							- this.riderSprite.frameHeight[rf], 0, 0);

					// Bump effects: dust below the rider from the first bump, another puff to the
					// left from 16, one to the right from 32, and a glow from 48.
					int cnt = this.riderTrail.bumpCount >> 4;

					if(this.riderTrail.bumpCount > 0)
					{
						sx = node.x + 
								this.riderSprite.offsetX[rf];
						
						sy = node.y + 
								y + this.riderSprite.offsetY[rf];
						
						sw = this.riderSprite.frameWidth[rf];

						sh = this.riderSprite.frameHeight[rf];

						// shimmerPhase steps the effect frame back by 0 to 3 from the depth slot,
						// clamped at 0.
						fi = frame - (this.shimmerPhase >> 2);

						if(fi < 0)
						{
							fi = 0;
						}
						if(cnt > 2)
						{
							this.glowSprite.drawAt(
									sx + (sw - this.glowSprite.width >> 1), 
									sy + (sh - this.glowSprite.height >> 1), fi, 0);
						}
						this.dustSprite.drawAt(
								sx + (sw >> 1) 
								- (this.dustSprite.width >> 1), sy + sh 
								- this.dustSprite.height, fi, 0);

						cnt = this.riderTrail.bumpCount >> 4;

						if(cnt > 0)
						{
							this.dustSprite.drawAt(
									sx + (sw >> 1) 
									- this.dustSprite.width, 
									sy + (this.dustSprite.height >> 1), fi, 0);
						}
						if(cnt > 1)
						{
							this.dustSprite.drawAt(
									sx + (sw >> 1), 
									sy + (this.dustSprite.height >> 1), fi, 0);
						}
					}
				}
				node = node.next;
			}
			super.resetClip();

			y += rowHeight;
		}
		this.segTimeMs = System.currentTimeMillis() - this.segStart;
	}

	/**
	 * Paints one frame: the top fill and tiled backdrop, the parallax layer, the ground fill from
	 * whichever of backdrop bottom and horizonY is higher, the road rows, then the player, effects
	 * and HUD.
	 */
	public final void drawFrame(Graphics graphics) 
	{
		int x = 0;

		this.paintStart = System.currentTimeMillis();

		super.resetClip();

		graphics.setColor(palette[0]);

		graphics.fillRect(0, 0, canvas.width, (this.backdropSprite.y >> 8) 
				+ this.backdropSprite.height);

		// x becomes zero or the negative scroll offset, and copies repeat one width apart until
		// the screen is covered.
		x = -(this.backdropSprite.x >> 8);

		if(x > 0)
		{
			x = 0 - x;
		}
		do
		{
			this.backdropSprite.drawAt(x, 
					(this.backdropSprite.y >> 8), 0, 0);

			x += this.backdropSprite.width;
		}
		while(x < canvas.width);

		if(this.parallaxSprite != null)
		{
			this.parallaxSprite.draw(0);

			this.parallaxSprite.x += this.parallaxSprite.width << 8;

			this.parallaxSprite.draw(0);

			this.parallaxSprite.x -= this.parallaxSprite.width << 8;

			this.parallaxSprite.drawAt(
					(this.parallaxSprite.x >> 8) 
					+ this.parallaxSprite.width, 
					(this.parallaxSprite.y >> 8), 0, 0);
		}
		super.resetClip();

		graphics.setColor(this.skyColor);

		int skyBottom = (this.backdropSprite.y >> 8) 
				+ this.backdropSprite.height;

		if(this.horizonY < skyBottom)
		{
			skyBottom = this.horizonY;
		}
		graphics.fillRect(0, skyBottom, canvas.width, canvas.height - skyBottom);

		super.resetClip();

		super.resetClip();

		graphics.setColor(16777215);

		// Frame time becomes frames per second here, so 66 ms gives 15; the other timings are only
		// clamped at zero.
		if(this.frameTimeMs <= 0L)
		{
			this.frameTimeMs = 0L;
		}
		else
		{
			this.frameTimeMs = 1000L / this.frameTimeMs;
		}
		if(this.updateTimeMs <= 0L)
		{
			this.updateTimeMs = 0L;
		}
		if(this.segTimeMs <= 0L)
		{
			this.segTimeMs = 0L;
		}
		if(this.paintTimeMs <= 0L)
		{
			this.paintTimeMs = 0L;
		}
		SpriteImage.drawCount = 0;

		drawSegments(graphics, this.segments, this.horizonY);

		// While tiltTarget is nonzero the jump sprite shows for 12 ticks with frames 0 to 3,
		// shifted 4 pixels toward the slide.
		if(this.tiltTarget == 0)
		{
			this.jumpTicks = 0;
		}
		else
		{
			this.tilting = true;

			this.jumpTicks += 1;

			if(this.jumpTicks <= 12)
			{
				int dmX = this.playerX 
						- (this.jumpSprite.width >> 1);

				if(this.tiltTarget < 0)
				{
					dmX -= 4;
				}
				else
				{
					dmX += 4;
				}
				this.jumpSprite.drawAt(dmX, 
						this.playerY - this.jumpSprite.height + 2, 
						this.jumpTicks >> 2, 0);
			}
		}
		this.playerSprite.drawAt(
				this.playerX - (this.playerSprite.width >> 1), 
				this.playerY, this.playerFrame, 0);

		// Wheel spray shows while sliding, while boostTimer is 80 or more, or until shimmerIndex
		// wraps to 0; sliding keeps it cycling 1 to 4.
		if(!this.tilting && this.shimmerIndex <= 0 && this.boostTimer < 80)
		{
			this.shimmerIndex = 0;
		}
		else
		{
			this.wheelSprite.drawAt(
					this.playerX - this.wheelSprite.width 
							- (this.playerSprite.width >> 1), 
					this.playerY + this.playerSprite.height 
							- this.wheelSprite.height, this.shimmerIndex << 1, 0);

			this.wheelSprite.drawAt(
					this.playerX + (this.playerSprite.width >> 1), 
					this.playerY + this.playerSprite.height - this.wheelSprite.height, 
					1 | this.shimmerIndex << 1, 0);

			this.shimmerIndex = this.shimmerIndex + 1 & 7;

			if(this.tilting && this.shimmerIndex > 4)
			{
				this.shimmerIndex = 1;
			}
		}
		super.resetClip();

		// The fork sign's frame comes from flipModes, matching the branch pairing.
		if(this.spinnable)
		{
			this.forkSprite.draw(this.flipModes[this.levelIndex]);
		}
		// Two digits, drawn by moving counterSprite one width right and back.
		this.counterSprite.draw(this.timeTens);

		this.counterSprite.x += this.counterSprite.width;

		this.counterSprite.draw(this.timeOnes);

		this.counterSprite.x -= this.counterSprite.width;

		if(this.warned)
		{
			this.badgeSprite.draw(0);
			// The bump column draws one digitSprite per 4 bumps, upward from below the badge, its
			// frame rising with the bump count capped at 15.
			int bumps = this.riderTrail.bumpCount;

			if(bumps >= 16)
			{
				bumps = 15;
			}
			int row = 0;

			int rowY = 2 + this.badgeSprite.y 
					+ this.digitSprite.height * 15;

			for(row = 0;
					row < this.riderTrail.bumpCount >> 2; row++)
			{
				this.digitSprite.drawAt(6, rowY, bumps >> 2, 0);

				rowY -= this.digitSprite.height;
			}
		}
		this.gaugeSprite.draw(0);
		// Gauge markers sit above and below the middle by depthMeter >> 13, capped at 40: 131072
		// puts them 16 pixels out.
		int meterH = this.depthMeter >> 13;

		if(meterH > 40)
		{
			meterH = 40;
		}
		graphics.setColor(16777215);

		graphics.fillRect(this.gaugeSprite.x + 3, 
				this.gaugeSprite.y + (this.gaugeSprite.height >> 1) 
				- meterH - 2, 2, 4);

		graphics.setColor(0);

		graphics.fillRect(this.gaugeSprite.x + this.gaugeSprite.width - 5, 
				this.gaugeSprite.y + (this.gaugeSprite.height >> 1) 
				+ meterH - 2, 2, 4);

		// Turbo icons run along the bottom or down the left; the last one blinks with bit 1 of
		// boostTimer.
		if(this.turboIconsAtBottom)
		{
			int idx = 0;

			int px = 1;

			while(idx < this.turbosLeft)
			{
				if(idx == this.turbosLeft 
						- 1)
				{
					this.turboSprite.drawAt(px, 
							canvas.height - this.turboSprite.height 
							- 1, (this.boostTimer & 0x2) >> 
							1, 0);
				}
				else
				{
					this.turboSprite.drawAt(px, 
							canvas.height - this.turboSprite.height 
							- 1, 0, 0);
				}
				idx++;

				px += this.turboSprite.width;
			}
		}
		else
		{
			int idx = 0;

			int py = 2;

			while(idx < this.turbosLeft)
			{
				if(idx == this.turbosLeft 
						- 1)
				{
					this.turboSprite.drawAt(2, py, 
							(this.boostTimer & 0x2) >> 
							1, 0);
				}
				else
				{
					this.turboSprite.drawAt(2, py, 
							0, 0);
				}
				idx++;

				py += this.turboSprite.height;
			}
		}
		this.paintTimeMs = 
				System.currentTimeMillis() - this.paintStart;
	}

	/**
	 * Releasing a mapped direction clears its bit; with prefs[8] == 1 the up/down bits (4 and
	 * 8) are kept set.
	 */
	public final void onKeyReleased(int key)
	{
		// Ignored outside the race; only the four direction slots are handled.
		if(this.gameStage != 1)
		{
			return;
		}
		for(int slot = 0; slot < 4; slot++)
		{
			if(key == ChaseMIDlet.prefs[slot])
			{
				if(ChaseMIDlet.prefs[8] == 1)
				{
					this.inputBits &= ~(keyBits[slot] 
							& 0xFFFFFFF3);
				}
				else
				{
					this.inputBits &= ~keyBits[slot];
				}
				return;
			}
		}
	}

	/**
	 * Called while state is 250; the pause holds unless the key's game action is FIRE or GAME_A to
	 * GAME_D, which resume racing.
	 */
	public final void handleGameAction(int key)
	{
		int gameAction = canvas.getGameAction(key);

		this.state = 250;

		if(gameAction >= Canvas.FIRE && gameAction <= Canvas.GAME_D)
		{
			this.paused = false;

			this.state = 0;
		}
	}

	public final void onKeyPressed(int key) 
	{
		if(this.gameStage != 1)
		{
			return;
		}
		// Handling goes on after handleGameAction, so the same press can also set a direction bit.
		if(this.state == 250)
		{
			handleGameAction(key);
		}
		for(int slot = 0; slot < 4; slot++)
		{
			if(key == ChaseMIDlet.prefs[slot])
			{
				this.inputBits = this.inputBits 
						& ~keyClearBits[slot] 
								| keyBits[slot];
				return;
			}
		}
		// prefs[4] pauses; prefs[5] starts a turbo only while boostTimer is 0.
		if(key == ChaseMIDlet.prefs[4])
		{
			this.state = 250;
		}
		if(key == ChaseMIDlet.prefs[5] && this.boostTimer == 0)
		{
			this.boostTimer = 100;
		}
		// The * key leaves the loop at once with the current exitCode and # leaves with 2, both
		// skipping the slow-down of state 254.
		switch(key)
		{
		case Canvas.KEY_NUM0:
			if(this.itemsEnabled)
			{
				this.itemsEnabled = false;
			}
			else
			{
				this.itemsEnabled = true;
			}
			break;
		case Canvas.KEY_NUM8:
			if(this.stripesVisible)
			{
				this.stripesVisible = false;
			}
			else
			{
				this.stripesVisible = true;
			}
			break;
		case Canvas.KEY_STAR:
			this.state = 255;
			break;
		case Canvas.KEY_POUND:
			this.exitCode = 2;

			this.state = 255;
			break;
		default:
			break;
		}
	}

	/**
	 * Stage 0 shows the back buffer while backGraphics exists; stage 1 paints the race.
	 */
	public final void paintContent(Graphics graphics)
	{
		super.setGraphics(graphics);

		switch(this.gameStage)
		{
		case 0:
			if(this.backGraphics != null)
			{
				graphics.drawImage(this.backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			break;

		case 1:
			drawFrame(graphics);
			break;

		default:
			break;
		}
	}

	/**
	 * prefs[6] turns music on and prefs[10] turns effects on; anything other than 1
	 * leaves them silent.
	 */
	public final void playMusic(int sound, int loopCount, int volume)
	{
		if(ChaseMIDlet.prefs[6] == 1)
		{
			super.playSound(sound, loopCount, volume);
		}
	}

	public final void playSoundEffect(int sound, int loopCount, int volume)
	{
		if(ChaseMIDlet.prefs[10] == 1)
		{
			super.playSound(sound, loopCount, volume);
		}
	}
}
