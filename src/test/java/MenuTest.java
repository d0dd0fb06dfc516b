/*
 * Walks the main menu by key presses inside the running game. Each of the seven items is checked
 * through Game state and through private LevelRenderer fields read by reflection. The selection
 * wraps both ways, and dialogs are closed with the right soft key before moving on. The run ends
 * by confirming quit and waiting for CMIDlet.instance to clear.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the main menu: seven items, each acting on OK
public class MenuTest {
    @Test(timeout = 90000)
    public void everyItemActs() throws Throwable {
        GameHost.play(getClass(), "items");
    }

    public void items() {
        GameHost.toMainMenu();
        // Seven presses to the right from item 0 wrap back to 0, and one to the left from 0 wraps
        // to 6.
        for (int i = 0; i < 7; i++) GameHost.press(GameHost.RIGHT);
        assertEquals(0, menuIndex());
        GameHost.press(GameHost.LEFT);
        assertEquals(6, menuIndex());
        // Four to the right from 6 wrap to item 3, whose OK turns sound off. A second OK turns it
        // back on and starts music track 6.
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT, GameHost.OK);
        assertFalse(Game.soundOn);
        GameHost.press(GameHost.OK);
        assertTrue(Game.soundOn);
        assertEquals(6, Game.musicTrack);
        // Two to the left reach item 1, which opens a dialog when there is no save and keeps
        // screen 1. A right press while that dialog shows leaves menuIndex at 1.
        GameHost.press(GameHost.LEFT, GameHost.LEFT, GameHost.OK);
        assertTrue(dialog("showNoSaveDialog"));
        assertEquals(1, Game.screen);
        GameHost.press(GameHost.RIGHT);
        assertEquals(1, menuIndex());
        GameHost.press(GameHost.SOFT_RIGHT);
        assertFalse(dialog("showNoSaveDialog"));
        // Item 4 starts scrollTimer, which must fall within 100 ms.
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT, GameHost.OK);
        int scroll = (Integer) GameHost.field(LevelRenderer.class, "scrollTimer");
        GameHost.sleep(100);
        assertTrue((Integer) GameHost.field(LevelRenderer.class, "scrollTimer") < scroll);
        GameHost.press(GameHost.SOFT_RIGHT, GameHost.RIGHT, GameHost.OK);
        assertTrue(dialog("showAboutDialog"));
        // Two more right presses from item 5 wrap to item 0, which switches to screen 5; the right
        // soft key returns to 1.
        GameHost.press(GameHost.SOFT_RIGHT, GameHost.RIGHT, GameHost.RIGHT, GameHost.OK);
        assertEquals(5, Game.screen);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(1, Game.screen);
        // Left wraps to item 6. Its first dialog is cancelled with the right soft key and the
        // MIDlet stays; the second is confirmed with a tap of OK.
        GameHost.press(GameHost.LEFT, GameHost.OK);
        assertTrue(dialog("showQuitDialog"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertFalse(dialog("showQuitDialog"));
        assertTrue(CMIDlet.instance != null);
        GameHost.press(GameHost.OK);
        assertTrue(dialog("showQuitDialog"));
        GameHost.tap(GameHost.OK);
        while (CMIDlet.instance != null) GameHost.sleep(5);
    }

    private static int menuIndex() {
        return (Integer) GameHost.field(LevelRenderer.class, "menuIndex");
    }

    private static boolean dialog(String name) {
        return (Boolean) GameHost.field(LevelRenderer.class, name);
    }
}
