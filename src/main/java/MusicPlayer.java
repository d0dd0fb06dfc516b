/*
 * Plays looping MIDI music from bundled resources through one shared MMAPI Player. playTrack
 * creates the player on first use and reuses it afterwards. stopMusic releases it so the next
 * playTrack builds a new one, and playerUpdate rewinds it when the media ends.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements PlayerListener {
    private static Player player = null;
    public static String[] trackNames = new String[]{"0", "1", "2", "3", "4", "5", "begin"};

    public final void playTrack(int trackIndex, int loopCount) {
        // The index is recorded even when sound is off. While a player exists, the index only
        // updates this field, and start resumes the current track.
        Game.musicTrack = trackIndex;
        if (!Game.soundOn) return;

        if (player == null) {
            try {
                // Index 6 loads /bin/begin.mid and index 0 loads /bin/0.mid. A missing resource
                // returns without playing.
                String path = "/bin/" + trackNames[trackIndex] + ".mid";
                String identity = "a";
                InputStream stream = identity.getClass().getResourceAsStream(path);
                if (stream == null) return;
                try {
                    Player p = null;
                    if (Game.soundOn) {
                        p = Manager.createPlayer(stream, "audio/midi");
                        player = p;
                        player.addPlayerListener(this);
                    }
                } catch (MediaException e1) {
                } catch (IOException e2) {
                }
                if (player == null) return;
                player.realize();
                player.prefetch();
                // A loop count of -1 makes the Player repeat indefinitely.
                player.setLoopCount(-1);
            } catch (MediaException e) {
            }
        }

        try {
            player.start();
        } catch (MediaException e) {
        }
    }

    public static void stopMusic() {
        if (player != null) {
            try {
                player.stop();
                player.deallocate();
                player.close();
                // The reference is cleared only after close returns; if any earlier call throws,
                // the old reference stays.
                player = null;
            } catch (MediaException e) {
            }
        }
    }

    public final void playerUpdate(Player source, String event, Object data) {
        // Rewinds to the start on endOfMedia; any failure is ignored.
        if (event.equals("endOfMedia")) {
            try {
                source.setMediaTime(0L);
                return;
            } catch (Exception e) {
            }
        }
    }
}
