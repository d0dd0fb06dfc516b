import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

// a level on screen: map, bands, actors in depth order, the camera on the hero, the HUD
public class LevelViewTest {
    /**
     * Expected RGB of the hero, of the thug in its two frames, and of the sand.
     */
    static final int HERO = 0x3366FF, THUG = 0xAA6633, THUG_LEAN = 0x884422, SAND_A = 0xD8B070, SAND_B = 0xD0A868;

    @Test(timeout = 90000)
    public void showsTheLevelAroundTheHero() throws Throwable {
        int[] at = (int[]) GameHost.play(getClass(), "view");
        // at[1] is the hero's feet on screen: 39 pixels up is the hero, 5 up is the thug, drawn in
        // front because it stands 4 pixels lower.
        assertEquals(HERO, GameHost.pixel(at[0], at[1] - 39));
        int front = GameHost.pixel(at[0], at[1] - 5);
        assertTrue(Integer.toHexString(front), front == THUG || front == THUG_LEAN);
        // The HUD corner shows the hero's colour.
        assertEquals(HERO, GameHost.pixel(10, 10));
        int ground = GameHost.pixel(at[0] + 60, at[1] - 2);
        assertTrue(Integer.toHexString(ground), ground == SAND_A || ground == SAND_B);
    }

    // returns the hero's place on screen, a thug standing in front of it
    public int[] view() {
        GameHost.toLevel(0);
        assertEquals(960, Game.map.getPixelWidth());
        assertEquals(2, ((Vector) GameHost.field(ScrollBand.class, "instances")).size());
        assertSame(Game.player, Game.actors[0]);
        PlayerCharacter hero = Game.player;
        // the thug held still behind the hero, out of its way
        SpriteActor thug = GameHost.calm(GameHost.find(Enemy.class, 5));
        thug.clearFlags(8);
        GameHost.place(thug, hero.attributes[8] - 30, hero.attributes[9]);
        GameHost.hold(GameHost.RIGHT, 1500);
        GameHost.stand();
        GameHost.frames(2);
        assertTrue(hero.attributes[8] > 200);
        // Past x 200, the camera keeps the hero 120 pixels from the left edge.
        assertEquals(hero.attributes[8] - 120, Game.cameraX);
        assertEquals(Game.cameraX, Game.viewBounds[0]);
        GameHost.place(thug, hero.attributes[8], hero.attributes[9] + 4);
        int[] at = { hero.attributes[8] - Game.cameraX, hero.attributes[9] - Game.cameraY };
        // a whole frame drawn with the thug, then the game holds still, so the screen read next is not half painted
        GameHost.frames(2);
        // A 60-second frame delay stops the loop long enough to read the screen.
        Game.frameDelay = 60000;
        GameHost.sleep(200);
        // The camera has not moved since at was taken.
        assertEquals(at[0], hero.attributes[8] - Game.cameraX);
        return at;
    }

    // a phone's resource stream may hand over fewer bytes than asked for: the animations are read whole all the same
    @Test
    public void animationsReadTheSameFromAStreamThatGivesAByteAtATime() throws Exception {
        assertEquals(sheetsAfterAnimations(false), sheetsAfterAnimations(true));
    }

    private static int sheetsAfterAnimations(boolean trickle) throws Exception {
        InputStream raw = LevelViewTest.class.getResourceAsStream("/bin/anim.bin");
        DataInputStream in = new DataInputStream(!trickle ? raw : new FilterInputStream(raw) {
            public int read(byte[] b, int off, int len) throws IOException {
                // Hands over at most one byte per read.
                return super.read(b, off, Math.min(len, 1));
            }
        });
        in.skipBytes(6);
        for (int n = in.readShort(); n > 0; n--) AnimatedSprite.read(in);
        // The sheet count after the animations matches only if both reads took exactly the same
        // bytes.
        return in.readShort();
    }
}
