import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// J6 the hero, played with keys in the first level
public class HeroTest {
    @Test(timeout = 90000)
    public void walksAndHitsAFoe() throws Throwable {
        GameHost.play(getClass(), "walksAndHits");
    }

    public void walksAndHits() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        int x = hero.attributes[8];
        GameHost.hold(GameHost.RIGHT, 400);
        assertTrue(hero.attributes[8] > x);
        SpriteActor foe = GameHost.find(Enemy.class, 5);
        for (int i = 0; i < 8 && foe.stats[4] == foe.stats[5]; i++) {
            GameHost.place(foe, hero.attributes[8] + 16, hero.attributes[9]);
            hero.attributes[16] = 1;
            GameHost.press('5');
            GameHost.sleep(150);
        }
        assertTrue(foe.stats[4] < foe.stats[5]);
    }

    @Test(timeout = 90000)
    public void keyCombosRunGoDiagonalAndUseTheSkill() throws Throwable {
        GameHost.play(getClass(), "keyCombos");
    }

    public void keyCombos() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        for (int i = 0; i < Game.enemyCount; i++) Game.actors[Game.enemyIds[i]].setFlags(8192);
        GameHost.press(GameHost.RIGHT);
        GameHost.sleep(40);
        GameHost.game().keyPressed(GameHost.RIGHT);
        GameHost.sleep(120);
        assertEquals(2, hero.attributes[3]);
        GameHost.game().keyReleased(GameHost.RIGHT);
        GameHost.sleep(200);
        int x = hero.attributes[8], y = hero.attributes[9];
        GameHost.hold('9', 300);
        assertTrue(hero.attributes[8] > x && hero.attributes[9] > y);
        GameHost.sleep(300);
        hero.stats[4] = 1000;
        GameHost.press('0');
        assertEquals(800, hero.stats[4]);
        GameHost.sleep(600);
        while (hero.attributes[3] != 0) GameHost.sleep(10);
        assertEquals(70, Game.frameDelay);
        Game.frameDelay = 20;
        hero.stats[4] = 150;
        GameHost.press('0');
        GameHost.sleep(60);
        assertTrue(hero.attributes[3] != 11);
        assertTrue((Integer) GameHost.field(LevelRenderer.class, "shakeTime") > 0);
        assertEquals(150, hero.stats[4]);
    }
}
