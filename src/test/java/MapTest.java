/*
 * Checks the first level's tile map at fixed pixel points. It then moves the hero, with enemies
 * calmed, to see the map stop it and set shots[8]. The map method runs inside the game through
 * GameHost.play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the map of the first level: what blocks, the water, and the hero kept to the floor
public class MapTest {
    @Test(timeout = 90000)
    public void wallsPropsAndTheHerosArea() throws Throwable {
        GameHost.play(getClass(), "map");
    }

    public void map() {
        GameHost.toLevel(0);
        TileMap map = Game.map;
        assertTrue(map.isBlocked(100, 100));
        assertFalse(map.isBlocked(100, 250));
        assertTrue(map.isBlocked(245, 200));
        assertTrue(map.isBlocked(100, 310));
        // Layer 2 holds tile 3 at this point, while layer 1 has no tile (-1) on the open floor.
        assertEquals(3, map.getTile((byte) 2, 330, 250));
        assertEquals(-1, map.getTile((byte) 1, 100, 250));
        GameHost.calm(null);
        PlayerCharacter hero = Game.player;
        GameHost.place(hero, 100, 170);
        // Pushing up from y 170 must leave the hero at y 160 or more, so it stops short of the
        // blocked area above.
        GameHost.hold(GameHost.UP, 300);
        assertTrue(hero.attributes[9] >= 160);
        GameHost.place(hero, 330, 250);
        GameHost.frames(2);
        // Standing on the layer-2 tile at 330,250 sets shots[8].remainingRepeats to -1, and plain
        // floor puts it back to 0.
        assertEquals(-1, hero.shots[8].remainingRepeats);
        GameHost.place(hero, 100, 250);
        GameHost.frames(2);
        assertEquals(0, hero.shots[8].remainingRepeats);
    }
}
