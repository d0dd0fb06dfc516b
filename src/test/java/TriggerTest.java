/*
 * Evaluates Game.checkCondition directly for a few fixed argument triples. Then it moves
 * frameCounter to the time limit, which must end the level on screen 1 with ActionTrigger.phase at
 * -1 and no save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// the conditions an ActionTrigger weighs: counts and the level clock
public class TriggerTest {
    @Test(timeout = 90000)
    public void conditionsAndTheTimeLimit() throws Throwable {
        GameHost.play(getClass(), "conditions");
    }

    public void conditions() {
        GameHost.toLevel(0);
        assertTrue(Game.checkCondition(0, 0, 0));
        assertFalse(Game.checkCondition(1, 0, 0));
        assertTrue(Game.checkCondition(3, 1, 2));
        assertFalse(Game.checkCondition(1, 1, 2));
        assertFalse(Game.checkCondition(0, 2, Game.frameCounter + 1000));
        assertEquals(0, ActionTrigger.phase);
        // Five minutes in milliseconds divided by timeScale; a timeScale of 100, for example,
        // would give 3000.
        Game.frameCounter = 5 * 60000 / Game.timeScale;
        while (Game.screen != 1) GameHost.sleep(5);
        assertEquals(-1, ActionTrigger.phase);
        assertFalse(Game.hasSave());
    }
}
