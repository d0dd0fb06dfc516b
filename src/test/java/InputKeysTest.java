/*
 * Drives InputKeys directly, without a game running. A test sets keysToQueue, then each update()
 * call acts as one frame that isPressed and isHeld read. The last test checks the table
 * keyCodeToMask uses to turn game-action and digit codes into mask bits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the key masks and the press edge that every menu and the hero's key combos read
public class InputKeysTest {
    @Test
    public void aKeyCountsAsPressedOnItsFirstFrameOnlyAndAsHeldWhileDown() {
        InputKeys.reset();
        // Bit 8 goes down. 1032 is 1024 + 8, so it includes that bit, and both queries below test
        // a mask containing it.
        InputKeys.keysToQueue = 8;
        InputKeys.update();
        assertTrue(InputKeys.isPressed(1032));
        assertFalse(InputKeys.isPressed(0));
        InputKeys.update();
        assertFalse(InputKeys.isPressed(1032));
        assertTrue(InputKeys.isHeld(1032));
        // Once every key is up, isPressed(0) is expected true, the reverse of the first frame.
        InputKeys.keysToQueue = 0;
        InputKeys.update();
        assertFalse(InputKeys.isHeld(1032));
        assertTrue(InputKeys.isPressed(0));
    }

    @Test
    public void resetForgetsKeysStillDown() {
        InputKeys.keysToQueue = 512;
        InputKeys.update();
        // reset comes after the key is down and before the next frame, and that next update must
        // not report 512 as held.
        InputKeys.reset();
        InputKeys.update();
        assertFalse(InputKeys.isHeld(512));
    }

    @Test
    public void gameActionsAndDigitsHaveTheirMasks() {
        // 99 has no entry in the table and must map to 0.
        int[][] codes = { { 1, 1 }, { 2, 2 }, { 3, 4 }, { 4, 8 }, { 5, 262144 }, { 6, 65536 }, { 7, 131072 }, { '2', 1 }, { '8', 2 }, { '4', 4 },
            { '6', 8 }, { '5', 512 }, { '0', 16 }, { '1', 32 }, { '3', 128 }, { '7', 2048 }, { '9', 8192 }, { '*', 16384 }, { '#', 32768 }, { 99, 0 } };
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i][1], InputKeys.keyCodeToMask(codes[i][0]));
    }
}
