/*
 * Static helpers for rectangles stored as {left, top, right, bottom} short arrays, random draws,
 * fixed-point angles and square roots, big-endian byte reading, resource loading from /bin/ and
 * several text and number drawing routines. Only drawScrollingText keeps state between calls, in
 * two static fields holding its current text and offset; chance and randomInt share one Random.
 * The drawing helpers that set a clip end by setting a full 240×320 clip, not the caller's earlier
 * one.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Collision {

    private Collision() {}

    // Reads 'size' bytes with the first byte most significant; sizes 1 and 2 are sign-extended.
    public static final int readBigEndian(byte[] data, int offset, int size) {
        int result = 0;
        for (int i = size - 1; i >= 0; --i) {
            // Each byte is shifted into place and then masked at that position, so a negative
            // byte's sign-extension bits are dropped; size 2 with bytes 0x12, 0x34 builds 0x34 and
            // then 0x1234.
            result |= data[offset + i] << ((size - i - 1) << 3) & 0xFF << ((size - i - 1) << 3);
        }
        // Casting back restores the sign for 1- and 2-byte values, so bytes 0xFF, 0xFE with size 2
        // give -2; size 3 stays unsigned and size 4 already fills the int.
        switch (size) {
            case 1: {
                result = (byte) result;
                break;
            }
            case 2: {
                result = (short) result;
                break;
            }
        }
        return result;
    }

    /**
     * One generator shared by chance and randomInt.
     */
    private static Random random = new Random();

    public static final boolean chancePercent(int p) {
        return chance(p, 100);
    }

    /**
     * True with probability p/range: p at or below 0 always fails and p at or above range always
     * succeeds, so a zero range never reaches the modulo; chancePercent(30) succeeds when the draw
     * lands in 0..29 of 0..99.
     */
    public static final boolean chance(int p, int range) {
        if (p <= 0) {
            return false;
        }
        if (p >= range) {
            return true;
        }
        if (Math.abs(random.nextInt()) % range < p) {
            return true;
        }
        return false;
    }

    /**
     * Returns a value in 0..range-1; a zero range returns 0 instead of dividing by zero.
     */
    public static final int randomInt(int range) {
        if (range == 0) return 0;
        return Math.abs(random.nextInt()) % range;
    }

    /**
     * Looks up /bin/<path>.png, so loadImage("hero") reads /bin/hero.png; on any failure it prints
     * the trace and returns null, which callers must handle.
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage("/bin/" + path + ".png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Draws the text four times in the outline color shifted one pixel left, right, up and down,
     * then once in the fill color on top, and restores the color it found. Only the
     * BASELINE|HCENTER anchor gets the Fonts.baselineOffset vertical adjustment.
     */
    public static final void drawOutlinedString(Graphics g, String str, int offsetX, int offsetY, int anchor, int drawClr, int outlnClr) {
        int prevClr = g.getColor();
        if (anchor == (Graphics.BASELINE | Graphics.HCENTER)) offsetY += Fonts.baselineOffset;
        g.setColor(outlnClr);
        g.drawString(str, offsetX - 1, offsetY, anchor);
        g.drawString(str, offsetX + 1, offsetY, anchor);
        g.drawString(str, offsetX, offsetY - 1, anchor);
        g.drawString(str, offsetX, offsetY + 1, anchor);
        g.setColor(drawClr);
        g.drawString(str, offsetX, offsetY, anchor);
        g.setColor(prevClr);
    }

    /**
     * Fills the rectangle as a four-corner polygon through DirectGraphics, passing rgb straight
     * through as its ARGB color argument.
     */
    public static final void fillQuad(Graphics g, int offsetX, int offsetY, int width, int height, int rgb) {
        int[] xPoints = new int[] { offsetX, offsetX + width, offsetX + width, offsetX };
        int[] yPoints = new int[] { offsetY, offsetY, offsetY + height, offsetY + height };

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.fillPolygon(xPoints, 0, yPoints, 0, xPoints.length, rgb);
    }

    /**
     * Moves a {left, top, right, bottom} rectangle in place by (x, y); a null array is ignored.
     */
    public static void offsetRect(short rect[], int x, int y) {
        if (rect == null) {
            return;
        }
        rect[0] += x;
        rect[1] += y;
        rect[2] += x;
        rect[3] += y;
    }

    /**
     * Inclusive bounds test that accepts the corners in either order: with x1 = 10 and x2 = 2, any
     * x from 2 to 10 passes.
     */
    public static final boolean pointInBounds(int x, int y, int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            if (x > x1 || x < x2) {
                return false;
            }
        }
        else if (x < x1 || x > x2) {
            return false;
        }
        if (y1 > y2) {
            if (y > y1 || y < y2) {
                return false;
            }
        }
        else if (y < y1 || y > y2) {
            return false;
        }
        return true;
    }

    public static final boolean pointInRectLimit(int x, int y, short rect[]) {
        int rectW = rect[2] - rect[0];
        int rectH = rect[3] - rect[1];

        // OR-ing the two sizes is negative if either is, so an inverted rectangle contains
        // nothing.
        if ((rectW | rectH) < 0) {
            return false;
        }

        int rectX = rect[0];
        int rectY = rect[1];

        if (x < rectX || y < rectY) {
            return false;
        }

        rectW += rectX;
        rectH += rectY;
        // After the adds, rectW and rectH are the right and bottom edges, which are exclusive
        // while left and top are inclusive: for {0,0,10,10}, x = 9 is inside and x = 10 is not,
        // and a zero-width rectangle contains no point.
        return ((rectW < rectX || rectW > x) && (rectH < rectY || rectH > y));
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting: {0,0,10,10} and
     * {10,0,20,10} give true. Either array null gives false; both are expected to have left <=
     * right and top <= bottom.
     */
    public static final boolean rectsIntersect(short r1[], short r2[]) {
        if (r1 == null || r2 == null) {
            return false;
        }
        if (r1[0] <= r2[2] && r2[0] <= r1[2] && r1[1] <= r2[3] && r2[1] <= r1[3]) return true;
        return false;
    }

    // True when rect2 lies entirely inside rect1.
    public static final boolean rectContains(short[] rect1, short[] rect2) {
        int x = rect1[0];
        int y = rect1[1];
        int w = rect1[2] - rect1[0];
        int h = rect1[3] - rect1[1];
        int x2 = rect2[0];
        int y2 = rect2[1];
        int w2 = rect2[2] - rect2[0];
        int h2 = rect2[3] - rect2[1];
        // Either rectangle inverted means no containment.
        if ((w | h | w2| h2) < 0) return false;
        if ((x2 < x || y2 < y)) return false;
        else {
            // From here w and w2 are right edges, and below h and h2 are bottom edges. Since
            // rect1's width is not negative here, a zero-width rect2 always fails, and otherwise
            // rect2's right must not pass rect1's: {0,0,10,10} contains {2,2,10,10} but not
            // {2,2,11,5} or {5,5,5,8}.
            w += x;
            w2 += x2;
            if (w2 <= x2) {
                if (w >= x || w2 > w)
                    return false;
            } else if (w >= x && w2 > w) return false;
            h += y;
            h2 += y2;
            if (h2 <= y2) {
                if (h >= y || h2 > h)
                    return false;
            } else if (h >= y && h2 > h) return false;
        }
        return true;
    }

    /**
     * Grows src in place to the bounding box of both rectangles and leaves dst unchanged;
     * {0,0,5,5} with {3,-2,8,4} gives {0,-2,8,5}.
     */
    public static final void unionRect(short[] src, short[] dst) {
        final int x0 = Math.min(src[0], dst[0]);
        final int x1 = Math.max(src[2], dst[2]);
        final int y0 = Math.min(src[1], dst[1]);
        final int y1 = Math.max(src[3], dst[3]);
        src[0] = (short) x0;
        src[1] = (short) y0;
        src[2] = (short) x1;
        src[3] = (short) y1;
    }

    /**
     * Shrinks src in place to its overlap with dst, taking the larger left and top and the smaller
     * right and bottom; {0,0,10,10} with {5,5,20,20} gives {5,5,10,10}.
     */
    public static final void intersectRect(short[] src, short[] dst) {
        int x00 = src[0];
        int y0 = src[1];
        int x10 = dst[0];
        int y1 = dst[1];
        long x01 = x00 + (src[2] - src[0]);
        long y01 = y0 + (src[3] - src[1]);
        long x11 = x10 + (dst[2] - dst[0]);
        long y11 = y1 + (dst[3] - dst[1]);
        if (x00 < x10) x00 = x10;
        if (y0 < y1) y0 = y1;
        if (x01 > x11) x01 = x11;
        if (y01 > y11) y01 = y11;
        // Width and height go negative when the rectangles are disjoint: src {0,0,4,4} with dst
        // {6,0,9,4} becomes {6,0,4,4}, an inverted rectangle that pointInRectLimit and
        // rectContains reject but isEmptyRect does not report.
        x01 -= x00;
        y01 -= y0;
        if (x01 < Integer.MIN_VALUE) x01 = Integer.MIN_VALUE;
        if (y01 < Integer.MIN_VALUE) y01 = Integer.MIN_VALUE;
        src[0] = (short) x00;
        src[1] = (short) y0;
        src[2] = (short) (src[0] + x01);
        src[3] = (short) (src[1] + y01);
    }

    /**
     * Works on int {left, top, right, bottom} arrays. Returns false, leaving rect untouched, when
     * it lies wholly beyond one side of clip or is inverted; otherwise clamps it into clip in
     * place and returns true, so {-5,10,50,400} against {0,0,240,320} becomes {0,10,50,320}.
     */
    public static boolean clipRect(int[] rect, int[] clip) {
        if (rect[0] < clip[0] && rect[2] < clip[0] || rect[0] > clip[2] && rect[2] > clip[2]) return false;
        else if (rect[0] > rect[2]) return false;
        else if (rect[1] < clip[1] && rect[3] < clip[1] || rect[1] > clip[3] && rect[3] > clip[3]) return false;
        else if (rect[1] > rect[3]) return false;
        else rect[0] = (rect[0] >= clip[0]) ? rect[0] : clip[0];
        // Reached only when none of the tests above returned, so clamping happens only for
        // accepted rectangles.
        rect[1] = (rect[1] >= clip[1]) ? rect[1] : clip[1];
        rect[2] = (rect[2] <= clip[2]) ? rect[2] : clip[2];
        rect[3] = (rect[3] <= clip[3]) ? rect[3] : clip[3];
        return true;
    }

    /**
     * Empty only when both width and height are zero; {3,3,3,9} has zero width but is not reported
     * empty.
     */
    public static final boolean isEmptyRect(short[] rect) {
        if (rect[0] == rect[2] && rect[1] == rect[3]) return true;
        return false;
    }

    // Draws the number right-aligned, each glyph clipped out of a horizontal strip of digits followed by '-'.
    public static final void drawImageNumber(Graphics g, Image image, String number, int[] anc, int w, int h) {
        // anc[1] is the left x, anc[2] the top y and anc[3] the width, so offsetX is the right
        // edge where the digits end; diff moves every cell one pixel right.
        int offsetX = anc[1] + anc[3];
        int offsetY = anc[2];
        int diff = 1;

        for (int i = number.length() - 1; i >= 0; i--) {
            int pos;
            switch (number.charAt(i)) {
            case '-':
                pos = 10;
                break;
            default:
                // Digit k sits at k*w in the strip and '-' at 10*w; the arithmetic expects only
                // digits and '-' in the string.
                pos = number.charAt(i) - '0';
                break;
            }
            // Each glyph gets a w-by-h clip cell and the strip is drawn shifted left by pos*w so
            // only that glyph shows: for "42" with w = 8 and right edge 100, '2' gets cell x 93
            // with the strip at 77, and '4' gets cell x 85 with the strip at 53.
            g.setClip(offsetX - (number.length() - i) * w + diff, offsetY, w, h);
            g.drawImage(image, offsetX - (number.length() - i) * w + diff - (pos * w), offsetY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Offset and text of the single marquee being animated; a different text resets the offset, so
     * two texts drawn alternately each restart from 0 on every call.
     */
    private static int scrollOffset = 0;
    private static String scrollText = "";

    public static final void drawScrollingText(Graphics g, String text, int offsetX, int offsetY, int xMin, int xMax) {
        if (text == null || text == "") {
            return;
        }
        if(!scrollText.equals(text)) {
            scrollOffset = 0;
            scrollText = text;
        }
        // The clip starts at offsetX, offsetY with width xMin - 3 and height xMax, as the
        // arguments are used here.
        g.setClip(offsetX, offsetY, xMin - 3, xMax);
        g.drawString(text, offsetX - scrollOffset, offsetY, Graphics.TOP | Graphics.LEFT);
        // Each call advances 6 pixels; once the offset passes the text's width in Fonts.smallFont
        // it jumps to -xMin, so a 60-pixel text is drawn at offsets 0, 6, ..., 60 and the next
        // call draws it shifted right by xMin.
        scrollOffset += 6;

        if(scrollOffset > Fonts.smallFont.stringWidth(text))
            scrollOffset = -xMin;
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Ascending entries from 0 to 4095 at indices 0..32; findTableIndex compares them with ratios
     * scaled by 4096, and the index found is the angle within one eighth of a 256-unit turn.
     */
    private static final short[] quarterSineTable = {
        0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025,
        1133, 1242, 1353, 1465, 1580, 1696, 1815, 1937, 2061, 2189,
        2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712,
        3899, 4095
    };

    static {
        // Local tables that are never read.
        String[] elementNames = {"(\u91d1)", "(\u6728)", "(\u6c34)", "(\u706b)", "(\u571f)"};
        byte[][] elementOrders = {{1, 3, 2, 4}, {4, 0, 3, 2}, {3, 4, 1, 0}, {0, 2, 4, 1}, {2, 1, 0, 3}};
        short[] sineTable = {
            0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284,
            1379, 1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358,
            2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966, 3034, 3101, 3166, 3229,
            3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821,
            3856, 3889, 3919, 3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084,
            4091, 4094, 4096
        };
        short[] cosineTable = {
            4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947,
            3919, 3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460,
            3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966, 2896, 2824, 2750, 2675,
            2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659,
            1567, 1474, 1379, 1284, 1189, 1092, 995, 897, 799, 700, 601, 501,
            401, 301, 200, 100, 0
        };
    }

    // Angle of the vector (xx, yy), 256 units to a full turn.
    public static final int angleOf(int xx, int yy) {
        int angle;
        // The zero vector has no direction and returns 0.
        if (xx == 0 && yy == 0) return 0;
        if (xx >= 0) {
            if (yy >= 0) {
                // Each branch divides the smaller magnitude by the larger, scaled by 4096, so the
                // ratio stays in 0..4096 and the table's 0..32 answer covers one eighth turn; the
                // branches then mirror it into place. (10,10) gives ratio 4096, index 32 and angle
                // 32; (0,5) gives 64; (-5,0) gives 128; (0,-5) gives 192.
                if (xx >= yy) angle = findTableIndex((yy << 12) / xx);
                else angle = 64 - findTableIndex((xx << 12) / yy);
            } else {
                if (xx >= -yy) angle = 256 - findTableIndex((-yy << 12) / xx);
                else angle = 256 - (64 - findTableIndex((xx << 12) / -yy));
            }
        } else {
            if (yy >= 0) {
                if (-xx >= yy) angle = 128 - findTableIndex((yy << 12) / -xx);
                else angle = 128 - (64 - findTableIndex((-xx << 12) / yy));
            } else {
                if (xx <= yy) angle = 128 + findTableIndex((yy << 12) / xx);
                else angle = 128 + (64 - findTableIndex((xx << 12) / yy));
            }
        }
        return angle;
    }

    // Binary search for the table entry closest to the given ratio.
    private static final int findTableIndex(int a) {
        // Starts mid-table at 16 and halves the step through 8, 4, 2, 1, 0, keeping start at the
        // last entry not above a and end at the last entry above it; the final pass with step 0
        // only updates those bounds. a = 4096 ends with start 31 and end 32 and returns 32; a = 0
        // ends with start 0 and end 1 and returns 0.
        int found = 16;
        int div = 16;
        int start = 0;
        int end = 32;
        do {
            div >>= 1;
            if (quarterSineTable[found] > a) {
                end = found;
                found -= div;
            } else {
                start = found;
                found += div;
            }
        } while (div > 0);
        // Picks whichever bound is nearer to a; a tie goes to start.
        found = (quarterSineTable[end] - a < a - quarterSineTable[start]) ? end : start;
        return found;
    }

    // Integer square root by Newton's iteration.
    public static final int isqrt(int n) {
        // Zero and negative inputs return 0.
        if (n <= 0) return 0;
        int b = n;
        int prev;
        do {
            prev = b;
            // Newton step b = (b + n/b) / 2 starting from b = n, stopping once the estimate no
            // longer drops; n = 10 runs 10, 5, 3, 3 and returns 3.
            b += n / prev;
            b >>= 1;
        } while (prev > b && b > 0);
        return b;
    }

    public static final Player loadPlayer(String path) {
        Player player = null;
        String type = null;
        Object dat = null;

        // "mig".getClass() is String.class, used only to reach getResourceAsStream, and the
        // leading slash makes the path absolute. A missing resource yields a null stream, which
        // createPlayer rejects, landing in the catch.
        InputStream input = "mig".getClass().getResourceAsStream("/bin/" + path);
        try {
            // The MIME type is picked from the file suffix; anything unrecognized is passed as an
            // empty type.
            if (path.endsWith("amr"))
                type = "audio/amr";
            else if (path.endsWith("mid"))
                type = "audio/midi";
            else if (path.endsWith("wav"))
                type = "audio/x-wav";
            else if (path.endsWith("aac"))
                type = "audio/3gp";
            else
                type = "";

            player = Manager.createPlayer(input, type);
            // realize and prefetch bring the player to PREFETCHED before returning. If either
            // throws, player is already set and is returned unprepared; if creation fails, null is
            // returned. Only the failure path closes the stream.
            player.realize();
            player.prefetch();
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                input.close();
            } catch (Exception ce) {
            }
        }
        return player;
    }

    // Draws text wrapped to the width anc[3]; '&' forces a line break. Returns the y after the last line.
    public static int wrapText(Graphics g, String text, int offset, int[] anc, int lineSpace) {
        String substr = null;
        int i = 0, k = 0, cut = 0, y = 0;
        int maxWidth = anc[3];
        int offsetX = anc[1];
        int offsetY = anc[2];

        // k is the pixel width of the pending line; each character is added before the tests below
        // decide whether the line ends.
        for (i = 0; i < text.length(); i++) {
            k += g.getFont().charWidth(text.charAt(i));

            // '&' ends the line before it and is not drawn; the next line starts after it with
            // width 0.
            if (text.charAt(i) == '&') {
                substr = text.substring(cut, i - 1 + 1);
                cut = i + 1;

                k = 0;
            }
            else if (k > maxWidth) {
                // The character that overflowed is pushed back so it starts the next line, and the
                // loop's i++ revisits it with k reset. With maxWidth 20 and 6-pixel glyphs,
                // "abcde" overflows at 'd', emits "abc", then emits "de" at the last character.
                i--;
                substr = text.substring(cut, i + 1);
                k = 0;

                cut = i + 1;
            }
            else if (i == text.length() - 1) {
                substr = text.substring(cut, i + 1);
                k = 0;
            }
            if (substr != null) {
                // Lines are clipped to anc[1..4] as x, y, width and height, and drawn at offsetY +
                // offset, so offset scrolls the text without changing the returned y.
                g.setClip(anc[1], anc[2], anc[3], anc[4]);
                g.drawString(substr, offsetX, offsetY + offset, Graphics.TOP | Graphics.LEFT);

                // Each line moves down by the font height plus 2; y stays 0 for empty text.
                y = offsetY += g.getFont().getHeight() + 2;

                substr = null;
                g.setClip(0, 0, 240, 320);
            }
        }
        return y;
    }
}
