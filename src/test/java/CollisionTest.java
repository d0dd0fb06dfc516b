/*
 * Calls Collision's static helpers directly, without the emulator host: box overlap, point
 * containment, offsetting, clipping, random bounds, integer roots and angles. Boxes are arrays of
 * left, top, right, bottom, as the expected values show.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the geometry and chances that hits, pickups, areas and the foes' choices rest on
public class CollisionTest {
    /**
     * Shared by several tests, so offsetMovesBothCorners clones it before shifting it in place.
     */
    static final short[] BOX = { 0, 0, 10, 10 };

    @Test
    public void boxesMeetOnTheirEdgesButNotPastThem() {
        // Touching only at the corner (10, 10) counts as meeting, so edges are inclusive; starting
        // at 11 does not meet, nor does a null box.
        assertTrue(Collision.rectsIntersect(BOX, new short[] { 10, 10, 20, 20 }));
        assertFalse(Collision.rectsIntersect(BOX, new short[] { 11, 0, 20, 10 }));
        assertFalse(Collision.rectsIntersect(BOX, null));
    }

    @Test
    public void aPointIsInsideUpToTheFarEdgeOfAnUprightBox() {
        assertTrue(Collision.pointInRectLimit(0, 0, BOX));
        assertTrue(Collision.pointInRectLimit(9, 9, BOX));
        // Unlike rectsIntersect, the far edge 10 is outside here, 9 being the last coordinate
        // inside; a box whose left exceeds its right holds no point.
        assertFalse(Collision.pointInRectLimit(10, 5, BOX));
        assertFalse(Collision.pointInRectLimit(-1, 5, BOX));
        assertFalse(Collision.pointInRectLimit(5, 5, new short[] { 10, 0, 0, 10 }));
    }

    @Test
    public void offsetMovesBothCorners() {
        short[] box = BOX.clone();
        Collision.offsetRect(box, 5, -3);
        assertArrayEquals(new short[] { 5, -3, 15, 7 }, box);
        // A null box is accepted without an exception.
        Collision.offsetRect(null, 5, -3);
    }

    @Test
    public void aRectangleIsClippedToTheAreaOrDroppedWhollyOutsideIt() {
        int[] clip = { 0, 0, 10, 10 }, rect = { -5, 5, 5, 15 };
        // The box from (-5, 5) to (5, 15) is cut in place to (0, 5) to (5, 10); boxes wholly right
        // of or below the area return false.
        assertTrue(Collision.clipRect(rect, clip));
        assertArrayEquals(new int[] { 0, 5, 5, 10 }, rect);
        assertFalse(Collision.clipRect(new int[] { 20, 0, 30, 10 }, clip));
        assertFalse(Collision.clipRect(new int[] { 0, 20, 10, 30 }, clip));
    }

    @Test
    public void chancesKeepTheirBounds() {
        for (int i = 0; i < 200; i++) {
            // All 200 draws of chance(0, 100) fail and of chancePercent(100) pass, randomInt(3)
            // stays in 0 to 2, and randomInt(0) gives 0.
            assertFalse(Collision.chance(0, 100));
            assertTrue(Collision.chancePercent(100));
            int r = Collision.randomInt(3);
            assertTrue(r >= 0 && r < 3);
        }
        assertEquals(0, Collision.randomInt(0));
    }

    @Test
    public void rootsAndAnglesFromTheFoeToTheHero() {
        assertEquals(4, Collision.isqrt(16));
        assertEquals(5, Collision.isqrt(25));
        assertEquals(0, Collision.isqrt(-4));
        // A turn is 256 units: 0 along +x, 64 along +y, 128 along -x, 192 along -y, and (5, 5)
        // lands half way at 32; isqrt gives 0 for a negative input.
        assertEquals(0, Collision.angleOf(5, 0));
        assertEquals(64, Collision.angleOf(0, 5));
        assertEquals(128, Collision.angleOf(-5, 0));
        assertEquals(192, Collision.angleOf(0, -5));
        assertEquals(32, Collision.angleOf(5, 5));
    }
}
