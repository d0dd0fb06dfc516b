/*
 * Clears every actor in Game's group1 list, waits until level 1 runs, and reads record 1 straight
 * from the RMS store named save. It then continues from the main menu and checks that the level
 * and hero type come back from that record. Finally it starts a new game, cancelling the delete
 * prompt once before confirming it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

// saves: a won level writes the progress to RMS; continue plays from it; a new game asks before clearing it
public class SaveTest {
    @Test(timeout = 90000)
    public void winningSavesAndContinueResumes() throws Throwable {
        GameHost.play(getClass(), "save");
    }

    public void save() throws Exception {
        GameHost.toLevel(1);
        assertFalse(Game.hasSave());
        for (int i = 0; i < Game.group1Count; i++) {
            // Each listed actor stops blocking and gets flag 8192. The loop below then waits for
            // level 1 to be running.
            Game.actors[Game.group1Ids[i]].clearBlockFlags();
            Game.actors[Game.group1Ids[i]].setFlags(8192);
        }
        while (Game.currentLevel != 1 || Game.screen != -1) GameHost.sleep(5);
        assertTrue(Game.hasSave());
        RecordStore rs = RecordStore.openRecordStore("save", false);
        byte[] save = rs.getRecord(1);
        rs.closeRecordStore();
        // The first two bytes are both 1. heroType is then set to 0, so the continue below must
        // read it back as 1.
        assertEquals(1, save[0]);
        assertEquals(1, save[1]);
        Game.heroType = 0;
        GameHost.toMainMenu();
        GameHost.press(GameHost.RIGHT, GameHost.OK);
        while (Game.screen != -1) GameHost.sleep(5);
        assertEquals(1, Game.currentLevel);
        assertEquals(1, Game.heroType);
        GameHost.toMainMenu();
        // OK on item 0 with a save asks before deleting, and right does not move the selection.
        // The right soft key cancels and keeps the save. OK reopens the prompt, the second OK
        // deletes, and the game lands on screen 5.
        GameHost.press(GameHost.OK);
        assertTrue((Boolean) GameHost.field(LevelRenderer.class, "showDeleteDialog"));
        GameHost.press(GameHost.RIGHT);
        assertEquals(0, GameHost.field(LevelRenderer.class, "menuIndex"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertTrue(Game.hasSave());
        GameHost.press(GameHost.OK, GameHost.OK);
        assertFalse(Game.hasSave());
        assertEquals(5, Game.screen);
    }
}
