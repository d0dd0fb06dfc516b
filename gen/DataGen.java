// Makes the game's data (desktop Java, not part of the game): the UI layouts and pictures (ud, ur),
// the six maps (map.bin), the animations and their part sheets (anim.bin), the levels (l0..l5),
// the patrol paths (flyer.bin), the class patch (unitTest.bin) and the sounds.
// All art is plain solid-colour rectangles; the sounds are short tones, silence and simple tunes.
// Run from the project root: java gen/DataGen.java src/main/resources/bin
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * The lists infos, images, partSheets and actors are static and only grow inside a generator call.
 * A second call to ui or anims in the same run would append to what the first call left, and both
 * sets would be written to the file. levels resets actors itself for each level.
 */
public class DataGen {
    /**
     * The output directory. save resolves each file name against it, so main must set it before
     * calling any generator.
     */
    static String out;

    /**
     * Apart from setting out first, the order of the generator calls is free. Each builds its own
     * data, and none reads another's results or files.
     */
    public static void main(String[] args) throws Exception {
        // With no argument the path is relative and resolves against the working directory, which
        // is why the tool is run from the project root.
        out = args.length > 0 ? args[0] : "src/main/resources/bin";
        // mkdirs also creates missing parent directories. Its boolean result is ignored, so a
        // directory that cannot be made shows up only as the IOException from the first save.
        new File(out).mkdirs();
        ui();
        maps();
        anims();
        levels();
        flyer();
        patch();
        sounds();
    }

    /**
     * A lambda target for one binary record. Unlike java.util.function.Consumer, its method may
     * throw IOException, which bytes passes on to the caller.
     */
    interface Body { void write(DataOutputStream o) throws IOException; }

