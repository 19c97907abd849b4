import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

/**
 * Writes the game's resource files 0.res and 1.res into the folder given as the only argument.
 * Every block sits at the offset that its block id names, (id & 0xffff) * 2, and fits in the
 * length that the id's high 16 bits give; the bytes between blocks stay zero. The pictures are
 * blank placeholders of one flat colour each.
 */
public class MakeResources {
    /**
     * 0x20000 bytes hold every offset an id can name: (0xffff << 1) is 0x1fffe.
     */
    private final byte[] file = new byte[0x20000];
    /**
     * The end of the furthest block's room, not of its last written byte, so the file keeps a
     * block's zero tail.
     */
    private int end = 0;

    void put(int id, byte[] block) {
        // For example, id 0x3e10000 gives offset 0 and room 0x3e1 (993 bytes).
        int offset = (id & 0xffff) << 1;
        int length = id >> 16;
        // A shorter block is allowed; the rest of its room stays zero.
        if (block.length > length) {
            throw new IllegalStateException("block " + id + " holds " + block.length + " bytes, room for " + length);
        }
        System.arraycopy(block, 0, file, offset, block.length);
        // The file runs to the end of the room even when the block is shorter, so the room a
        // reader takes from the id is always inside the file.
        end = Math.max(end, offset + length);
    }

