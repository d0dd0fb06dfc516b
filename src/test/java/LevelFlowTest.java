/*
 * Plays whole scenarios in the first level through GameHost.play, which runs a named method of
 * this class inside the game: a spawner wave that locks the view, a checkpoint revival followed by
 * a lost game, and the opening script. The tests move time on by sleeping or waiting frames while
 * polling static state on Game. They steer events by editing actors' flags, stats and positions
 * directly.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// level flow in the first level (ids as the data generator lays them out)
public class LevelFlowTest {
    /**
     * Indices into Game.actors for the first level; they hold only while the level data keeps this
     * order.
     */
    static final int THUG = 6, PATROL = 8, CHECKPOINT = 17, WAVE = 18, BARRIER = 19, GUNMAN = 20, BRAWLER = 21, LATE = 22, HIDDEN = 23;

    @Test(timeout = 90000)
    public void aWaveHoldsTheViewUntilBeatenThenTheLevelIsWon() throws Throwable {
        GameHost.play(getClass(), "wave");
    }

    public void wave() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        remove(THUG);
        // The patrol only loses its block flags here, so the hero can walk past it. It stays in
        // play, and the level is not won until remove(PATROL) below.
        Game.actors[PATROL].clearBlockFlags();
        GameHost.place(hero, 700, 240);
        while (Game.activeSpawner != Game.actors[WAVE]) GameHost.sleep(2);
        GameHost.frames(2);
        // While the wave is active, playerArea holds these four bounds, and the camera sits at
        // 620, the first of them.
        assertArrayEquals(new short[] { 620, 160, 860, 320 }, Game.playerArea);
        assertEquals(620, Game.cameraX);
        assertEquals(0, Game.cameraY);
        SpriteActor gunman = Game.actors[GUNMAN], brawler = Game.actors[BRAWLER], late = Game.actors[LATE], hidden = Game.actors[HIDDEN];
        // The wave starts with flag 16 on the gunman and brawler only; the late and hidden members
        // get it as the wave goes on.
        assertTrue(gunman.hasFlag(16) && brawler.hasFlag(16));
        assertFalse(late.hasFlag(16) || hidden.hasFlag(16));
        // After the gunman falls, the test waits for the late and hidden members to get flag 16.
        // Meanwhile hold keeps topping up the hero so the other attackers cannot end the run.
        gunman.takeHit(hero, 5000);
        while (!late.hasFlag(16)) hold(hero);
        while (!hidden.hasFlag(16)) hold(hero);
        late.takeHit(hero, 5000);
        hidden.takeHit(hero, 5000);
        brawler.takeHit(hero, 5000);
        while (Game.activeSpawner != null) hold(hero);
        // Beating the wave clears activeSpawner, widens the area's third bound to 960 and sets
        // flag 8192 on the barrier.
        assertEquals(960, Game.playerArea[2]);
        assertTrue(Game.actors[BARRIER].hasFlag(8192));
        assertEquals(0, Game.currentLevel);
        // The level stays 0 while the patrol remains. Removing it lets the level end, and the loop
        // waits until level 1 runs on screen -1, after which a save exists.
        remove(PATROL);
        while (Game.currentLevel != 1 || Game.screen != -1) GameHost.sleep(5);
        assertTrue(Game.hasSave());
    }

    @Test(timeout = 90000)
    public void theHeroRevivesAtTheCheckpointThenLosesTheGame() throws Throwable {
        GameHost.play(getClass(), "lose");
    }

    public void lose() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        SpriteActor thug = Game.actors[THUG];
        remove(PATROL);
        GameHost.place(hero, 560, 240);
        while (Game.lastCheckpoint != Game.actors[CHECKPOINT]) GameHost.sleep(2);
        assertEquals(560, Game.respawnPoint[1]);
        // With two lives and stats[4] at 1, the thug placed beside the hero kills it. The loop
        // waits for attributes[3] to read 38, then one more frame before the revival is checked.
        PlayerCharacter.lives = 2;
        GameHost.place(hero, 500, 260);
        hero.stats[4] = 1;
        GameHost.place(thug, 540, 260);
        while (hero.attributes[3] != 38) GameHost.sleep(1);
        GameHost.frames(1);
        // The revival spends one life, sets stats[4] back to stats[5] and puts the hero at the
        // checkpoint's x.
        assertEquals(1, PlayerCharacter.lives);
        assertEquals(hero.stats[5], hero.stats[4]);
        assertEquals(560, hero.attributes[8]);
        while (hero.attributes[3] != 0) GameHost.sleep(2);
        hero.stats[4] = 1;
        GameHost.place(thug, hero.attributes[8] + 40, hero.attributes[9]);
        while (!hero.hasFlag(8192)) GameHost.sleep(2);
        while (Game.screen != 1) GameHost.sleep(5);
        assertFalse(Game.hasSave());
    }

    @Test(timeout = 90000)
    public void theLevelOpensWithItsScript() throws Throwable {
        GameHost.play(getClass(), "script");
    }

    public void script() {
        GameHost.newGame(0);
        while (Game.screen != -1) GameHost.sleep(1);
        // frameDelay is lowered to 20 once the level shows, so the script plays out sooner.
        Game.frameDelay = 20;
        assertEquals(0, Game.scriptIndex);
        // The first entry of the private scriptActors table must refer to the hero.
        assertSame(Game.player, Game.actors[((short[][]) GameHost.field(Game.class, "scriptActors"))[0][0]]);
        int x = Game.player.attributes[8];
        boolean faded = false;
        // scriptIndex goes negative when the script ends. Before that, fadeAlpha must rise above 0
        // at least once, and the hero must end to the right of where it began, with no sequence
        // and no spawner active.
        while (Game.scriptIndex >= 0) {
            faded |= (Integer) GameHost.field(Game.class, "fadeAlpha") > 0;
            GameHost.sleep(2);
        }
        assertTrue(faded);
        assertTrue(Game.player.attributes[8] > x);
        assertEquals(-1, Game.player.sequenceStart);
        assertNull(Game.activeSpawner);
    }

    private static void remove(int id) {
        // Takes an actor out of play: it stops blocking and gets flag 8192, the flag this class
        // also waits for on the barrier and on the fallen hero.
        Game.actors[id].clearBlockFlags();
        Game.actors[id].setFlags(8192);
    }

    // keeps the hero standing while the wave plays
    private static void hold(PlayerCharacter hero) {
        // Copies stats[5] into stats[4], the value the lose test sets to 1 to let the hero die, so
        // the wave cannot kill it.
        hero.stats[4] = hero.stats[5];
        GameHost.sleep(5);
    }
}
