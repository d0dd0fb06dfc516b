final class GameLoopThread extends Thread {

	public final void run() {
        try {
            while (Game.loadingProgress() < 100) {
                Game.loadNextPart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
