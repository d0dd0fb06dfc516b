/*
 * Plays the hero in the first level through GameHost's key presses: walking and striking, key
 * combinations for running, diagonal moves and the skill, item pickups and gunfire, grabbing and
 * throwing a foe, and a grenade launcher used until empty. Foes are calmed or cleared so only the
 * hero's actions change the fields polled; position is attributes[8] and [9], state attributes[3],
 * hp stats[4] against maximum stats[5]. Each @Test hands a body name to GameHost.play, which runs
 * it beside the MIDlet under a 90 s timeout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

// the hero, played with keys in the first level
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
        // Up to 8 tries, each with the calmed foe put 16 px to the hero's right and '5' pressed;
        // the loop stops at the first hit that takes the foe below its maximum.
        SpriteActor foe = GameHost.calm(GameHost.find(Enemy.class, 5));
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
        GameHost.calm(null);
        Game.frameDelay = 40;
        // RIGHT tapped, one frame passed, then pressed again: three frames later the hero is in
        // state 2, the running the test name speaks of.
        GameHost.let(GameHost.tap(GameHost.RIGHT), GameHost.RIGHT);
        GameHost.frames(1);
        GameHost.game().keyPressed(GameHost.RIGHT);
        GameHost.frames(3);
        assertEquals(2, hero.attributes[3]);
        GameHost.game().keyReleased(GameHost.RIGHT);
        Game.frameDelay = 20;
        GameHost.sleep(200);
        int x = hero.attributes[8], y = hero.attributes[9];
        // Holding '9' for 300 ms grows both x and y, a diagonal step.
        GameHost.hold('9', 300);
        assertTrue(hero.attributes[8] > x && hero.attributes[9] > y);
        GameHost.stand();
        // From 1000 hp the skill on '0' costs 200, leaving 800; 600 ms on, frameDelay reads 70, so
        // the skill is seen to slow the game's frames, and the test sets it back to 20.
        hero.stats[4] = 1000;
        GameHost.press('0');
        assertEquals(800, hero.stats[4]);
        GameHost.sleep(600);
        GameHost.stand();
        assertEquals(70, Game.frameDelay);
        Game.frameDelay = 20;
        // At 150 hp the skill is refused: the hero stays out of state 11, the screen shakes
        // (shakeTime above 0) and hp stays 150.
        hero.stats[4] = 150;
        GameHost.press('0');
        GameHost.sleep(60);
        assertTrue(hero.attributes[3] != 11);
        assertTrue((Integer) GameHost.field(LevelRenderer.class, "shakeTime") > 0);
        assertEquals(150, hero.stats[4]);
    }

    @Test(timeout = 90000)
    public void picksUpItemsAndFiresAWeapon() throws Throwable {
        GameHost.play(getClass(), "itemsAndWeapon");
    }

    public void itemsAndWeapon() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        // The foe's flag 8 is cleared while the items are picked up and set again before the gun
        // fires.
        SpriteActor foe = GameHost.calm(GameHost.find(Enemy.class, 5));
        foe.clearFlags(8);
        // The first shown items of animations 11, 12 and 13 serve as the health, time and gun
        // pickups.
        SpriteActor health = GameHost.shown(Turret.class, 11), time = GameHost.shown(Turret.class, 12), gun = GameHost.shown(Turret.class, 13);
        // From 500 hp the health item adds 200, giving 700, and is marked 8192 once taken.
        hero.stats[4] = 500;
        pickUp(health);
        assertEquals(700, hero.stats[4]);
        assertTrue(health.hasFlag(8192));
        // The time item adds at least 30000 to the static playTime, and the gun becomes the hero's
        // mount.
        int playTime = PlayerCharacter.playTime;
        pickUp(time);
        assertTrue(PlayerCharacter.playTime >= playTime + 30000);
        pickUp(gun);
        assertSame(gun, hero.mount);
        GameHost.hold(GameHost.RIGHT, 60);
        GameHost.stand();
        foe.setFlags(8);
        int hp = foe.stats[4];
        // A 200 ms frame lets the 1 ms polling below catch shot[6] after each frame.
        Game.frameDelay = 200;
        GameHost.tap('5');
        int[] shot = (int[]) GameHost.field(Projectile.pool[0], "state");
        int last = -1, steps = 0;
        boolean steady = true;
        // the foe held 100 px ahead until the shot is gone (10 s at most): a shot flying forward meets it well past its start,
        // moving the same 12 px each frame (a frame after it shows, its position is surely written)
        for (long end = System.currentTimeMillis() + 10000; (last < 0 || shot[0] >= 0) && System.currentTimeMillis() < end; GameHost.sleep(1)) {
            GameHost.place(foe, hero.attributes[8] + 100, hero.attributes[9]);
            if (shot[0] >= 0 && last < 0) {
                GameHost.frames(1);
                last = shot[6];
            } else if (shot[0] >= 0 && shot[6] != last) {
                steady &= shot[6] - last == 12;
                steps++;
                last = shot[6];
            }
        }
        Game.frameDelay = 20;
        // The shot's last x lay more than 60 px ahead of the hero, each step seen was 12 px, the
        // foe lost hp, and the gun's stats[15] reads 11, the count the grenade test runs down to
        // 0.
        assertTrue(last > hero.attributes[8] + 60);
        assertTrue(steps > 0 && steady);
        assertTrue(foe.stats[4] < hp);
        assertEquals(11, gun.stats[15]);
        // the next shot strikes with its own kind's blow (state 13 + 2), though a shot of another kind (+ 0) left after it
        foe.stats[19] = foe.stats[20] = 30000;
        // The foe first leaves its hit states 13 to 15, so the state caught below comes from the
        // new shot.
        for (long end = System.currentTimeMillis() + 10000; foe.attributes[3] >= 13 && foe.attributes[3] <= 15 && System.currentTimeMillis() < end; ) GameHost.sleep(2);
        GameHost.stand();
        GameHost.game().keyPressed('5');
        // '5' is held until a shot is in flight, the foe meanwhile kept 40 px below the hero's
        // row; then hideNotify is called, two frames pass and a shot of another kind is spawned 20
        // px behind the hero on that lower row before OK is pressed.
        for (long end = System.currentTimeMillis() + 10000; shot[0] < 0 && System.currentTimeMillis() < end; GameHost.sleep(1)) {
            GameHost.place(foe, hero.attributes[8] + 100, hero.attributes[9] + 40);
        }
        GameHost.game().keyReleased('5');
        GameHost.game().hideNotify();
        GameHost.frames(2);
        Projectile.spawn("other", 1, false, hero.attributes[8] - 20, hero.attributes[9] + 40, 0, foe);
        GameHost.press(GameHost.OK);
        int state = -1;
        // With the foe put back on the hero's row, the first of states 13 to 15 it shows must be
        // 15.
        for (long end = System.currentTimeMillis() + 10000; state < 0 && shot[0] >= 0 && System.currentTimeMillis() < end; GameHost.sleep(1)) {
            GameHost.place(foe, hero.attributes[8] + 100, hero.attributes[9]);
            if (foe.attributes[3] >= 13 && foe.attributes[3] <= 15) state = foe.attributes[3];
        }
        assertEquals(15, state);
    }

    /**
     * Stands the hero on the item and presses '5' on every tenth 5 ms pass until he reaches state
     * 19, then waits for him to stand again.
     */
    private void pickUp(SpriteActor item) {
        GameHost.place(Game.player, item.attributes[8], item.attributes[9]);
        for (int i = 0; Game.player.attributes[3] != 19; i++) {
            if (i % 10 == 0) GameHost.press('5');
            GameHost.sleep(5);
        }
        GameHost.stand();
    }

    @Test(timeout = 90000)
    public void grabsAFoeAndThrowsIt() throws Throwable {
        GameHost.play(getClass(), "grabAndThrow");
    }

    public void grabAndThrow() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        // Walking right with the calmed foe kept 12 px ahead, the hero reaches state 14; the foe
        // is then in state 10 and its attributes[1] is the hero's targetIndex.
        SpriteActor foe = GameHost.calm(GameHost.find(Enemy.class, 5));
        GameHost.game().keyPressed(GameHost.RIGHT);
        while (hero.attributes[3] != 14) {
            GameHost.place(foe, hero.attributes[8] + 12, hero.attributes[9]);
            GameHost.sleep(2);
        }
        GameHost.game().keyReleased(GameHost.RIGHT);
        assertEquals(10, foe.attributes[3]);
        assertEquals(foe.attributes[1], hero.targetIndex);
        // '5' throws the held foe, which within 200 polls of 2 ms reaches state 20 with hp lost.
        GameHost.press('5');
        for (int i = 0; i < 200 && foe.attributes[3] != 20; i++) GameHost.sleep(2);
        assertEquals(20, foe.attributes[3]);
        assertTrue(foe.stats[4] < foe.stats[5]);
    }

    @Test(timeout = 90000)
    public void lobsGrenadesThenThrowsTheEmptyLauncher() throws Throwable {
        GameHost.play(getClass(), "grenades");
    }

    public void grenades() {
        GameHost.toLevel(0);
        PlayerCharacter hero = Game.player;
        GameHost.calm(null);
        // The launcher is the level's last actor.
        SpriteActor launcher = Game.actors[Game.actors.length - 1];
        pickUp(launcher);
        assertSame(launcher, hero.mount);
        // Grenades use the first pooled projectile; after the first press one flies, and once
        // shot[1] reads 1 its landed field is true.
        Projectile grenade = Projectile.pool[0];
        int[] shot = (int[]) GameHost.field(grenade, "state");
        GameHost.press('5');
        while (shot[0] < 0) GameHost.sleep(1);
        while (shot[1] != 1) GameHost.sleep(1);
        assertTrue((Boolean) GameHost.field(grenade, "landed"));
        GameHost.stand();
        // A second press leaves stats[15] at 0; a third throws the empty launcher, which gets flag
        // 8192 and leaves the hero without a mount.
        GameHost.press('5');
        while (launcher.stats[15] != 0) GameHost.sleep(2);
        GameHost.stand();
        GameHost.press('5');
        while (!launcher.hasFlag(8192)) GameHost.sleep(2);
        assertTrue(hero.mount == null);
    }
}