    /**
     * DataOutputStream writes every short and int big-endian. So all multi-byte values in the
     * generated data files are big-endian, except where wav reverses them for the little-endian
     * WAV format.
     */
    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        body.write(o);
        // The flush pushes anything the stream holds into the byte buffer before toByteArray
        // copies it out.
        o.flush();
        return b.toByteArray();
    }

    /**
     * FileOutputStream truncates an existing file, so each run replaces the previous output.
     * Try-with-resources closes the stream even when write throws.
     */
    static void save(String name, byte[] data) throws IOException {
        try (FileOutputStream f = new FileOutputStream(new File(out, name))) {
            f.write(data);
        }
    }

    // an image of solid rectangles {x, y, w, h, rgb}
    static byte[] png(int w, int h, int[]... rects) throws IOException {
        // A TYPE_INT_ARGB image starts fully transparent, so any pixel no rectangle covers stays
        // transparent. Rectangles are painted in the given order, and later ones cover earlier
        // ones where they overlap.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int[] r : rects) {
            // Color(int) reads only the low 24 bits as red, green and blue and sets alpha to 255.
            // So every rectangle is opaque, whatever the top byte of rgb holds.
            g.setColor(new Color(r[4]));
            g.fillRect(r[0], r[1], r[2], r[3]);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The image is encoded as PNG into memory. The boolean that ImageIO.write returns, which
        // reports whether a writer was found, is not checked.
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // ---------------------------------------------------------------- UI: ud and ur
    static List<short[]> infos = new ArrayList<>();
    /**
     * infos holds one entry per layout item: pictures take five shorts, the first being the image
     * index, and rectangles take six, the first being -1. images holds the PNG bytes, indexed by
     * the first short of a picture's info.
     */
    static List<byte[]> images = new ArrayList<>();

    /**
     * Adds one solid w x h picture and returns the index of its info, not of its image. The two
     * differ as soon as any rect has been added: after one img and one rect, the next img gets
     * info 2 but image 1.
     */
    static int img(int w, int h, int rgb) throws IOException {
        images.add(png(w, h, new int[] { 0, 0, w, h, rgb }));
        // The image index is images.size() - 1, read after the add, so it names the PNG just
        // appended.
        infos.add(new short[] { (short) (images.size() - 1), 0, 0, (short) w, (short) h });
        return infos.size() - 1;
    }

    // a layout rectangle, read by LevelRenderer as curFrames[i] in the order of the frame's rectangles
    static int rect(int w, int h) {
        // The leading -1 and the sixth short mark a rectangle. at relies on this shape and reads
        // width and height from slots 4 and 5 instead of 3 and 4.
        infos.add(new short[] { -1, 0, 0, 0, (short) w, (short) h });
        return infos.size() - 1;
    }

    // a part by its top-left corner on the 240 x 320 screen (parts are centred on offsets from (120, 160))
    static int[] at(int info, int left, int top) {
        // The kind of info decides where its size sits: pictures keep w and h in slots 3 and 4,
        // rectangles in slots 4 and 5.
        short[] i = infos.get(info);
        int w = i[0] < 0 ? i[4] : i[3];
        int h = i[0] < 0 ? i[5] : i[4];
        // Converts the top-left corner to the centre's offset from (120, 160). The 240 x 110 text
        // box at (0, 205) gives dx = 0 + 120 - 120 = 0 and dy = 205 + 55 - 160 = 100. The >> 1
        // rounds odd sizes down, so a 1 x 1 rectangle at (0, 0) gets (-120, -160).
        return new int[] { info, left + (w >> 1) - 120, top + (h >> 1) - 160 };
    }

    /**
     * Offsets of zero put the part's centre on (120, 160), the middle of the 240 x 320 screen.
     */
    static int[] centred(int info) {
        return new int[] { info, 0, 0 };
    }

    /**
     * Flattens the parts into consecutive triples {info, dx, dy} in argument order. A frame of n
     * parts is 3n ints, and part k starts at index 3k, so the order of rectangles given here is
     * the order they are indexed by.
     */
    static int[] frame(int[]... parts) {
        int[] f = new int[parts.length * 3];
        for (int i = 0; i < parts.length; i++) System.arraycopy(parts[i], 0, f, i * 3, 3);
        return f;
    }

    /**
     * Each call adds a new rectangle info even when an identical one exists, so rectangles are
     * never shared between frames.
     */
    static int[] rectAt(int left, int top, int w, int h) {
        return at(rect(w, h), left, top);
    }

    /**
     * Builds the screen groups as group, then sub-list, then frames, calling img and rect along
     * the way. infos and images therefore fill in the order the parts are declared. It then writes
     * the layouts to ud and the pictures to ur.
     */
    static void ui() throws IOException {
        // The group count written to ud is this array's length, 8. Every slot is assigned below,
        // group 4 with no sub-lists.
        int[][][][] groups = new int[8][][][];
        // 0: the intro's pictures and the title
        groups[0] = new int[][][] {
            { frame(centred(img(160, 100, 0x996633))) },
            { frame(centred(img(120, 180, 0x336699))) },
            { frame(centred(img(100, 80, 0xCC3333))), frame(centred(img(100, 80, 0xAA2222))) },
            { frame(centred(img(100, 80, 0x3333CC))), frame(centred(img(100, 80, 0x2222AA))) },
            { frame(centred(img(220, 120, 0x888888))), frame(centred(img(220, 120, 0x666666))) },
            {},
            { frame(centred(img(200, 60, 0xCC9900))), frame(centred(img(200, 60, 0xDDAA11))), frame(centred(img(200, 60, 0xEEBB22))) } };
        // 1: the intro's layouts
        int textBox = img(240, 110, 0x202020);
        // Each intro layout is one frame. The first two begin with the text box picture and then
        // list rectangles. rectAt(10, 210, 220, 100) lands at dx = 10 + 110 - 120 = 0 and dy = 210
        // + 50 - 160 = 100, the same centre as the text box.
        groups[1] = new int[][][] {
            { frame(at(textBox, 0, 205), rectAt(0, 0, 240, 320), rectAt(10, 210, 220, 100), rectAt(40, 40, 160, 100)) },
            { frame(at(textBox, 0, 205), rectAt(0, 0, 240, 320), rectAt(10, 210, 220, 100), rectAt(60, 20, 120, 180), rectAt(0, 0, 240, 20)) },
            { frame(rectAt(0, 0, 240, 320), rectAt(10, 40, 100, 80), rectAt(130, 40, 100, 80)) },
            { frame(rectAt(0, 0, 240, 320), rectAt(10, 100, 220, 120), rectAt(0, 280, 240, 40), rectAt(0, 0, 240, 40)) },
            { frame(rectAt(20, 130, 200, 60), rectAt(0, 0, 240, 320), rectAt(0, 280, 240, 40)) } };
        // 2: the main menu, help and about
        groups[2] = new int[][][] {
            { frame(at(img(240, 320, 0x1A1A40), 0, 0), at(img(200, 60, 0xCC9900), 20, 60), at(img(180, 36, 0x4A3A20), 30, 227),
                rectAt(0, 0, 240, 320), rectAt(70, 230, 100, 30), rectAt(40, 230, 30, 30), rectAt(170, 230, 30, 30)) },
            {},
            { frame(rectAt(0, 0, 240, 320), rectAt(10, 30, 220, 260)) } };
        // 3: the options (pause) menu: cursor, then each label plain and selected
        // LevelRenderer.loadData reads a part of every frame: frames nothing draws hold a 1 x 1 rectangle
        int[] blank = frame(rectAt(0, 0, 1, 1));
        // Twenty option frames: the menu layout in slot 0, the cursor in slot 1, and the label
        // pairs in the slots listed below.
        int[][] options = new int[20][];
        // Arrays.fill stores the same blank array in every slot; nothing changes that array after
        // this point.
        Arrays.fill(options, blank);
        // The menu frame paints its background first, then lists five rectangles: the whole screen
        // and four 160 x 36 boxes whose tops step by 50 pixels, from 80 to 230.
        options[0] = frame(at(img(240, 320, 0x202830), 0, 0), rectAt(0, 0, 240, 320), rectAt(40, 80, 160, 36), rectAt(40, 130, 160, 36), rectAt(40, 180, 160, 36), rectAt(40, 230, 160, 36));
        options[1] = frame(centred(img(170, 40, 0xFFFFFF)));
        // Each row is {first slot, plain colour, selected colour}. The rows fill slots 4-5, 8-9,
        // 10-11, 14-15 and 18-19, so slots 2, 3, 6, 7, 12, 13, 16 and 17 keep the blank frame.
        int[][] labels = { { 4, 0x338833, 0x55CC55 }, { 8, 0x888833, 0xCCCC55 }, { 10, 0x555555, 0x999999 }, { 14, 0x333388, 0x5555CC }, { 18, 0x883333, 0xCC5555 } };
        // The selected picture in slot + 1 is 150 x 30, six pixels taller than the plain 150 x 24
        // one.
        for (int[] l : labels) {
            options[l[0]] = frame(centred(img(150, 24, l[1])));
            options[l[0] + 1] = frame(centred(img(150, 30, l[2])));
        }
        groups[3] = new int[][][] { options };
        // An empty group still costs its count short in ud, so the groups after it keep their
        // positions 5 to 7.
        groups[4] = new int[][][] {};
        // 5: the HUD: hero icon, HP gauge, enemy bar and head, combo position
        int[][] hud = new int[10][];
        // The HUD frame draws two pictures: the bar, and a red gauge at (38, 6) that lies exactly
        // under the 120 x 10 rectangle declared for it. Eight rectangles follow, two of them 1 x 1
        // at the origin.
        hud[0] = frame(at(img(240, 36, 0x101010), 0, 0), at(img(120, 10, 0xDD2222), 38, 6), rectAt(0, 0, 240, 320), rectAt(2, 2, 32, 32), rectAt(38, 6, 120, 10),
            rectAt(38, 20, 120, 8), rectAt(162, 12, 20, 20), rectAt(0, 0, 1, 1), rectAt(0, 0, 1, 1), rectAt(150, 44, 10, 10));
        hud[1] = frame(centred(img(120, 10, 0x400000)));
        hud[2] = frame(centred(img(120, 8, 0x303030)));
        // The five tier colours fill hud[3] to hud[7]. Together with slots 0-2, 8 and 9, every one
        // of the ten HUD frames is set.
        int[] tiers = { 0xDD2222, 0xDDAA22, 0xAA22AA, 0x2288DD, 0x22AA22 };
        for (int i = 0; i < 5; i++) hud[3 + i] = frame(centred(img(120, 8, tiers[i])));
        hud[8] = frame(centred(img(32, 32, 0x3366FF)));
        hud[9] = frame(centred(img(32, 32, 0x33CC66)));
        groups[5] = new int[][][] { hud };
        // 6: the loading screen: bar, tip, runner
        int[][] runner = new int[4][];
        // Heights alternate 24, 20, 24, 20, since (i & 1) * 4 is 0 or 4. The colour climbs by
        // 0x202000 a frame: i = 3 gives 0x3366FF + 0x606000 = 0x93C6FF, with no carry between
        // channels.
        for (int i = 0; i < 4; i++) runner[i] = frame(centred(img(16, 24 - (i & 1) * 4, 0x3366FF + i * 0x202000)));
        // Sub-list 0 holds the screen layout and then the 200 x 10 bar picture as a second frame.
        // Sub-list 1 holds the four runner frames.
        groups[6] = new int[][][] {
            { frame(at(img(240, 320, 0x000000), 0, 0), at(img(200, 60, 0xCC9900), 20, 80), at(img(204, 14, 0x555555), 18, 248),
                rectAt(0, 0, 240, 320), rectAt(20, 250, 200, 10), rectAt(10, 268, 220, 48), rectAt(20, 214, 200, 28)),
              frame(centred(img(200, 10, 0x33AAFF))) },
            runner };
        // 7: the character select: each hero standing, and the turn from one to the other
        int bg = img(240, 320, 0x101830), heroA = img(80, 140, 0x3366FF), heroB = img(80, 140, 0x33CC66);
        // Three standing frames per hero, and four frames for each turn.
        int[][] idleA = new int[3][], idleB = new int[3][], toB = new int[4][], toA = new int[4][];
        for (int i = 0; i < 3; i++) {
            // Tops of 80, 82 and 84 make the hero bob by 2 pixels a frame.
            idleA[i] = frame(at(bg, 0, 0), at(heroA, 80, 80 + i * 2));
            idleB[i] = frame(at(bg, 0, 0), at(heroB, 80, 80 + i * 2));
        }
        for (int i = 0; i < 4; i++) {
            // Both heroes slide left 40 pixels a frame. Hero A's left goes 40, 0, -40, -80 and
            // hero B's goes 200, 160, 120, 80, so the last frame leaves B at left 80, where idleB
            // starts.
            toB[i] = frame(at(bg, 0, 0), at(heroA, 80 - (i + 1) * 40, 80), at(heroB, 240 - (i + 1) * 40, 80));
            // The mirror of toB: B moves right through 120, 160, 200, 240, while A comes in from
            // -40 to 80, where idleA starts.
            toA[i] = frame(at(bg, 0, 0), at(heroB, 80 + (i + 1) * 40, 80), at(heroA, -80 + (i + 1) * 40, 80));
        }
        // Sub-list 0 is a single blank frame. The standing and turn lists follow in the order A, A
        // to B, B, B to A.
        groups[7] = new int[][][] { { blank }, idleA, toB, idleB, toA };

        // ud holds the info count, then each info as its length (5 or 6) and its values, then the
        // groups as nested counts. Every value, offsets included, goes out through writeShort,
        // which keeps only the low 16 bits.
        save("ud", bytes(o -> {
            o.writeShort(infos.size());
            for (short[] i : infos) {
                o.writeShort(i.length);
                for (short v : i) o.writeShort(v);
            }
            // Each level of nesting is preceded by its count, so an empty entry, such as group 4
            // or the middle sub-list of group 2, is written as a single zero.
            o.writeShort(groups.length);
            for (int[][][] group : groups) {
                o.writeShort(group.length);
                for (int[][] sub : group) {
                    o.writeShort(sub.length);
                    for (int[] f : sub) {
                        o.writeShort(f.length);
                        for (int v : f) o.writeShort(v);
                    }
                }
            }
        }));
        // ur writes the image count twice. Then for each image it writes the index, the byte
        // length as an int, and the PNG bytes. The index always equals the position, since the
        // loop counts from 0.
        save("ur", bytes(o -> {
            o.writeShort(images.size());
            o.writeShort(images.size());
            for (int i = 0; i < images.size(); i++) {
                o.writeShort(i);
                o.writeInt(images.get(i).length);
                o.write(images.get(i));
            }
        }));
    }

    // ---------------------------------------------------------------- sheets (SpriteSheet.load)
    // frames {w, h, rgb} side by side in one image; palette 0 lists the image's colours
    static byte[] sheet(int[]... frames) throws IOException {
        // Frames go side by side on one row: the sheet is as wide as all frames together and as
        // tall as the tallest. A fighter sheet is 16 + 18 + 20 + 12 + 40 + 18 + 18 + 4 + 60 + 14 =
        // 220 wide and 44 high.
        int w = 0, h = 0;
        for (int[] f : frames) {
            w += f[0];
            h = Math.max(h, f[1]);
        }
        int[][] rects = new int[frames.length][];
        List<Integer> colours = new ArrayList<>();
        // x grows in the update clause after each body, so frame i starts at the summed widths of
        // frames 0 to i-1; widths 16 and 18 give x = 0 and x = 16. Every frame is placed at y = 0.
        for (int i = 0, x = 0; i < frames.length; x += frames[i][0], i++) {
            rects[i] = new int[] { x, 0, frames[i][0], frames[i][1], frames[i][2] };
            // Each colour is kept once, in order of first use. A fighter sheet repeats its body
            // colour in three frames but lists it once.
            if (!colours.contains(frames[i][2])) colours.add(frames[i][2]);
        }
        byte[] image = png(w, h, rects);
        return bytes(o -> {
            o.writeInt(image.length);
            o.write(image);
            o.writeByte(1);
            // The colour count is written as a single byte, so at most 255 distinct colours fit in
            // one sheet.
            o.writeByte(colours.size());
            for (int c : colours) o.writeInt(c);
            // Each frame's rectangle goes out as x, y, w, h shorts in frame order; that order
            // gives the frame numbers that parts refer to.
            o.writeShort(rects.length);
            for (int[] r : rects) {
                o.writeShort(r[0]);
                o.writeShort(r[1]);
                o.writeShort(r[2]);
                o.writeShort(r[3]);
            }
        });
    }

    // ---------------------------------------------------------------- maps: map.bin (TileMap.loadMap)

    static void maps() throws IOException {
        // sheet 0 desert ground, 1 props, 2 city ground; ground tiles: 0 sky, 1 far, 2 edge, 3 floor A, 4 floor B, 5 water
        byte[][] sheets = {
            sheet(new int[] { 16, 16, 0xE8C88A }, new int[] { 16, 16, 0xC89850 }, new int[] { 16, 16, 0x8A5A2A }, new int[] { 16, 16, 0xD8B070 }, new int[] { 16, 16, 0xD0A868 }, new int[] { 16, 16, 0x3070C0 }),
            sheet(new int[] { 16, 16, 0x7A4A1A }, new int[] { 16, 16, 0x606060 }),
            sheet(new int[] { 16, 16, 0x30304A }, new int[] { 16, 16, 0x505070 }, new int[] { 16, 16, 0x707070 }, new int[] { 16, 16, 0x505050 }, new int[] { 16, 16, 0x585858 }, new int[] { 16, 16, 0x2050A0 }) };
        // Map widths in 16-pixel columns. levels repeats this table to work out each level's width
        // in pixels, so both must change together.
        int[] widths = { 60, 50, 50, 55, 45, 50 };
        List<byte[]> maps = new ArrayList<>();
        for (int m = 0; m < 6; m++) {
            // Every map has 20 rows. The section byte is 1 for maps 2 and 3 and 0 for the others.
            int cols = widths[m], rows = 20, section = m == 2 || m == 3 ? 1 : 0;
            byte[] ground = new byte[cols * rows], overlay = new byte[cols * rows], block = new byte[cols * rows];
            // -1 leaves a cell with no overlay; only the two cells set below get one.
            Arrays.fill(overlay, (byte) -1);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int i = r * cols + c;
                    // Rows 0-5 take tile 0, rows 6-8 tile 1 and row 9 tile 2. Rows 10-19 alternate
                    // tiles 3 and 4 in a checkerboard by (r + c) & 1, so (10, 0) gets 3 and (10,
                    // 1) gets 4.
                    ground[i] = (byte) (r < 6 ? 0 : r < 9 ? 1 : r == 9 ? 2 : 3 + ((r + c) & 1));
                    // Block value 1 covers rows 0-9 and the bottom row 19, leaving rows 10-18 at
                    // 0.
                    block[i] = (byte) (r < 10 || r == 19 ? 1 : 0);
                    // A 2 x 4 patch (rows 15-16, columns 20-23) overrides both layers with water
                    // tile 5 and block value 3. The narrowest map is 45 columns, so the patch fits
                    // in every map.
                    if (r >= 15 && r <= 16 && c >= 20 && c <= 23) {
                        ground[i] = 5;
                        block[i] = 3;
                    }
                }
            }
            // Overlay cells are indexed row-major as r * cols + c. In map 0, which has 60 columns,
            // this cell is 12 * 60 + 15 = 735.
            overlay[12 * cols + 15] = 0;
            overlay[11 * cols + 10] = 1;
            // Each map is a six-byte header followed by the ground, overlay and block layers, cols
            // x rows bytes each. cols is written as a single byte, which holds widths up to 255.
            maps.add(bytes(o -> {
                o.writeByte(cols);
                o.writeByte(rows);
                o.writeByte(16);
                o.writeByte(16);
                o.writeByte(section);
                o.writeByte(0);
                o.write(ground);
                o.write(overlay);
                o.write(block);
            }));
        }
        // One ground set each for sheets 0 and 2: a 1, the sheet as a short, a zero short, six
        // (sheet, frame) pairs naming frames 0-5, then six (t, 0) pairs.
        List<byte[]> grounds = new ArrayList<>();
        for (int s : new int[] { 0, 2 }) {
            grounds.add(bytes(o -> {
                o.writeByte(1);
                o.writeShort(s);
                o.writeShort(0);
                o.writeByte(6);
                for (int f = 0; f < 6; f++) {
                    o.writeByte(s);
                    o.writeByte(f);
                }
                o.writeByte(6);
                for (int t = 0; t < 6; t++) {
                    o.writeByte(t);
                    o.writeByte(0);
                }
            }));
        }
        // The props set has the same shape for sheet 1, with two frames, (1, 0) and (1, 1),
        // followed by two five-byte records.
        byte[] props = bytes(o -> {
            o.writeByte(1);
            o.writeShort(1);
            o.writeShort(0);
            o.writeByte(2);
            o.write(new byte[] { 1, 0, 1, 1 });
            o.writeByte(2);
            o.write(new byte[] { 1, 0, 0, 0, 0 });
            o.write(new byte[] { 1, 1, 0, 0, 0 });
        });
        // map.bin starts with a zero byte and a zero int, then the tables of maps, ground sets and
        // props, then the sheets.
        save("map.bin", bytes(o -> {
            o.writeByte(0);
            o.writeInt(0);
            table(o, maps);
            table(o, grounds);
            table(o, List.of(props));
            // The sheet offsets follow table's layout without the leading count: three sheets give
            // four ints, the last being the total length.
            int offset = 0;
            for (byte[] s : sheets) {
                o.writeInt(offset);
                offset += s.length;
            }
            o.writeInt(offset);
            for (byte[] s : sheets) o.write(s);
        }));
    }

    // byte count, count + 1 offsets, the parts
    static void table(DataOutputStream o, List<byte[]> parts) throws IOException {
        // The count is a single byte, so a table holds at most 255 parts.
        o.writeByte(parts.size());
        // Parts of 10 and 20 bytes give offsets 0, 10 and 30. Each part's length is the difference
        // between neighbouring offsets, and the last offset is the total.
        int offset = 0;
        for (byte[] p : parts) {
            o.writeInt(offset);
            offset += p.length;
        }
        o.writeInt(offset);
        for (byte[] p : parts) o.write(p);
    }

    // ---------------------------------------------------------------- animations: anim.bin (AnimatedSprite.read)
    static class Anim {
        /**
         * parts lists each sheet used, once, in order of first use. refs lists each distinct
         * sheet-and-frame pair as sheet << 16 | frame. cells holds each cell's packed entries, and
         * cellBoxes holds its {body, attack} box indices.
         */
        List<Integer> parts = new ArrayList<>(), refs = new ArrayList<>();
        List<List<Integer>> cells = new ArrayList<>();
        List<int[]> cellBoxes = new ArrayList<>();
        /**
         * Both box lists start with an all-zero box at index 0, the index that box returns for
         * null, so a cell without a box still has a valid index.
         */
        List<int[]> bodies = new ArrayList<>(List.of(new int[4])), attacks = new ArrayList<>(List.of(new int[4]));
        /**
         * seqs and seqInfo grow together, one entry per seq call, so a sequence's number is the
         * order in which it was added.
         */
        List<int[][]> seqs = new ArrayList<>();
        List<int[]> seqInfo = new ArrayList<>();

        /**
         * Returns the index of a box equal by content (Arrays.equals), appending b only when it is
         * new. Repeated boxes such as STAND_BOX are stored once, and a box of four zeros also
         * lands on index 0.
         */
        static int box(List<int[]> list, int[] b) {
            if (b == null) return 0;
            for (int i = 0; i < list.size(); i++) if (Arrays.equals(list.get(i), b)) return i;
            list.add(b);
            return list.size() - 1;
        }

        // parts {sheet, frame, dx, dy} from the foot point; boxes {x1, y1, x2, y2} facing left, null for none
        int cell(int[] body, int[] attack, int[]... ps) {
            // Each part becomes one entry: ref index << 18 | dx << 9 | dy, with dx and dy cut to 9
            // bits. dx = -8 gives -8 & 0x1FF = 504 and dy = -40 gives 472, so offsets must stay
            // within -256..255 to read back as signed 9-bit values.
            List<Integer> e = new ArrayList<>();
            for (int[] p : ps) {
                if (!parts.contains(p[0])) parts.add(p[0]);
                // The key packs the sheet above the frame, so two parts share a ref only when both
                // sheet and frame match. A frame number must stay below 65536.
                int ref = p[0] << 16 | p[1];
                if (!refs.contains(ref)) refs.add(ref);
                e.add(refs.indexOf(ref) << 18 | (p[2] & 0x1FF) << 9 | p[3] & 0x1FF);
            }
            cells.add(e);
            // Box indices are later written as single bytes, so each Anim can hold at most 256
            // distinct body boxes and 256 distinct attack boxes.
            cellBoxes.add(new int[] { box(bodies, body), box(attacks, attack) });
            return cells.size() - 1;
        }

        // a sequence: its speed, its y offset a frame, frames {cell, ticks, slot A (hit kind), B (frame time), C (frame speed), D (hit strength)}; a sequence starts
    // on its first tick of frame 0 and is first checked on its second, so no frame 0 carries slots
        void seq(int speed, int offset, int[]... frames) {
            // The frames array is stored as given, not copied. The index of this seq call is the
            // sequence number the reader uses.
            seqs.add(frames);
            seqInfo.add(new int[] { speed, offset });
        }

        /**
         * Writes the animation: parts, refs, cells with their boxes and packed entries, sequences
         * with their frames, the box coordinates, then each sequence's speed and offset. Each list
         * is preceded by its count.
         */
        byte[] bytes() throws IOException {
            return DataGen.bytes(o -> {
                o.writeShort(parts.size());
                for (int p : parts) o.writeShort(p);
                // After the list of sheet numbers, each part gets a zero short and then a zero
                // byte.
                for (int p : parts) o.writeShort(0);
                for (int p : parts) o.writeByte(0);
                o.writeShort(refs.size());
                for (int r : refs) o.writeInt(r);
                // The cell count, then one body and one attack box index per cell, each as a byte.
                o.writeShort(cells.size());
                for (int[] b : cellBoxes) {
                    o.writeByte(b[0]);
                    o.writeByte(b[1]);
                }
                // Entries go out as a count byte per cell, then each cell's start in the flat
                // entry list, then the total twice. Cells of 2, 3 and 1 entries give counts 2, 3,
                // 1, starts 0, 2, 5 and totals 6, 6.
                int entries = 0;
                for (List<Integer> c : cells) o.writeByte(c.size());
                for (List<Integer> c : cells) {
                    o.writeShort(entries);
                    entries += c.size();
                }
                o.writeShort(entries);
                o.writeShort(entries);
                for (List<Integer> c : cells) for (int e : c) o.writeInt(e);
                // After the sequence count comes one byte per sequence holding its own number, 0,
                // 1, 2 and so on. Being bytes, these wrap past 255.
                o.writeShort(seqs.size());
                for (int i = 0; i < seqs.size(); i++) o.writeByte(i);
                // Starts are doubled because each frame is two shorts. Sequences of 2 and 3 frames
                // give starts 0 and 4, then the doubled total 10, then the plain total 5.
                int frames = 0;
                for (int[][] s : seqs) o.writeByte(s.length);
                for (int[][] s : seqs) {
                    o.writeShort(frames << 1);
                    frames += s.length;
                }
                o.writeShort(frames << 1);
                o.writeShort(frames);
                for (int[][] s : seqs) {
                    for (int[] f : s) {
                        // The first short packs the cell into bits 0-9 and the ticks above them,
                        // so cells must be below 1024 and ticks below 64.
                        o.writeShort(f[0] | f[1] << 10);
                        // Slots A to D take four bits each, so each must lie in 0..15. A frame
                        // {cell, 3, 2, 0, 6, 2} packs A 2, B 0, C 6 and D 2 into 0x2602.
                        o.writeShort(f[2] | f[3] << 4 | f[4] << 8 | f[5] << 12);
                    }
                }
                // The counts of body and attack boxes, then every box as four shorts {x1, y1, x2,
                // y2}, including the zero box at index 0.
                o.writeShort(bodies.size());
                o.writeShort(attacks.size());
                for (int[] b : bodies) for (int v : b) o.writeShort(v);
                for (int[] b : attacks) for (int v : b) o.writeShort(v);
                o.writeShort(seqs.size());
                // Five bytes per sequence: speed, y offset and three zeros. The offset goes out as
                // a byte, so the bird's -2 becomes 0xFE.
                for (int[] i : seqInfo) o.write(new byte[] { (byte) i[0], (byte) i[1], 0, 0, 0 });
            });
        }
    }

    /**
     * A frame with all four slots zero.
     */
    static int[] f(int cell, int ticks) {
        return new int[] { cell, ticks, 0, 0, 0, 0 };
    }

    /**
     * Slot B is always 0 through this helper; a, c and d go to slots A, C and D.
     */
    static int[] f(int cell, int ticks, int a, int c, int d) {
        return new int[] { cell, ticks, a, 0, c, d };
    }

    /**
     * A part's sheet number is its position in this list, and anim.bin writes the sheets in this
     * same order. Once parts refer to sheets, they must not be removed or reordered.
     */
    static List<byte[]> partSheets = new ArrayList<>();

    static int partSheet(int[]... frames) throws IOException {
        partSheets.add(sheet(frames));
        return partSheets.size() - 1;
    }

    /**
     * Boxes run from the foot point, facing left. STAND_BOX is 16 wide and 40 high, matching the
     * 16 x 40 stand frame drawn at (-8, -40). LOW_BOX is 26 high, like the crouch frame.
     */
    static final int[] STAND_BOX = { -8, -40, 8, 0 }, LEAN_BOX = { -9, -38, 9, 0 }, LOW_BOX = { -9, -26, 9, 0 };

    // a fighter's part sheet: 0 stand, 1 lean, 2 run, 3 fist, 4 lying, 5 crouch, 6 leg, 7 face, 8 aura, 9 flash
    static int fighterSheet(int body, int lean) throws IOException {
        // Only the body and lean colours vary; fist, leg, face, aura and flash keep fixed colours.
        // So every fighter sheet has the same ten frame sizes and the same layout.
        return partSheet(new int[] { 16, 40, body }, new int[] { 18, 38, lean }, new int[] { 20, 34, body }, new int[] { 12, 6, 0xDD2222 },
            new int[] { 40, 12, lean }, new int[] { 18, 26, body }, new int[] { 18, 6, 0xDD2222 }, new int[] { 4, 4, 0xFFFFFF },
            new int[] { 60, 44, 0xFFEE55 }, new int[] { 14, 14, 0xFFFF99 });
    }

    // a fighter's cells, with 'held' parts in the hand of the upright ones (and the strike cell 'hit' when given)
    static final int STAND = 0, STAND2 = 1, WALK2 = 2, RUN = 3, WIND = 4, PUNCH = 5, KICK = 6, HURT = 7, DOWN = 8, CROUCH = 9, GRAB = 10, SKILL = 11, FLASH = 12, THROWN = 13, HIT = 14;

    /**
     * Adds the fighter's cells to a and returns their cell numbers, indexed by the constants
     * above, so c[PUNCH] is the punch cell within that Anim. The cells are added after any the
     * Anim already holds.
     */
    static int[] fighter(Anim a, int s, int[][] held, int[] hit, int[] hitBox) {
        int[] c = new int[15];
        // cat puts the held parts ahead of the body and face parts. Only the six upright cells,
        // STAND to PUNCH, carry them.
        c[STAND] = a.cell(STAND_BOX, null, cat(held, new int[] { s, 0, -8, -40 }, new int[] { s, 7, -8, -37 }));
        c[STAND2] = a.cell(STAND_BOX, null, cat(held, new int[] { s, 0, -8, -41 }, new int[] { s, 7, -8, -38 }));
        c[WALK2] = a.cell(STAND_BOX, new int[] { -14, -30, -6, -20 }, cat(held, new int[] { s, 0, -8, -38 }, new int[] { s, 7, -8, -35 }));
        c[RUN] = a.cell(LEAN_BOX, null, cat(held, new int[] { s, 2, -10, -34 }, new int[] { s, 7, -10, -31 }));
        c[WIND] = a.cell(LEAN_BOX, null, cat(held, new int[] { s, 1, -9, -38 }, new int[] { s, 7, -9, -35 }));
        c[PUNCH] = a.cell(LEAN_BOX, new int[] { -22, -32, -8, -22 }, cat(held, new int[] { s, 1, -9, -38 }, new int[] { s, 3, -21, -30 }, new int[] { s, 7, -9, -35 }));
        c[KICK] = a.cell(LEAN_BOX, new int[] { -28, -22, -8, -12 }, new int[] { s, 1, -9, -38 }, new int[] { s, 6, -27, -20 }, new int[] { s, 7, -9, -35 });
        c[HURT] = a.cell(LEAN_BOX, null, new int[] { s, 1, -7, -38 }, new int[] { s, 7, -7, -35 });
        // DOWN, FLASH and THROWN pass null for the body box, which box turns into index 0.
        c[DOWN] = a.cell(null, null, new int[] { s, 4, -20, -12 });
        c[CROUCH] = a.cell(LOW_BOX, null, new int[] { s, 5, -9, -26 }, new int[] { s, 7, -9, -23 });
        c[GRAB] = a.cell(LEAN_BOX, null, new int[] { s, 1, -9, -38 }, new int[] { s, 3, -17, -28 }, new int[] { s, 7, -9, -35 });
        c[SKILL] = a.cell(LEAN_BOX, new int[] { -34, -46, 34, 0 }, new int[] { s, 8, -30, -44 }, new int[] { s, 1, -9, -38 }, new int[] { s, 7, -9, -35 });
        c[FLASH] = a.cell(null, null, new int[] { s, 9, -7, -54 });
        c[THROWN] = a.cell(null, new int[] { -22, -24, 22, -8 }, new int[] { s, 4, -20, -22 });
        // Without a hit part, HIT reuses the PUNCH cell number and adds no cell. Such a fighter
        // adds 14 cells, and one with a hit part adds 15.
        c[HIT] = hit == null ? c[PUNCH] : a.cell(LEAN_BOX, hitBox, cat(new int[][] { hit }, new int[] { s, 1, -9, -38 }, new int[] { s, 7, -9, -35 }));
        return c;
    }

    /**
     * Returns a new array holding first's entries, then rest. The inner int arrays are shared, not
     * copied; with an empty first, the result holds just the entries of rest.
     */
    static int[][] cat(int[][] first, int[]... rest) {
        int[][] all = Arrays.copyOf(first, first.length + rest.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    // the hero's 41 sequences (PlayerCharacter.stateFrames); with a gun the attacks fire (slot D), slot A 9 marks its shots
    static void heroSeqs(Anim a, int[] c, boolean gun) {
        // Only element 0 of each array is read, as the sequence speed: 0 standing, 4 walking, 8
        // running.
        int[] idle = { 0, 0 }, walk = { 4, 0 }, run = { 8, 0 };
        int[][] idleF = { f(c[STAND], 4), f(c[STAND2], 4) }, walkF = { f(c[STAND], 2), f(c[WALK2], 2, 0, 0, 1) }, runF = { f(c[RUN], 2), f(c[WALK2], 2) };
        // With a gun, the strike frame takes slot A 9 instead of 1. The three later combo steps
        // reuse this same array, so all four combo sequences share one firing frame.
        int[][] attack1 = gun ? new int[][] { f(c[WIND], 1), f(c[HIT], 2, 9, 0, 1), f(c[WIND], 1) } : new int[][] { f(c[WIND], 1), f(c[HIT], 2, 1, 0, 1), f(c[WIND], 1) };
        // Bare-handed, the steps rise in strength: D 1 for the first jab and 2 for the second jab
        // and the kick. The finisher's kick has D 3, slot A 2 and a strike one tick longer.
        int[][] attack2 = gun ? attack1 : new int[][] { f(c[WIND], 1), f(c[HIT], 2, 1, 0, 2), f(c[WIND], 1) };
        int[][] attack3 = gun ? attack1 : new int[][] { f(c[WIND], 1), f(c[KICK], 2, 1, 0, 2), f(c[WIND], 1) };
        int[][] finisher = gun ? attack1 : new int[][] { f(c[WIND], 1), f(c[KICK], 3, 2, 0, 3), f(c[WIND], 2) };
        int[][] down = { f(c[HURT], 2), f(c[DOWN], 6), f(c[DOWN], 4) };
        // One seq per index from 0 to 40 gives exactly 41 sequences, numbered by i. Indices 0, 15,
        // 16, 17, 20, 38, 39 and 40 fall to the default standing loop.
        for (int i = 0; i <= 40; i++) {
            switch (i) {
            case 1: case 3: a.seq(walk[0], 0, walkF); break;
            case 2: case 4: case 36: a.seq(run[0], 0, runF); break;
            case 5: case 8: a.seq(0, 0, attack1); break;
            case 6: a.seq(0, 0, attack2); break;
            case 7: a.seq(0, 0, attack3); break;
            // Speed 4, with slot C 6 on the kick frame.
            case 9: case 10: a.seq(4, 0, f(c[WIND], 1), f(c[KICK], 3, 2, 6, 2), f(c[WIND], 2)); break;
            // Slot A 9 on the wind-up and A 8 on the first skill frame are set here with or
            // without a gun.
            case 11: a.seq(0, 0, f(c[WIND], 1), f(c[WIND], 2, 9, 0, 0), f(c[SKILL], 2, 8, 0, 0), f(c[SKILL], 3, 2, 0, 4), f(c[WIND], 2)); break;
            case 12: a.seq(0, 0, finisher); break;
            case 13: a.seq(0, 0, attack2); break;
            case 14: a.seq(0, 0, f(c[GRAB], 4)); break;
            case 18: a.seq(0, 0, f(c[GRAB], 2), f(c[KICK], 2, 1, 0, 3), f(c[WIND], 2)); break;
            case 19: a.seq(0, 0, f(c[CROUCH], 3), f(c[CROUCH], 3)); break;
            case 21: a.seq(0, 0, f(c[STAND], 6), f(c[STAND2], 6), f(c[STAND], 6)); break;
            case 22: a.seq(0, 0, f(c[CROUCH], 3), f(c[STAND], 2)); break;
            case 23: a.seq(2, 0, f(c[HURT], 2), f(c[HURT], 2)); break;
            case 24: case 25: case 26: a.seq(3, 0, f(c[HURT], 3), f(c[HURT], 2)); break;
            case 27: case 28: case 29: case 30: a.seq(4, 0, down); break;
            case 31: case 32: case 33: a.seq(6, 0, f(c[HURT], 2), f(c[DOWN], 8)); break;
            case 34: a.seq(2, 0, f(c[HURT], 3), f(c[DOWN], 10), f(c[DOWN], 10)); break;
            case 35: a.seq(0, 0, f(c[FLASH], 2), f(c[FLASH], 2), f(c[FLASH], 2)); break;
            case 37: a.seq(0, 0, f(c[CROUCH], 4), f(c[STAND], 4), f(c[STAND2], 4)); break;
            default: a.seq(idle[0], 0, idleF);
            }
        }
    }

    // the 25 sequences of Enemy (stateFrameMap); a gunman fires in 22 from the muzzle box
    static void enemySeqs(Anim a, int[] c) {
        // The standing loop, which is also the default for sequences 0, 10, 19 and 23.
        int[][] idleF = { f(c[STAND], 4), f(c[STAND2], 4) };
        // 25 sequences, 0 to 24, numbered by i as for the hero.
        for (int i = 0; i <= 24; i++) {
            switch (i) {
            case 1: a.seq(3, 0, f(c[STAND], 3), f(c[STAND2], 3)); break;
            case 2: a.seq(6, 0, f(c[RUN], 2), f(c[STAND], 2)); break;
            case 3: a.seq(0, 0, f(c[WIND], 2), f(c[PUNCH], 2, 1, 0, 1), f(c[WIND], 2)); break;
            case 4: a.seq(0, 0, f(c[WIND], 2), f(c[PUNCH], 2, 1, 0, 2), f(c[WIND], 2)); break;
            case 5: a.seq(0, 0, f(c[WIND], 2), f(c[KICK], 3, 2, 0, 2), f(c[WIND], 2)); break;
            case 6: a.seq(4, 0, f(c[WIND], 1), f(c[KICK], 3, 1, 4, 2), f(c[WIND], 2)); break;
            case 7: a.seq(2, 0, f(c[WIND], 2), f(c[KICK], 3, 2, 6, 3), f(c[WIND], 2)); break;
            case 8: a.seq(0, 0, f(c[CROUCH], 4)); break;
            case 9: a.seq(0, 0, f(c[HURT], 4)); break;
            case 11: a.seq(2, 0, f(c[HURT], 3), f(c[DOWN], 8), f(c[DOWN], 8)); break;
            case 12: a.seq(2, 0, f(c[HURT], 3)); break;
            case 13: a.seq(3, 0, f(c[HURT], 4)); break;
            case 14: case 15: case 16: case 17: a.seq(4, 0, f(c[HURT], 2), f(c[DOWN], 8)); break;
            case 18: a.seq(6, 0, f(c[THROWN], 1), f(c[THROWN], 3, 1, 0, 2), f(c[THROWN], 3), f(c[DOWN], 4)); break;
            case 20: a.seq(0, 0, f(c[CROUCH], 3), f(c[STAND], 2)); break;
            case 21: a.seq(0, 0, f(c[STAND], 6), f(c[STAND2], 6)); break;
            // For enemies, fighter gets a held-sheet part and the muzzle box, so HIT is its own
            // cell here rather than PUNCH.
            case 22: a.seq(0, 0, f(c[WIND], 3), f(c[HIT], 2, 1, 0, 1), f(c[WIND], 3)); break;
            case 24: a.seq(0, 0, f(c[DOWN], 10), f(c[DOWN], 10)); break;
            default: a.seq(0, 0, idleF);
            }
        }
    }

    static void anims() throws IOException {
        // An animation's number is its position in this list; the comments below give these
        // numbers as 0 to 22.
        List<Anim> anims = new ArrayList<>();
        // Nine frames. They are pairs of lying and shining pictures for health (0-1), time (2-3),
        // gun (4-5) and knife (6-7), then the small picture 8 that itemSeqs uses when an item
        // appears.
        int items = partSheet(new int[] { 20, 16, 0xEE3344 }, new int[] { 20, 16, 0xFF6677 }, new int[] { 18, 18, 0x33BBEE }, new int[] { 18, 18, 0x66DDFF },
            new int[] { 22, 8, 0x333333 }, new int[] { 22, 8, 0x555555 }, new int[] { 18, 6, 0xCCCCCC }, new int[] { 18, 6, 0xEEEEEE }, new int[] { 10, 8, 0xEE3344 });
        // Held and striking weapon parts. The gun heroes hold frame 0 and strike with 1, the knife
        // heroes hold 2 and strike with 3, and every Enemy animation strikes with 0.
        int held = partSheet(new int[] { 16, 6, 0x222222 }, new int[] { 8, 6, 0xFFDD33 }, new int[] { 12, 3, 0xDDDDDD }, new int[] { 26, 4, 0xFFFFFF });
        // 0, 1: the heroes
        int[] heroSheets = { fighterSheet(0x3366FF, 0x2244CC), fighterSheet(0x33CC66, 0x229944) };
        // The two hero sheets are reused for the weapon-carrying animations 13 to 16.
        for (int s : heroSheets) {
            Anim a = new Anim();
            // The bare heroes pass no held parts and no hit part, so their HIT cell is the punch.
            heroSeqs(a, fighter(a, s, new int[0][], null, null), false);
            anims.add(a);
        }
        // 2: effects (SpriteEffect shots and Game.drawEffect): 6, 7 splash, 12-21 and 22-31 digits, 33 the combo label
        int fx = partSheet(new int[] { 24, 6, 0x88CCFF }, new int[] { 30, 8, 0xAADDFF }, new int[] { 22, 28, 0xFFFFFF }, new int[] { 40, 14, 0xFFCC00 },
            new int[] { 20, 24, 0xFF0000 }, new int[] { 20, 24, 0xFF8800 }, new int[] { 20, 24, 0xFFFF00 }, new int[] { 20, 24, 0x88FF00 }, new int[] { 20, 24, 0x00FF88 },
            new int[] { 20, 24, 0x00FFFF }, new int[] { 20, 24, 0x0088FF }, new int[] { 20, 24, 0x8800FF }, new int[] { 20, 24, 0xFF00FF }, new int[] { 20, 24, 0xFFFFFF });
        // Part sheets so far are items 0, held 1, the heroes 2 and 3, and effects 4. This Anim is
        // animation 2.
        Anim effects = new Anim();
        // A cell with no parts draws nothing; it fills the effect sequences that have no picture.
        int none = effects.cell(null, null);
        int splash1 = effects.cell(null, null, new int[] { fx, 0, -12, -4 }), splash2 = effects.cell(null, null, new int[] { fx, 1, -15, -5 });
        int label = effects.cell(null, null, new int[] { fx, 3, 0, 4 });
        // One sequence per index 0 to 33, so each effect's number is its sequence number. Digits
        // 12-21 and 22-31 both show effect frame 4 + (i - base): 12 and 22 show frame 4, 21 and 31
        // frame 13. Only the first cell of the 12-21 digits adds the white frame 2. Cells are not
        // merged, so each digit adds two new cells.
        for (int i = 0; i <= 33; i++) {
            // Splash 6 plays splash1 then splash2 for 3 ticks each; splash 7 reverses them at 2
            // ticks each.
            if (i == 6) effects.seq(0, 0, f(splash1, 3), f(splash2, 3));
            else if (i == 7) effects.seq(0, 0, f(splash2, 2), f(splash1, 2));
            else if (i >= 12 && i <= 21) effects.seq(0, 0, f(effects.cell(null, null, new int[] { fx, 2, -1, -2 }, new int[] { fx, 4 + i - 12, 0, 0 }), 2), f(effects.cell(null, null, new int[] { fx, 4 + i - 12, 0, 0 }), 2));
            else if (i >= 22 && i <= 31) effects.seq(0, 0, f(effects.cell(null, null, new int[] { fx, 4 + i - 22, 0, 0 }), 4), f(effects.cell(null, null, new int[] { fx, 4 + i - 22, 0, 0 }), 4));
            else if (i == 33) effects.seq(0, 0, f(label, 4), f(label, 4));
            else effects.seq(0, 0, f(none, 4), f(none, 4));
        }
        anims.add(effects);
        // 3: bullets in pairs flying / hit (Projectile.pParams); kind 3 is the grenade that explodes
        int bs = partSheet(new int[] { 8, 4, 0xFFFF66 }, new int[] { 8, 4, 0xFF4444 }, new int[] { 10, 10, 0xFFFFFF }, new int[] { 8, 8, 0x446622 }, new int[] { 40, 30, 0xFF8800 });
        Anim bullets = new Anim();
        int[] bulletBox = { -5, -3, 5, 3 };
        // Each kind adds two sequences: kind k flies in sequence 2k and hits in 2k + 1, so the
        // grenade, kind 3, uses 6 and 7.
        for (int k = 0; k < 6; k++) {
            // Kind 3 flies as frame 3, kind 1 as frame 1, and the others as frame 0.
            int fly = bullets.cell(null, bulletBox, new int[] { bs, k == 3 ? 3 : k == 1 ? 1 : 0, -4, -2 });
            // The grenade's hit cell is the 40 x 30 blast with a 44 x 30 attack box. Other kinds
            // hit as the 10 x 10 frame 2, with no box.
            int hit = k == 3 ? bullets.cell(null, new int[] { -22, -20, 22, 10 }, new int[] { bs, 4, -20, -15 }) : bullets.cell(null, null, new int[] { bs, 2, -5, -5 });
            bullets.seq(0, 0, f(fly, 2), f(fly, 2));
            bullets.seq(0, 0, f(hit, 2), f(hit, 2));
        }
        anims.add(bullets);
        // 4: the heads shown beside the enemy HP bar
        int hs = partSheet(new int[] { 18, 18, 0xAA6633 }, new int[] { 18, 18, 0x777777 }, new int[] { 18, 18, 0xCC2222 });
        Anim heads = new Anim();
        // Sequence i shows hs frame i alone. The three frames use the same colours as the bodies
        // of the three enemies below.
        for (int i = 0; i < 3; i++) heads.seq(0, 0, f(heads.cell(null, null, new int[] { hs, i, -9, -9 }), 4));
        anims.add(heads);
        // 5 thug, 6 gunman, 7 boss: Enemy
        int[][] foes = { { 0xAA6633, 0x884422 }, { 0x777777, 0x555555 }, { 0xCC2222, 0x991111 } };
        // Enemies 5, 6 and 7 get part sheets 7, 8 and 9, in loop order.
        for (int[] foe : foes) {
            Anim a = new Anim();
            int s = fighterSheet(foe[0], foe[1]);
            // The hit part, held frame 0, spans x -24 to -8 at y -30. Its attack box lies further
            // out on the facing side.
            enemySeqs(a, fighter(a, s, new int[0][], new int[] { held, 0, -24, -30 }, new int[] { -36, -32, -22, -26 }));
            anims.add(a);
        }
        // 8: helicopter (Monster.animTable): 2 hover and fire, 3 strafe, 10 hit, 11 falling
        int hsheet = partSheet(new int[] { 48, 20, 0x556B2F }, new int[] { 60, 4, 0x222222 }, new int[] { 48, 20, 0xAA3333 }, new int[] { 6, 30, 0xFFFF66 });
        Anim heli = new Anim();
        int[] heliBody = { -24, -40, 24, 0 };
        // fire adds frame 3, a 6 x 30 strip under the body at (-3, -38), and an attack box below
        // the body. hurt swaps in the red body frame 2.
        int hover = heli.cell(heliBody, null, new int[] { hsheet, 0, -24, -60 }, new int[] { hsheet, 1, -30, -64 });
        int fire = heli.cell(heliBody, new int[] { -12, -16, 12, 0 }, new int[] { hsheet, 0, -24, -60 }, new int[] { hsheet, 1, -30, -62 }, new int[] { hsheet, 3, -3, -38 });
        int hurt = heli.cell(heliBody, null, new int[] { hsheet, 2, -24, -58 }, new int[] { hsheet, 1, -30, -64 });
        // Twelve sequences, 0 to 11, numbered by i. All but 2, 3, 10 and 11 hover; 2 and 3 end on
        // a firing frame with slots A 1 and D 3.
        for (int i = 0; i <= 11; i++) {
            if (i == 2) heli.seq(0, 0, f(hover, 3), f(fire, 2, 1, 0, 3));
            else if (i == 3) heli.seq(0, 0, f(hover, 2), f(fire, 2, 1, 0, 3));
            else if (i == 10) heli.seq(0, 0, f(hurt, 2), f(hover, 2));
            else if (i == 11) heli.seq(0, 0, f(hurt, 4), f(hurt, 4));
            else heli.seq(0, 0, f(hover, 3), f(hover, 3));
        }
        anims.add(heli);
        // 9: brawler (Enemy2.typeFrames)
        Anim brawler = new Anim();
        // The brawler's eight sequences, 0 to 7, are added by hand; each line's position is its
        // number.
        int[] bc = fighter(brawler, fighterSheet(0x9944AA, 0x772288), new int[0][], null, null);
        brawler.seq(0, 0, f(bc[STAND], 4), f(bc[STAND2], 4));
        brawler.seq(0, 0, f(bc[HURT], 3), f(bc[STAND], 3));
        brawler.seq(3, 0, f(bc[STAND], 3), f(bc[STAND2], 3));
        brawler.seq(0, 0, f(bc[WIND], 2), f(bc[PUNCH], 3, 1, 0, 2), f(bc[WIND], 2));
        brawler.seq(2, 0, f(bc[HURT], 3));
        brawler.seq(3, 0, f(bc[HURT], 4));
        brawler.seq(6, 0, f(bc[RUN], 2), f(bc[STAND], 2));
        brawler.seq(0, 0, f(bc[CROUCH], 3));
        anims.add(brawler);
        // 10: barrel (Guard.typeFrames): 0 standing, 1 hit, 2 blowing up (hits around, slot C 1 drops its item)
        int gs = partSheet(new int[] { 20, 24, 0x8B4513 }, new int[] { 20, 24, 0xB5651D }, new int[] { 60, 40, 0xFF6600 }, new int[] { 40, 30, 0xFFCC00 });
        Anim barrel = new Anim();
        int[] barrelBox = { -10, -24, 10, 0 };
        // b1 is frame 1 drawn one pixel right of b0, since both frames are 20 wide.
        int b0 = barrel.cell(barrelBox, null, new int[] { gs, 0, -10, -24 }), b1 = barrel.cell(barrelBox, null, new int[] { gs, 1, -9, -24 });
        int blast = barrel.cell(barrelBox, new int[] { -32, -40, 32, 6 }, new int[] { gs, 2, -30, -40 }), smoke = barrel.cell(barrelBox, null, new int[] { gs, 3, -20, -30 });
        barrel.seq(0, 0, f(b0, 4));
        barrel.seq(0, 0, f(b1, 2), f(b0, 2));
        // The blast frame carries slots A 2, C 1 and D 2, with a 64 x 46 attack box.
        barrel.seq(0, 0, f(b1, 2), f(blast, 2, 2, 1, 2), f(smoke, 3));
        anims.add(barrel);
        // 11 health, 12 time: Turret items; 0 lying, 1 appearing, 2 going, 3 thrown
        int[] itemBox = { -14, -16, 14, 6 };
        // k = 0 uses item frames 0-1 (health) and k = 1 frames 2-3 (time), making animations 11
        // and 12.
        for (int k = 0; k < 2; k++) {
            Anim a = new Anim();
            itemSeqs(a, items, 2 * k, itemBox);
            anims.add(a);
        }
        // 13, 14 gun and 15, 16 knife for each hero: the item's four sequences, then the hero's carrying it (+4)
        for (int weapon = 0; weapon < 2; weapon++) {
            for (int s : heroSheets) {
                Anim a = new Anim();
                itemSeqs(a, items, 4 + 2 * weapon, itemBox);
                boolean gun = weapon == 0;
                // The item's cells come first, then the fighter cells. The item's four sequences
                // also precede the hero's 41, so hero sequence n is sequence n + 4 here.
                int[] c = fighter(a, s, new int[][] { gun ? new int[] { held, 0, -20, -31 } : new int[] { held, 2, -18, -29 } },
                    gun ? new int[] { held, 1, -30, -32 } : new int[] { held, 3, -32, -31 }, gun ? new int[] { -34, -32, -24, -26 } : new int[] { -34, -34, -8, -24 });
                // The gun flag switches heroSeqs to the firing attacks.
                heroSeqs(a, c, gun);
                anims.add(a);
            }
        }
        // 17 bird (FlyerEntity): sitting, flying up; 18 cactus, 19 tumbleweed (Actor); 20 post (IdleActor); 21, 22 scrolling bands
        int ds = partSheet(new int[] { 12, 8, 0x222222 }, new int[] { 16, 4, 0x333333 }, new int[] { 12, 36, 0x2E8B57 }, new int[] { 14, 14, 0xA0522D },
            new int[] { 12, 12, 0x8B5A2B }, new int[] { 8, 48, 0x5C4033 }, new int[] { 60, 14, 0xF5F5F5 }, new int[] { 24, 8, 0x6B8E23 });
        Anim bird = new Anim();
        int[] birdBox = { -6, -8, 6, 0 };
        // The sitting and wing cells share the bird box.
        int sit = bird.cell(birdBox, null, new int[] { ds, 0, -6, -8 }), wing = bird.cell(birdBox, null, new int[] { ds, 1, -8, -8 });
        bird.seq(0, 0, f(sit, 6));
        // Flying, at speed 6 with a y offset of -2 a frame.
        bird.seq(6, -2, f(wing, 2), f(sit, 2));
        anims.add(bird);
        // Each prop argument is {frame, dx, dy}. The cactus shows frame 2 at (-6, -36), which
        // centres its 12 x 36 picture over the foot point.
        anims.add(prop(ds, 0, new int[] { 2, -6, -36 }));
        // The tumbleweed alternates frames 3 and 4 at speed 1.
        anims.add(prop(ds, 1, new int[] { 3, -7, -14 }, new int[] { 4, -6, -12 }));
        anims.add(prop(ds, 0, new int[] { 5, -4, -48 }));
        anims.add(prop(ds, 0, new int[] { 6, 0, 0 }));
        anims.add(prop(ds, 0, new int[] { 7, 0, -8 }));

        // anim.bin starts with the shorts 2, 3 and 4 and the animation count. Each Anim's bytes
        // follow with no length, then each part sheet with its length as an int.
        save("anim.bin", bytes(o -> {
            o.writeShort(2);
            o.writeShort(3);
            o.writeShort(4);
            o.writeShort(anims.size());
            for (Anim a : anims) o.write(a.bytes());
            o.writeShort(partSheets.size());
            for (byte[] s : partSheets) {
                o.writeInt(s.length);
                o.write(s);
            }
        }));
    }

    /**
     * Four sequences, 0 to 3, in the order given in the comment on animations 11 and 12. Every
     * cell except the thrown one uses box as its body box.
     */
    static void itemSeqs(Anim a, int sheet, int frame, int[] box) {
        int lying = a.cell(box, null, new int[] { sheet, frame, -10, -14 }), shine = a.cell(box, null, new int[] { sheet, frame + 1, -10, -14 });
        // small draws frame 8, the little picture. none has the box but no parts, so sequence 2
        // blinks between lying and nothing.
        int small = a.cell(box, null, new int[] { sheet, 8, -5, -8 }), none = a.cell(box, null);
        int flying = a.cell(null, new int[] { -12, -12, 12, 4 }, new int[] { sheet, frame, -10, -8 });
        a.seq(0, 0, f(lying, 4), f(shine, 4));
        a.seq(0, 0, f(small, 2), f(lying, 2));
        a.seq(0, 0, f(lying, 2), f(none, 2), f(lying, 2), f(none, 2));
        // The thrown item carries an attack box, with slots A 1 and D 2 on its second frame.
        a.seq(0, 0, f(flying, 2), f(flying, 2, 1, 0, 2));
    }

    // one sequence of single-frame cells {frame, dx, dy}; speed 'speed'
    static Anim prop(int sheet, int speed, int[]... frames) {
        // Every prop cell uses the body box {-6, -12, 6, 0} and no attack box, and each frame
        // lasts 3 ticks.
        Anim a = new Anim();
        int[][] seq = new int[frames.length][];
        for (int i = 0; i < frames.length; i++) seq[i] = f(a.cell(new int[] { -6, -12, 6, 0 }, null, new int[] { sheet, frames[i][0], frames[i][1], frames[i][2] }), 3);
        a.seq(speed, 0, seq);
        return a;
    }

    // ---------------------------------------------------------------- levels: l0..l5 (Game.loadActors)
    // class ids are the class types: 0 hero, 1 Enemy, 2 Monster, 3 IdleActor (directs scripts), 4 Enemy2, 5 Guard,
    // 6 Turret, 7 WaveSpawner, 8 ActionTrigger, 9 Checkpoint, 10 FlyerEntity, 11 Actor, 12 ScrollBand
    static final short[] TYPES = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    /**
     * One flag value per class type, written right after TYPES in the same order, so both arrays
     * must keep 13 entries.
     */
    static final short[] FLAGS = { 6, 2, 0, 0, 2, 2, 0, 1, 1, 1, 0, 0, 0 };
    // the item animations by spawnTable index: 0 health, 1 time, 2 and 3 gun, 4 and 5 knife (hero 0, hero 1)
    static final short[] SPAWN_TABLE = { 11, 12, 13, 14, 15, 16 };
    /**
     * DRAWN is 8 | 16 = 24, and FOE adds 512 for 536. levels clears the DRAWN bits to keep wave
     * enemies hidden.
     */
    static final int DRAWN = 8 | 16, FOE = DRAWN | 512;

    /**
     * Rebuilt for each level; an actor's id is its index in this list.
     */
    static List<short[]> actors;

    // attributes: 0 class, 1 id, 2 flags, 5 link, 6 anim, 8 x, 9 y, 10-13 area, 14 wave, 15 direction, 16 facing, then by class
    static int actor(int cls, int flags, int anim, int x, int y, int dir, int... rest) {
        // Fifty shorts per actor, zero unless set. The link and wave attributes default to -1.
        short[] d = new short[50];
        d[0] = (short) cls;
        // The id is taken before the add, so it equals the index the actor lands at.
        d[1] = (short) actors.size();
        d[2] = (short) flags;
        d[5] = -1;
        d[6] = (short) anim;
        d[8] = (short) x;
        d[9] = (short) y;
        // The default area is 40 x 40 around the position: (260, 250) gives 240, 230, 280, 270.
        d[10] = (short) (x - 20);
        d[11] = (short) (y - 20);
        d[12] = (short) (x + 20);
        d[13] = (short) (y + 20);
        d[14] = -1;
        d[15] = (short) dir;
        // Facing is 1 only for direction 1; every other direction gives facing 0.
        d[16] = (short) (dir == 1 ? 1 : 0);
        // The rest is read as attribute-value pairs in order. A later pair overwrites an earlier
        // one, an odd trailing number is ignored, and an attribute outside 0..49 throws.
        for (int i = 0; i + 1 < rest.length; i += 2) d[rest[i]] = (short) rest[i + 1];
        actors.add(d);
        // Returns the id, which levels uses to link actors and to fill group 1.
        return d[1];
    }

    /**
     * Replaces the default area after creation; the bird's area, for example, spans x 380..560 and
     * y 160..320.
     */
    static void area(int id, int x1, int y1, int x2, int y2) {
        short[] d = actors.get(id);
        d[10] = (short) x1;
        d[11] = (short) y1;
        d[12] = (short) x2;
        d[13] = (short) y2;
    }

    // Enemy: anim, HP, damage, head; areas and chances as Enemy.init reads them
    static int enemy(int anim, int x, int y, int hp, int head, int... rest) {
        // Pairs of attribute and value. Attribute 46 is 30 for the gunman animation 6 and 5
        // otherwise; 21 and 22 default to -1 and 0.
        int[] ai = { 23, -1, 24, -1, 25, hp, 26, 50, 27, 20, 28, 400, 31, 60, 32, 20, 33, 40, 34, 20, 35, 80, 36, 20, 37, 160, 38, 20,
            39, 140, 40, 16, 41, 50, 42, 10, 43, 15, 44, 40, 45, 10, 46, anim == 6 ? 30 : 5, 47, 30, 48, 1, 49, head, 21, -1, 22, 0 };
        // rest goes after the defaults, so its pairs win: enemy(..., 24, 1) turns attribute 24
        // from -1 into 1.
        int[] all = Arrays.copyOf(ai, ai.length + rest.length);
        System.arraycopy(rest, 0, all, ai.length, rest.length);
        return actor(1, FOE, anim, x, y, 0, all);
    }

    // Turret: item kind (0 used up at once, 1 carried weapon), action, amount, bullet, ammo, spawnTable index per hero
    static int item(int flags, int x, int y, int kind, int action, int amount, int bullet, int ammo, int table) {
        // Attribute 35 takes table. Attribute 36 takes table for a used-up item but table + 1 for
        // a weapon, so the gun with table 2 names SPAWN_TABLE entries 2 and 3, one per hero.
        return actor(6, flags, -1, x, y, 0, 21, kind, 22, -1, 23, kind == 0 ? 1 : -1, 24, ammo, 25, 1, 26, 1, 27, 1, 28, 0, 29, 0, 30, 0,
            31, 0, 32, bullet, 33, action, 34, amount, 35, table, 36, table + (kind == 0 ? 0 : 1), 37, 0);
    }

    // ActionTrigger: won when all of (time, group 1..3) hold, lost on any of its loss conditions; -1 leaves one out
    static int trigger(int winTime, int winGroup1, int loseTime) {
        // Each condition is a kind and a value, and a negative argument writes kind -1. Level 4
        // uses trigger(1, -1, -1); every other level uses trigger(-1, 0, 5).
        return actor(8, 8, -1, 0, 0, 0, 19, winTime < 0 ? -1 : 2, 20, winTime, 21, winGroup1 < 0 ? -1 : 0, 22, winGroup1, 23, -1, 25, -1,
            27, loseTime < 0 ? -1 : 2, 28, loseTime, 29, -1, 31, -1, 33, -1);
    }

    static byte[] track(int[]... entries) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Nine bytes per entry: time, x and y take two bytes each, high byte first, and the rest
        // one byte each. ByteArrayOutputStream.write keeps only the low 8 bits, so a param of -1
        // becomes 0xFF and bits above 16 are lost.
        for (int[] e : entries) {
            // time (frames of 3 ticks), frame or director command, param, x, y, flags (1 faces right, 2 hidden, 8 ends)
            b.write(e[0] >> 8);
            b.write(e[0]);
            b.write(e[1]);
            b.write(e[2]);
            b.write(e[3] >> 8);
            b.write(e[3]);
            b.write(e[4] >> 8);
            b.write(e[4]);
            b.write(e[5]);
        }
        return b.toByteArray();
    }

    static void levels() throws IOException {
        // Each level builds its own actors, group, points and scripts, then writes one of l0 to
        // l5.
        for (int level = 0; level < 6; level++) {
            actors = new ArrayList<>();
            List<Integer> group1 = new ArrayList<>();
            List<short[]> points = new ArrayList<>();
            List<Object[]> script = new ArrayList<>();
            // The map's width in pixels: level 0 is 60 * 16 = 960.
            int width = new int[] { 60, 50, 50, 55, 45, 50 }[level] * 16;
            // Created first, the hero has id 0. It stands at (40, 240), facing right.
            int hero = actor(0, DRAWN, 0, 40, 240, 1, 21, 1000, 22, 150, 24, 0);
            int director = actor(3, 8, -1, 0, 0, 0);
            // The hero's track puts it at x 8 at time 0 and at x 60 at time 12. The entry at 13
            // ends the track, with flags 1 | 8.
            script.add(new Object[] { hero, track(new int[] { 0, 1, -1, 8, 240, 1 }, new int[] { 12, 1, -1, 60, 240, 1 }, new int[] { 13, 0, -1, 60, 240, 1 | 8 }) });
            // director commands (frame - 1): 0 shake, 1 stop it, 2 update all, 3 only near the view, 4-7 fades
            script.add(new Object[] { director, track(new int[] { 0, 6, -1, 0, 0, 2 }, new int[] { 4, 4, -1, 0, 0, 2 }, new int[] { 10, 1, -1, 0, 0, 2 },
                new int[] { 12, 3, -1, 0, 0, 2 }, new int[] { 14, 0, -1, 0, 0, 2 | 8 }) });
            // Two ScrollBand actors with flags 0, one for each band animation, 21 and 22.
            actor(12, 0, 21, 0, 0, 0, 7, 0, 9, 40, 15, 0, 16, 2, 17, 0, 18, 4, 19, 90, 21, 1);
            actor(12, 0, 22, 0, 0, 0, 7, 0, 9, 318, 15, 1, 16, 1, 17, 1, 18, 1, 19, 60, 21, 0);
            // Level 4 sets only the time win condition; the other levels set the group win and a
            // loss time of 5.
            trigger(level == 4 ? 1 : -1, level == 4 ? -1 : 0, level == 4 ? -1 : 5);
            // The health item is not drawn, having flags 0, and sits at the origin. The next enemy
            // links to it through attribute 21.
            int health = item(0, 0, 0, 0, 2, 300, -1, 0, 0);
            // This first thug joins group 1 in every level.
            group1.add(enemy(5, 260, 250, 1000, 0, 21, health, 22, 100));
            // The post, animation 20, stands 40 pixels before the right edge.
            actor(3, DRAWN, 20, width - 40, 200, 0);
            if (level == 0) {
                group1.add(enemy(5, 420, 280, 1000, 0, 23, 0, 48, 1));
                int knife = item(0, 0, 0, 1, 0, 0, -1, -1, 4);
                // A barrel (Guard) that holds the knife item, which is not drawn, through
                // attribute 21.
                actor(5, DRAWN, 10, 340, 230, 0, 21, knife, 22, 100, 23, 100);
                item(DRAWN, 180, 290, 0, 2, 200, -1, 0, 0);
                item(DRAWN, 230, 190, 0, 4, 30000, -1, 0, 1);
                // A gun lying on the ground, with bullet kind 0, 12 rounds and spawn table 2.
                item(DRAWN, 520, 200, 1, 0, 0, 0, 12, 2);
                actor(11, DRAWN, 18, 300, 172, 0);
                actor(11, DRAWN, 19, 900, 260, 0);
                int bird = actor(10, DRAWN, 17, 470, 180, 0);
                area(bird, 380, 160, 560, 320);
                // The checkpoint's area is a strip 20 pixels wide around x 560. points records the
                // checkpoint with the same position.
                int checkpoint = actor(9, 8, -1, 560, 240, 0);
                area(checkpoint, 550, 160, 570, 320);
                points.add(new short[] { (short) checkpoint, 560, 240 });
                // The wave spawner covers x 620 to 860. The post placed after it links to it
                // through attribute 5.
                int wave = actor(7, 0, -1, 0, 0, 0, 16, 1, 17, 1, 18, 0, 19, 0, 21, 1, 22, 0, 23, 1, 24, 1, 25, 1, 26, 1);
                area(wave, 620, 160, 860, 320);
                actor(3, DRAWN, 20, 862, 220, 0, 5, wave);
                int gunman = enemy(6, 820, 250, 1000, 1, 24, 1);
                int brawler = actor(4, 512, 9, 840, 280, 0, 17, 1, 21, 300, 22, 40, 23, 20, 24, 0);
                // Attribute 19 links this thug to the gunman's id.
                int late = enemy(5, 850, 230, 1000, 0, 17, 2, 19, gunman);
                int hidden = enemy(5, 660, 270, 1000, 0, 17, 3, 18, 4);
                // The four become hidden members of the wave: DRAWN is cleared, attribute 14 is
                // set to the spawner, and each is added to group 1.
                for (int id : new int[] { gunman, brawler, late, hidden }) {
                    short[] d = actors.get(id);
                    // &= ~DRAWN clears bits 8 and 16 and keeps any others, so every one of the
                    // four keeps its 512.
                    d[2] &= ~DRAWN;
                    d[14] = (short) wave;
                    group1.add(id);
                }
                actors.get(brawler)[15] = 0;
                // a grenade launcher: lobbed bullets (kind 3); once empty the next blow throws it as a grenade
                short[] launcher = actors.get(item(DRAWN, 440, 290, 1, 0, 0, 3, 2, 2));
                // Overwrites two of item's defaults: attribute 25 goes from 1 to 0, and 31 from 0
                // to 1.
                launcher[25] = 0;
                launcher[31] = 1;
            } else if (level == 4) {
                // The helicopter, a Monster with animation 8, not added to any group.
                actor(2, DRAWN, 8, 120, 250, 0, 21, 3000, 22, 3, 23, -1, 27, 1, 28, 40, 29, -1, 30, 10, 31, 1, 32, 0, 33, 1, 34, 0);
                item(DRAWN, 160, 250, 1, 0, 0, 0, -1, 2);
            } else {
                // Runs for levels 1, 2, 3 and 5, with i from 1 to level: odd i gives a gunman,
                // even i a thug, and on level 5 the last is the boss, with head 2. Level 3 gets
                // gunmen at (350, 255) and (530, 230) and a thug at (440, 280).
                for (int i = 1; i <= level; i++) group1.add(enemy(level == 5 && i == level ? 7 : 5 + (i & 1), 260 + i * 90, 230 + (i % 3) * 25, 1000, level == 5 && i == level ? 2 : i & 1, 24, (i & 1) == 1 ? 1 : -1));
            }
            List<short[]> all = actors;
            // The level file holds the types and flags, the spawn table, every actor as its length
            // and 50 shorts, and the group 1 ids. Then come two zero shorts, the points as
            // triples, a 1, and each script as actor id, byte length and entries.
            save("l" + level, bytes(o -> {
                o.writeShort(TYPES.length);
                for (short t : TYPES) o.writeShort(t);
                for (short f : FLAGS) o.writeShort(f);
                o.writeShort(SPAWN_TABLE.length);
                for (short s : SPAWN_TABLE) o.writeShort(s);
                o.writeShort(all.size());
                for (short[] d : all) {
                    o.writeShort(d.length);
                    for (short v : d) o.writeShort(v);
                }
                o.writeShort(group1.size());
                for (int id : group1) o.writeShort(id);
                o.writeShort(0);
                o.writeShort(0);
                o.writeShort(points.size());
                for (short[] p : points) for (short v : p) o.writeShort(v);
                o.writeShort(1);
                o.writeShort(script.size());
                for (Object[] t : script) {
                    o.writeShort((Integer) t[0]);
                    byte[] entries = (byte[]) t[1];
                    o.writeShort(entries.length);
                    o.write(entries);
                }
            }));
        }
    }

    // ---------------------------------------------------------------- patrol paths: flyer.bin (FlyerDataLoader)
    static void flyer() throws IOException {
        // paths: step offsets, the first pair unused; sets: {path, repeats, frame}
        int[][] paths = { steps(-3, 0, 20), steps(3, 0, 20), steps(8, 0, 24) };
        // Set 0 runs path 0 and then path 1, once each, with frame 1. Set 1 runs path 2 once, with
        // frame 3.
        int[][][] sets = { { { 0, 1, 1 }, { 1, 1, 1 } }, { { 2, 1, 3 } } };
        // Three zero shorts, then the paths and the sets, each after its count. A path's count is
        // p.length / 2, which includes the unused first pair, so steps(-3, 0, 20) counts 21.
        save("flyer.bin", bytes(o -> {
            o.writeShort(0);
            o.writeShort(0);
            o.writeShort(0);
            o.writeShort(paths.length);
            for (int[] p : paths) {
                o.writeShort(p.length / 2);
                // Offsets go out as single bytes, so each must lie in -128..127; -3 is written as
                // 0xFD.
                for (int v : p) o.writeByte(v);
            }
            o.writeShort(sets.length);
            for (int[][] set : sets) {
                o.writeShort(set.length);
                for (int[] e : set) for (int v : e) o.writeShort(v);
            }
        }));
    }

    /**
     * n + 1 pairs; pair 0 keeps its zeros, and pairs 1 to n hold the step.
     */
    static int[] steps(int dx, int dy, int n) {
        int[] p = new int[(n + 1) * 2];
        for (int i = 1; i <= n; i++) {
            p[i * 2] = dx;
            p[i * 2 + 1] = dy;
        }
        return p;
    }

    // ---------------------------------------------------------------- class patch: unitTest.bin (LevelLoader)
    static void patch() throws IOException {
        // no class type changes; the decor Actors (class 11) are drawn through their palette (flag 4)
        save("unitTest.bin", bytes(o -> {
            // Five shorts; the last two are the class 11 and the flag 4 named above.
            o.writeShort(1);
            o.writeShort(0);
            o.writeShort(1);
            o.writeShort(11);
            o.writeShort(4);
        }));
    }

    // ---------------------------------------------------------------- sounds
    static void sounds() throws IOException {
        // The five tones. Each wav is 1200 samples at 8000 Hz, which is 0.15 seconds.
        String[] wavs = { "1.wav", "2.wav", "3.wav", "xuanze.wav", "hurt.wav" };
        int[] tones = { 880, 660, 440, 1320, 220 };
        for (int i = 0; i < wavs.length; i++) save(wavs[i], wav(tones[i], 1200));
        // AMR-NB silence: the header, then no-data frames
        for (String amr : new String[] { "hand gun.amr", "M4.amr", "knife.amr", "blast.amr" }) {
            // Each AMR-NB no-data frame is its single header byte with no payload. The ten 0x7C
            // bytes make ten 20 ms frames, 0.2 seconds of silence.
            byte[] a = new byte[6 + 10];
            // getBytes with a charset name may throw UnsupportedEncodingException, an IOException,
            // which the method declares.
            System.arraycopy("#!AMR\n".getBytes("US-ASCII"), 0, a, 0, 6);
            Arrays.fill(a, 6, a.length, (byte) 0x7C);
            save(amr, a);
        }
        String[] tracks = { "0", "1", "2", "3", "4", "5", "begin" };
        // Each track plays the same eight notes raised by t semitones. Track "0" uses 57, 60, 64,
        // 60, 62, 65, 69, 65, and "begin" adds 6 to each.
        for (int t = 0; t < tracks.length; t++) save(tracks[t] + ".mid", midi(new int[] { 57 + t, 60 + t, 64 + t, 60 + t, 62 + t, 65 + t, 69 + t, 65 + t }));
    }

    // 8-bit mono 8 kHz square tone
    static byte[] wav(int hz, int samples) throws IOException {
        // RIFF stores numbers little-endian, so each int and short goes through reverseBytes
        // before DataOutputStream's big-endian write.
        return bytes(o -> {
            o.writeBytes("RIFF");
            // The RIFF size counts everything after this field: 4 bytes of "WAVE", 24 of the fmt
            // chunk and 8 of the data header make 36, plus the samples.
            o.writeInt(Integer.reverseBytes(36 + samples));
            o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16));
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeShort(Short.reverseBytes((short) 1));
            // The sample rate and the byte rate are both 8000, since one mono 8-bit sample is one
            // byte; the block align that follows is 1.
            o.writeInt(Integer.reverseBytes(8000));
            o.writeInt(Integer.reverseBytes(8000));
            o.writeShort(Short.reverseBytes((short) 1));
            o.writeShort(Short.reverseBytes((short) 8));
            o.writeBytes("data");
            o.writeInt(Integer.reverseBytes(samples));
            // i * hz * 2 / 8000 steps up every 8000 / (2 * hz) samples, so its parity flips twice
            // a cycle; at 440 Hz that is about 9 samples per half wave. 8-bit WAV samples are
            // unsigned around 128, so 0xA0 and 0x60 swing 32 either side of it.
            for (int i = 0; i < samples; i++) o.writeByte((i * hz * 2 / 8000) % 2 == 0 ? 0xA0 : 0x60);
        });
    }

    // a one-track MIDI file playing the notes in turn
    static byte[] midi(int[] notes) throws IOException {
        // Each event is a delta time followed by a message. First a program change to 80 on the
        // first channel at time 0. Then each note turns on with velocity 80 and off 96 ticks
        // later, and the end-of-track meta event closes the track.
        byte[] track = bytes(o -> {
            o.write(new byte[] { 0, (byte) 0xC0, 80 });
            for (int n : notes) {
                o.write(new byte[] { 0, (byte) 0x90, (byte) n, 80 });
                // 96 fits in one variable-length delta byte; deltas of 128 or more would need more
                // bytes.
                o.write(new byte[] { 96, (byte) 0x80, (byte) n, 0 });
            }
            o.write(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
        });
        // A format 0 header with one track and 96 ticks per quarter note. Each note therefore
        // lasts one quarter note, half a second at MIDI's default 120 beats a minute.
        return bytes(o -> {
            o.writeBytes("MThd");
            o.writeInt(6);
            o.writeShort(0);
            o.writeShort(1);
            o.writeShort(96);
            o.writeBytes("MTrk");
            o.writeInt(track.length);
            o.write(track);
        });
    }
}
