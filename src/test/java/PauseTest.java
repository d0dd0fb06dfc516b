/*
 * Opens the pause options during a calmed level, first with the left soft key and then through
 * hideNotify. It checks that frames stop counting while paused and that play resumes with the same
 * hero in the same place. It then works through the options by position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// pause: the left soft key or the host hiding the game opens the options; continue, sound, help, back to the menu
public class PauseTest {
    @Test(timeout = 90000)
    public void pausesResumesAndQuits() throws Throwable {
        GameHost.play(getClass(), "pause");
    }

    public void pause() {
        GameHost.toLevel(0);
        GameHost.calm(null);
        PlayerCharacter hero = Game.player;
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(2, Game.screen);
        int frame = Game.frameCounter, x = hero.attributes[8];
        GameHost.sleep(100);
        // frameCounter must not move during 100 ms on screen 2.
        assertEquals(frame, Game.frameCounter);
        GameHost.press(GameHost.OK);
        assertEquals(-1, Game.screen);
        assertSame(hero, Game.player);
        assertEquals(x, hero.attributes[8]);
        GameHost.game().hideNotify();
        assertEquals(2, Game.screen);
        // Option 1 toggles sound and option 2 opens help. Option 3 asks for confirmation: the
        // right soft key cancels back to screen 2, and OK on it twice reaches screen 1.
        GameHost.press(GameHost.DOWN, GameHost.OK);
        assertFalse(Game.soundOn);
        GameHost.press(GameHost.OK);
        assertTrue(Game.soundOn);
        GameHost.press(GameHost.DOWN, GameHost.OK);
        assertTrue((Boolean) GameHost.field(LevelRenderer.class, "showHelpDialog"));
        GameHost.press(GameHost.SOFT_RIGHT, GameHost.DOWN, GameHost.OK);
        assertTrue((Boolean) GameHost.field(LevelRenderer.class, "showOptionsConfirm"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(2, Game.screen);
        GameHost.press(GameHost.OK, GameHost.OK);
        assertEquals(1, Game.screen);
    }
}
