/*
 * Starts the game and waits for screen 0, by which point loading reports 100 and the sound manager
 * and flyer path sets exist. After the intro reaches the main menu, the about text and the
 * platform URL from the descriptor are set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the start and the intro
public class StartTest {
    @Test(timeout = 60000)
    public void loadsThenPlaysTheIntroIntoTheMainMenu() throws Throwable {
        GameHost.play(getClass(), "loadsThenPlaysTheIntro");
    }

    public void loadsThenPlaysTheIntro() {
        GameHost.game();
        while (Game.screen != 0) GameHost.sleep(2);
        assertEquals(100, Game.loadProgress);
        assertNotNull(Game.sound);
        assertNotNull(FlyerDataLoader.pathSets);
        GameHost.toMainMenu();
        assertTrue(Game.aboutText.startsWith("Engine Of"));
        assertEquals("http://localhost:8080/more-games", Game.platformUrl);
    }
}
