/**
 * Calls Game.loadNextPart until Game.loadProgress reaches 100; an exception ends the loop early.
 */
final class GameLoopThread extends Thread {

	public final void run() {
        try {
            while (Game.loadProgress < 100) {
                Game.loadNextPart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
