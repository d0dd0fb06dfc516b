/*
 * Plays the first level, and for the helicopter a save continued at level 4, in the emulator host,
 * taking other foes out with GameHost.only, moving actors by hand with place and polling their
 * fields until something happens. Each @Test method passes a body name to GameHost.play, which
 * runs that public method beside the MIDlet under a 90 s timeout. Hit points are stats[4] against
 * their maximum stats[5], position attributes[8] and [9], state attributes[3].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// the foes and level objects acting in the first level (ids as the data generator lays them out)
public class FoesTest {
    /**
     * THUG_ITEM is the item the thug drops and KNIFE the one the barrel drops, as the drop checks
     * below show.
     */
    static final int THUG = 6, THUG_ITEM = 5, PATROL = 8, KNIFE = 9, BARREL = 10, TUMBLEWEED = 15, BIRD = 16, GUNMAN = 20, BRAWLER = 21;

    @Test(timeout = 90000)
    public void aThugComesAndHitsTheHero() throws Throwable {
        GameHost.play(getClass(), "approach");
    }

    public void approach() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        SpriteActor thug = Game.actors[THUG];
        GameHost.only(thug);
        // Topped up so the loop below ends on the thug's first blow and not on damage taken
        // earlier.
        hero.stats[4] = hero.stats[5];
        // Placed 100 px to the hero's right on his row, the thug is shown to have walked left
        // toward him by its smaller x.
        GameHost.place(thug, hero.attributes[8] + 100, hero.attributes[9]);
        int x = thug.attributes[8];
        while (hero.stats[4] == hero.stats[5]) GameHost.sleep(5);
        assertTrue(thug.attributes[8] < x);
    }

    @Test(timeout = 90000)
    public void gunmanShootsPatrolWalksTheDeadDrop() throws Throwable {
        GameHost.play(getClass(), "shootPatrolDrop");
    }

    public void shootPatrolDrop() {
        // newGame, not toLevel, leaves the opening script running; 30 ms in, the patrol's x has
        // already changed, before scriptIndex falls below 0.
        GameHost.newGame(0);
        while (Game.screen != -1) GameHost.sleep(1);
        SpriteActor patrol = Game.actors[PATROL];
        assertEquals(0, patrol.stats[42]);
        int x = patrol.attributes[8];
        GameHost.sleep(30);
        assertTrue(patrol.attributes[8] != x);
        while (Game.scriptIndex >= 0) GameHost.sleep(5);
        Game.frameDelay = 20;
        PlayerCharacter hero = Game.player;
        SpriteActor thug = Game.actors[THUG], gunman = GameHost.release(GUNMAN);
        GameHost.only(gunman, thug);
        // calm() would zero stats 33 to 39; here 38 is set to 100 instead, and the gunman is
        // expected to fire, as the wait on the first pooled projectile needs.
        for (int i = 33; i <= 37; i++) gunman.stats[i] = 0;
        gunman.stats[38] = 100;
        GameHost.place(gunman, hero.attributes[8] + 60, hero.attributes[9]);
        // shot is the live state array of Projectile.pool[0]; shot[0] below 0 means no shot in
        // flight, so the loop waits for one owned by the gunman.
        int[] shot = (int[]) GameHost.field(Projectile.pool[0], "state");
        while (shot[0] < 0 || GameHost.field(Projectile.pool[0], "owner") != gunman) GameHost.sleep(1);
        hero.stats[4] = hero.stats[5];
        while (hero.stats[4] == hero.stats[5]) GameHost.sleep(2);
        SpriteActor item = Game.actors[THUG_ITEM];
        // The thug's item stays hidden (flag 16 clear) while the thug is up; on failure the
        // message prints the thug's state, hp, flags and the item's position.
        assertTrue("thug " + thug.attributes[3] + " hp " + thug.stats[4] + " flags " + thug.attributes[2] + " item at " + item.attributes[8] + "," + item.attributes[9], !item.hasFlag(16));
        // A 5000-point blow is expected to finish the thug; once it carries flag 8192, the flag
        // only() sets to take a foe out, its item shows within 48 px of it.
        thug.takeHit(hero, 5000);
        while (!thug.hasFlag(8192)) GameHost.sleep(5);
        assertTrue(item.hasFlag(16));
        assertTrue(Math.abs(thug.attributes[8] - item.attributes[8]) < 48);
    }

    @Test(timeout = 90000)
    public void barrelBlowsUpOnThoseNearAndDropsItsItem() throws Throwable {
        GameHost.play(getClass(), "barrel");
    }

    public void barrel() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        SpriteActor barrel = Game.actors[BARREL], knife = Game.actors[KNIFE];
        GameHost.only(barrel);
        // Standing 20 px off, the hero is caught in the blast that a takeHit of 0 sets off, and
        // the knife appears within 48 px of the barrel.
        GameHost.place(hero, barrel.attributes[8] + 20, barrel.attributes[9]);
        barrel.takeHit(hero, 0);
        while (!barrel.hasFlag(8192)) GameHost.sleep(2);
        assertTrue(hero.stats[4] < hero.stats[5]);
        assertTrue(knife.hasFlag(16));
        assertTrue(Math.abs(barrel.attributes[8] - knife.attributes[8]) < 48);
        // put on the blocked bottom row, an item takes the first free cell around it: beside it, on the row above
        ((Turret) knife).setPosition(hero.attributes[8], (short) 312);
        // With 16-px cells, from (x, 312) it ends at (x + 16, 296).
        assertEquals(hero.attributes[8] + 16, knife.attributes[8]);
        assertEquals(296, knife.attributes[9]);
    }

    @Test(timeout = 90000)
    public void brawlerFightsBothSidesBirdFliesOffDecorRolls() throws Throwable {
        GameHost.play(getClass(), "brawlerBirdDecor");
    }

    public void brawlerBirdDecor() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        // The calmed thug only answers blows, so its hp can drop only from the brawler's hits;
        // both are put back 30 px apart on each pass until it does.
        SpriteActor thug = GameHost.calm(Game.actors[THUG]), brawler = GameHost.release(BRAWLER), bird = Game.actors[BIRD];
        GameHost.only(thug, brawler);
        GameHost.place(hero, 250, 180);
        GameHost.place(thug, 300, 280);
        GameHost.place(brawler, 330, 280);
        while (thug.stats[4] == thug.stats[5]) {
            GameHost.place(thug, 300, 280);
            GameHost.place(brawler, 330, 280);
            GameHost.sleep(5);
        }
        // The tumbleweed's x is noted before the hero moves to (470, 250); the bird then reaches
        // state 1 and, once hidden, is away from the x it had, and the tumbleweed has rolled left.
        int x = Game.actors[TUMBLEWEED].attributes[8];
        GameHost.place(hero, 470, 250);
        while (bird.attributes[3] != 1) GameHost.sleep(2);
        int birdX = bird.attributes[8];
        while (bird.hasFlag(16)) GameHost.sleep(5);
        assertTrue(bird.attributes[8] != birdX);
        assertTrue(Game.actors[TUMBLEWEED].attributes[8] < x);
    }

    @Test(timeout = 90000)
    public void helicopterStrafesTheHero() throws Throwable {
        GameHost.play(getClass(), "helicopter");
    }

    // continues a save of level 4 to its helicopter; without patrol, its only slot is the one with no path (set -1)
    static SpriteActor toHelicopter(boolean patrol) throws Exception {
        GameHost.toMainMenu();
        // Writes the save {4, 0}, adding record 1 if the store is empty, which RIGHT then OK on
        // the main menu continues.
        RecordStore rs = RecordStore.openRecordStore("save", true);
        if (rs.getNumRecords() == 0) rs.addRecord(new byte[] { 4, 0 }, 0, 2);
        else rs.setRecord(1, new byte[] { 4, 0 }, 0, 2);
        rs.closeRecordStore();
        GameHost.press(GameHost.RIGHT, GameHost.OK);
        while (Game.screen != -1) GameHost.sleep(1);
        // The helicopter is the level's Monster, found whatever its animation.
        SpriteActor heli = GameHost.find(Monster.class, -1);
        if (!patrol) {
            // The slot table is edited before the opening script ends, so the helicopter's first
            // choices already use it.
            int[] slots = (int[]) GameHost.field(heli, "slotTable");
            slots[1] = 0;
            slots[3] = 100;
        }
        while (Game.scriptIndex >= 0) GameHost.sleep(5);
        Game.frameDelay = 20;
        return heli;
    }

    public void helicopter() throws Exception {
        SpriteActor heli = toHelicopter(true);
        PlayerCharacter hero = Game.player;
        boolean strafed = false;
        // Runs until the hero has lost hp and the helicopter has been in state 3 at least once;
        // then its y must be within 12 px of the hero's.
        while (hero.stats[4] == hero.stats[5] || !strafed) {
            strafed |= heli.attributes[3] == 3;
            GameHost.sleep(2);
        }
        assertTrue(Math.abs(heli.attributes[9] - hero.attributes[9]) <= 12);
    }

    // its slot with no path keeps it flying and firing, the world going on
    @Test(timeout = 90000)
    public void helicopterWithoutPatrolKeepsFiring() throws Throwable {
        GameHost.play(getClass(), "noPatrol");
    }

    public void noPatrol() throws Exception {
        SpriteActor heli = toHelicopter(false);
        PlayerCharacter hero = Game.player;
        // Topped up so the loop runs until the first hit; on every poll until then the helicopter
        // must stay out of state 3, the strafing state the other test waits for.
        hero.stats[4] = hero.stats[5];
        while (hero.stats[4] == hero.stats[5]) {
            assertTrue(heli.attributes[3] != 3);
            GameHost.sleep(2);
        }
    }
}