    void write(File dir, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Only the bytes up to the furthest room are written; a file with no blocks is empty.
            out.write(file, 0, end);
        }
    }

    /** An image of cols x rows cells of the given size, all in one opaque colour. */
    static byte[] image(int cellWidth, int cellHeight, int cols, int rows, int rgb) throws IOException {
        // The cells are laid side by side; for example, 10 digits of 8x12 give an 80x12 picture.
        return image(cellWidth * cols, cellHeight * rows, rgb, null);
    }

    /**
     * A flat image of a 1-bit indexed PNG's scanlines; with a frame map, the header carries the
     * grid (one cell) and the map of view rows to depth frames that SpriteImage.load reads.
     */
    static byte[] image(int width, int height, int rgb, byte[][] frameMap) throws IOException {
        // For a sprite's three rows of 8 slots this is 1, 1, 3, then 3 times (8 + 8 bytes): 30
        // bytes.
        ByteArrayOutputStream grid = new ByteArrayOutputStream();
        if (frameMap != null) {
            grid.write(1);
            grid.write(1);
            grid.write(frameMap.length);
            for (byte[] row : frameMap) {
                grid.write(row.length);
                grid.write(row);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            // Each scanline is one filter byte plus one bit a pixel; for example, 176 wide by 220
            // gives 220 * (1 + 22) = 5060 zero bytes before deflating.
            z.write(new byte[height * (1 + (width + 7) / 8)]); // filter 0 and palette index 0
        }
        byte[] data = zipped.toByteArray();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(12 + grid.size());
        // The deflated length tells a reader where the three colour bytes after the data begin.
        out.writeShort(data.length);
        out.writeByte(1); // palette entries
        out.writeShort(width);
        out.writeShort(height);
        out.writeByte(1); // bit depth
        out.writeByte(0xff); // palette entry 0 is opaque
        out.write(grid.toByteArray());
        out.write(data);
        // writeByte keeps the low eight bits, so the shifts need no mask: red, green, then blue.
        out.writeByte(rgb >> 16);
        out.writeByte(rgb >> 8);
        out.writeByte(rgb);
        return bytes.toByteArray();
    }

    /** A sprite whose three views (right, ahead, left) each show depth slots 0..7 as frames 0..3. */
    static byte[] sprite(int width, int height, int rgb) throws IOException {
        // Two neighbouring depth slots share a frame: slots 0 and 1 show frame 0, and slots 6 and
        // 7 show frame 3.
        byte[] slots = { 0, 0, 1, 1, 2, 2, 3, 3 };
        return image(width, height, rgb, new byte[][] { slots, slots, slots });
    }

    /** Big-endian 32-bit ints behind an unused byte and the format byte 0x20. */
    static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // As a short, 0x20 is written as 0x00 then 0x20: the unused byte and then the format byte.
        out.writeShort(0x20);
        for (int v : values) out.writeInt(v);
        return bytes.toByteArray();
    }

    static byte[] strings(String... values) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is a 4-byte int; each string follows in modified UTF-8 behind its 2-byte
        // length.
        out.writeInt(values.length);
        for (String s : values) out.writeUTF(s);
        return bytes.toByteArray();
    }

    /** A placeholder sound: an unused byte, the Sound format byte (1, tones) and length - 2 bytes. */
    static byte[] sound(int length) {
        // The length must be at least 2, or block[1] throws.
        byte[] block = new byte[length];
        block[1] = 1;
        // The cast wraps i * 7 to one byte; for example, i = 40 gives 280 - 256 = 24.
        for (int i = 2; i < length; i++) block[i] = (byte) (i * 7);
        return block;
    }

    /**
     * One track record: [1] road type and palette block, [2] rows, [3] lanes, [4] slope,
     * [5],[6] curvature (little-endian), [7],[8] roadside items, [10] next record.
     */
    static void record(byte[] track, int index, int type, int block, int rows, int lanes,
            int slope, int curve, int left, int right, int next) {
        // Each record is 11 bytes; bytes 0 and 9 are always left zero.
        int at = index * 11;
        // The type takes the low 4 bits and the block the high ones: type 4 with block 2 gives
        // 0x24, and a type over 15 would spill into the block.
        track[at + 1] = (byte) (type | block << 4);
        track[at + 2] = (byte) rows;
        track[at + 3] = (byte) lanes;
        track[at + 4] = (byte) slope;
        // -1024 is stored as 0x00, then 0xfc.
        track[at + 5] = (byte) curve;
        track[at + 6] = (byte) (curve >> 8);
        track[at + 7] = (byte) left;
        track[at + 8] = (byte) right;
        track[at + 10] = (byte) next;
    }

    /**
     * A stage's track, a loop: a straight, a curve and the curve back, a hill, a road without
     * edges, then the fork. Records 7 and 8 are the split road; record 8 (forkRecords) leads to 9
     * or, by the steering, to 11 (forkBranchRecords); the branches end in 10 (rejoinRecordsA) and
     * 12 (rejoinRecordsB), which the race links back to record 0 (rejoinTargetsA, rejoinTargetsB).
     * Record 13 is only read as the record after 12.
     */
    static byte[] track(int stage) {
        // Even stages get 3 lanes and a curve one way; odd stages get 4 lanes and the mirrored
        // curve.
        int lanes = stage % 2 == 0 ? 3 : 4;
        int curve = stage % 2 == 0 ? 1024 : -1024;
        // 14 records of 11 bytes each: 154 bytes.
        byte[] track = new byte[14 * 11];
        record(track, 0, 0, 0, 6, lanes, 0, 0, 1, 2, 1);
        record(track, 1, 0, 0, 6 + stage, lanes, 0, curve, 0, 1, 2);
        // Over the same 6 + stage rows, the opposite curve cancels record 1's, so the loop comes
        // back straight.
        record(track, 2, 0, 0, 6 + stage, lanes, 0, -curve, 3, 0, 3);
        // The climb of 6 and the fall of -6 over 4 rows each bring the road back level.
        record(track, 3, 0, 1, 4, lanes, 6, 0, 1, 1, 4);
        record(track, 4, 0, 1, 4, lanes, -6, 0, 2, 0, 5);
        record(track, 5, 4, 2, 6, 4, 0, 0, 0, 0, 6);
        record(track, 6, 0, 0, 20, lanes, 0, 0, 0, 3, 7);
        record(track, 7, 2, 1, 4, 3, 0, 0, 0, 0, 8);
        record(track, 8, 2, 1, 4, 3, 0, 0, 0, 0, 9);
        record(track, 9, 0, 0, 6, lanes, 0, 0, 1, 1, 10);
        // A next of 0 here and in record 12 closes the loop; the race takes the rejoin targets,
        // which are also 0.
        record(track, 10, 0, 0, 4, lanes, 0, 0, 0, 2, 0);
        record(track, 11, 0, 2, 6, lanes, 0, 0, 2, 2, 12);
        record(track, 12, 0, 2, 4, lanes, 0, 0, 3, 0, 0);
        record(track, 13, 0, 0, 6, lanes, 0, 0, 0, 0, 1);
        return track;
    }

    /** A stage's colours: [0] sky; for blocks 0..2, [8b+1] snow, [8b+3],[8b+4] road, [8b+6],[8b+7] edges. */
    static int[] palette(int sky, int count) {
        // The count fills the palette block's room behind the 2 format bytes; for example, 162
        // bytes give 40 ints (2 + 160), and 158 give 39. It must be at least 24 for block 2.
        int[] colors = new int[count];
        colors[0] = sky;
        int[][] blocks = { { 0xf0f4ff, 0xc8d4e0, 0xb8c4d4, 0xd02020, 0xf0f0f0 },
                { 0xe8eef8, 0xb0bccc, 0xa0acbc, 0x2040c0, 0xf0f0f0 },
                { 0xdde6f0, 0xa8d0e8, 0x98c0d8, 0x808080, 0x808080 } };
        for (int b = 0; b < blocks.length; b++) {
            // Entries 8b, 8b+2 and 8b+5 stay 0, except entry 0, the sky.
            colors[8 * b + 1] = blocks[b][0];
            colors[8 * b + 3] = blocks[b][1];
            colors[8 * b + 4] = blocks[b][2];
            colors[8 * b + 6] = blocks[b][3];
            colors[8 * b + 7] = blocks[b][4];
        }
        return colors;
    }

    public static void main(String[] args) throws IOException {
        // One argument is required; without it this throws before anything is written.
        File dir = new File(args[0]);
        // The result is ignored; a folder that cannot be made shows up as the IOException from
        // write.
        dir.mkdirs();
        String[] stages = { "Pine Valley", "Frozen Lake", "Glacier Pass", "Birch Forest", "Summit Run" };
        int[] riderColors = { 0xd02020, 0x20a020, 0xd0a000, 0x8020c0, 0x202020 };
        int[] backdropColors = { 0x5a7a9a, 0x7a8aa0, 0x9aa0b0, 0x4a6a5a, 0xb0b8c8 };

        MakeResources res = new MakeResources();
        res.put(0x3e10000, image(176, 220, 1, 1, 0x1a3a6a));  // menu and high-score background
        res.put(90505713, image(96, 48, 1, 1, 0x405070));     // loading picture
        res.put(0x17304a4, image(120, 40, 1, 1, 0xc0c8e0));   // first intro logo
        res.put(0x1e0055e, image(160, 60, 1, 1, 0x3060c0));   // title logo
        res.put(0x25d064e, strings(stages));
        res.put(0x20e077d, image(176, 220, 1, 1, 0x283848));  // stage intro frame
        res.put(7080068, image(8, 8, 2, 1, 0xff8000));        // turbo icon
        // Indexed by stage, like stages, riderColors and backdropColors.
        int[] backdrops = { 47122618, 63179298, 59444228, 77336010, 60887064 };
        int[] riders = { 17109815, 16061370, 17503285, 17700027, 18289986 };
        for (int i = 0; i < 5; i++) {
            res.put(backdrops[i], image(88, 40, 1, 1, backdropColors[i]));
            res.put(riders[i], sprite(32, 24, riderColors[i]));
        }
        res.put(0x11f11e9, image(176, 220, 1, 1, 0x2a4a3a));  // results background
        res.put(3347065, image(8, 88, 1, 1, 0x606060));       // gauge
        res.put(21500563, sprite(32, 24, 0x2040d0));          // traffic sled
        res.put(7871986, image(16, 8, 1, 1, 0xf0f0f0));       // snow dust
        res.put(13966894, image(24, 24, 1, 1, 0xfff080));     // glow
        res.put(68296595, image(32, 16, 9, 1, 0x804020));     // player sled, 9 leans
        res.put(15409564, image(8, 12, 10, 1, 0xffffff));     // timer digits
        res.put(3351058, image(16, 16, 1, 1, 0xffd700));      // badge
        res.put(3613228, image(8, 8, 1, 4, 0xff4040));        // bump marks
        res.put(8921672, image(8, 8, 1, 1, 0xff0000));        // marker above the rider
        res.put(13574796, image(32, 24, 2, 1, 0xe0e000));     // fork sign
        res.put(33366772, image(8, 8, 2, 8, 0xe8f0ff));       // snow spray
        res.put(43721715, image(24, 16, 1, 4, 0xd8e0f0));     // jump and slide puff
        // the race: tracks, palettes, fork links, curve offsets and roadside items
        int[] tracks = { 80749922, 91563978, 87960197, 92286244, 93007844 };
        int[] palettes = { 10629802, 10629883, 10629964, 10367901, 10367980 };
        int[] skies = { 0x87ceeb, 0xa0c8f0, 0x8090b0, 0xc09090, 0x4060a0 };
        for (int i = 0; i < 5; i++) {
            res.put(tracks[i], track(i));
            // The palette size comes from the room in the palette id, so the ints always fit.
            res.put(palettes[i], ints(palette(skies[i], (palettes[i] >> 16) / 4)));
        }
        // Each of these tables holds one int per stage, in stage order.
        res.put(1455242, ints(8, 8, 8, 8, 8));       // forkRecords: the last split record
        res.put(1455253, ints(0, 0, 0, 0, 0));       // rejoinTargetsA: where rejoinRecordsA leads
        res.put(1455264, ints(0, 1, 0, 1, 0));       // flipModes
        res.put(1455275, ints(11, 11, 11, 11, 11));  // forkBranchRecords: the second branch
        res.put(1455286, ints(10, 10, 10, 10, 10));  // rejoinRecordsA: the end of the first branch
        res.put(1455297, ints(0, 0, 0, 0, 0));       // rejoinTargetsB: where rejoinRecordsB leads
        res.put(1455308, ints(12, 12, 12, 12, 12));  // rejoinRecordsB: the end of the second branch
        res.put(1455319, ints(0, 0, 0, 0, 0));
        byte[] curveOffsets = new byte[65];
        // 65 offsets from -32 to 32; index 32 gives 0.
        for (int i = 0; i < 65; i++) curveOffsets[i] = (byte) (i - 32);
        res.put(4269377, curveOffsets);
        byte[][] items = { image(24, 40, 1, 1, 0x1f5f2f),  // 1 tree
                image(24, 16, 1, 1, 0x707880),             // 2 rock
                image(16, 24, 1, 1, 0xf8f8f8),             // 3 snowman
                null, null, null,                          // 6: nothing between the two ways of the fork
                image(8, 16, 1, 1, 0x6b4423) };            // 7 post beside a road without edges
        int[] itemIds = new int[items.length];
        int offset = 11164;
        for (int i = 0; i < items.length; i++) {
            // -1 marks item numbers 4 to 6, which have no picture; slot i holds item i + 1.
            itemIds[i] = -1;
            if (items[i] != null) {
                // The room is exactly the picture's length, and the offset is halved into the id's
                // low 16 bits.
                itemIds[i] = items[i].length << 16 | offset >> 1;
                res.put(itemIds[i], items[i]);
                // + binds tighter than &, so this rounds the length up to even (45 gives 46): an
                // id can name only even offsets.
                offset += items[i].length + 1 & ~1;
            }
        }
        res.put(1979641, ints(itemIds));
        // Prefs index 0..5 are key codes in the game canvas's numbering, so '5' is the character
        // code. Indices 6..10 are the switches.
        res.put(0x2e34e2, ints(
                -1, -2, -3, -4,  // accelerate, brake, left, right: the arrow keys
                -6,              // pause: the left soft key
                '5',             // turbo: the 5 key
                1, 0, 0, 1, 1)); // music, unused, accel help, rumble, sound
        // %0..%5 are replaced by the names of the keys in prefs 0..5.
        res.put(0x4583517, strings("Chase the rider of each stage down the mountain and bump "
                + "their sled until they give up, before the timer runs out.\n"
                + "%0 speeds up and %1 brakes. %2 and %3 steer. %5 fires the turbo, "
                + "which lasts three times a race. %4 pauses the race.\n"
                + "Sleds on the road slow you down, and trees and rocks at the roadside make "
                + "you slide or spin. Take the fork as the sign shows.\n"
                + "After a while the rider comes into sight and the timer goes back to 60: "
                + "bump them again and again to win the stage."));
        // The order is the label index the screens use: 4 is "High Scores", 9 is "On", 10 is
        // "Off".
        res.put(0x5c3743, strings("", "========", "Stage Bonus", "Time Bonus", "High Scores",
                "Place", "Score", "Stage", "Name", "On", "Off"));
        res.put(0x13e3771, strings(stages));
        res.write(dir, "0.res");

        // A fresh buffer, so 1.res reuses offsets from 0 without seeing 0.res's bytes.
        res = new MakeResources();
        res.put(0x8440000, image(160, 120, 1, 1, 0x4070a0));  // ending picture
        res.put(0x14c0422, image(16, 24, 4, 1, 0xd02020));    // ending figure
        res.put(0xc104c8, image(8, 16, 4, 1, 0xf0f0f0));      // ending figure
        // Each sound's length equals its id's room, 0x82 = 130.
        res.put(0x820529, sound(130));                        // intro music
        res.put(0x2d056a, sound(45));                         // stage intro jingle
        res.put(3147137, sound(48));                          // turbo
        res.put(2426265, sound(37));                          // collision
        res.put(3540396, sound(54));                          // slide
        res.put(4261319, sound(65));                          // time up
        res.write(dir, "1.res");
    }
}
