/*
 * Registers a MicroEmulator message listener before the game starts, then runs moreGames inside
 * it. It waits until the host shows a message whose text ends with the platform URL. The listener
 * appends into a shared StringBuffer that the test thread polls.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

// more games: the descriptor's URL goes to the host, then the MIDlet ends
public class MoreGamesTest {
    @Test(timeout = 90000)
    public void asksTheHostForTheUrlThenEnds() throws Throwable {
        final StringBuffer shown = new StringBuffer();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                shown.append(text);
            }
        });
        GameHost.play(getClass(), "moreGames");
        while (shown.length() == 0) GameHost.sleep(5);
        assertTrue(shown.toString(), shown.toString().endsWith("http://localhost:8080/more-games"));
    }

    public void moreGames() {
        GameHost.toMainMenu();
        // Item 2 of the main menu is chosen with a tap of OK, and the MIDlet is then expected to
        // end on its own.
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT);
        GameHost.tap(GameHost.OK);
        while (CMIDlet.instance != null) GameHost.sleep(5);
    }
}
