/*
 * Checks in level 0 that the patched class-table values hold. Then, with the hero standing and
 * stats[4] raised, it presses 0 and watches for a slowed frame delay, a camera shake and an effect
 * object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// support: debug codes in animation slot A reach SpriteActor.handleCheat; bin/unitTest.bin patches the class tables
public class SupportTest {
    @Test(timeout = 90000)
    public void slotCodesAndThePatchFileTakeEffect() throws Throwable {
        GameHost.play(getClass(), "support");
    }

    public void support() {
        GameHost.toLevel(0);
        GameHost.calm(null);
        assertEquals(4, Game.classFlags[11]);
        assertTrue(GameHost.find(Actor.class, 18).hasTypeFlag(4));
        PlayerCharacter hero = Game.player;
        hero.stats[4] = 1000;
        GameHost.stand();
        GameHost.press('0');
        boolean slow = false, shaken = false, effect = false;
        // The loop runs while attributes[3] is 11 or no slowdown has been seen yet, capped at 20
        // seconds. Afterwards frameDelay must be back at 70.
        for (long end = System.currentTimeMillis() + 20000; (hero.attributes[3] == 11 || !slow) && System.currentTimeMillis() < end; ) {
            slow |= Game.frameDelay == 150;
            shaken |= Game.camOffset[0] != 0;
            effect |= GameHost.field(Game.class, "effect") != null;
            GameHost.sleep(1);
        }
        assertTrue(slow);
        assertTrue(shaken);
        assertTrue(effect);
        assertEquals(70, Game.frameDelay);
    }
}
