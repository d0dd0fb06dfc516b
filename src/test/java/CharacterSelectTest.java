/*
 * Goes from the main menu into character select, turns to the other hero and waits out its
 * animation, backs out with the right soft key to the menu, then starts a new game as that hero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// character select: left/right turns to the other hero, OK starts as that hero, back returns
public class CharacterSelectTest {
    @Test(timeout = 90000)
    public void choosesTheHeroOrGoesBack() throws Throwable {
        GameHost.play(getClass(), "select");
    }

    public void select() {
        GameHost.toMainMenu();
        GameHost.press(GameHost.OK);
        assertEquals(5, Game.screen);
        Game.frameDelay = 70;
        GameHost.press(GameHost.RIGHT);
        // menuMode 1 with playingA set marks the turn under way; the loop below waits for it to
        // end before backing out.
        assertEquals(1, ((Byte) GameHost.field(LevelRenderer.class, "menuMode")).intValue());
        assertTrue((Boolean) GameHost.field(LevelRenderer.class, "playingA"));
        while ((Boolean) GameHost.field(LevelRenderer.class, "playingA")) GameHost.sleep(5);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(1, Game.screen);
        // toLevel(1) presses RIGHT once on character select, so hero type 1 is expected to reach
        // the player's attributes[6].
        GameHost.toLevel(1);
        assertEquals(1, Game.heroType);
        assertEquals(1, Game.player.attributes[6]);
    }
}
