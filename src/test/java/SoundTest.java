import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.Test;

// sound: the level's track loops while sound is on; effects go through SoundManager only while it is on
public class SoundTest {
    @Test(timeout = 90000)
    public void levelMusicAndEffectsFollowTheSetting() throws Throwable {
        GameHost.play(getClass(), "sound");
    }

    public void sound() throws Exception {
        GameHost.toLevel(0);
        GameHost.calm(null);
        assertEquals(0, Game.musicTrack);
        // Level 0 starts its track 0 on entry.
        assertEquals(Player.STARTED, music().getState());
        Player[] effects = (Player[]) GameHost.field(SoundManager.class, "players");
        Game.sound.play(2);
        while (!sounding(effects[2])) GameHost.sleep(1);
        // Pause, sound off, back up to continue.
        GameHost.press(GameHost.SOFT_LEFT, GameHost.DOWN, GameHost.OK, GameHost.UP, GameHost.OK);
        assertEquals(-1, Game.screen);
        // Turning sound off releases the music player, not only stops it.
        assertNull(music());
        Game.sound.play(1);
        GameHost.sleep(100);
        // Effects sound nothing while sound is off.
        assertFalse(sounding(effects[1]));
        GameHost.press(GameHost.SOFT_LEFT, GameHost.DOWN, GameHost.OK, GameHost.UP, GameHost.OK);
        assertEquals(Player.STARTED, music().getState());
        // an effect the host has no player for (AMR), and a track that is missing, sound nothing and throw nothing
        Game.sound.play(6);
        MusicPlayer.stopMusic();
        // No track goes by this name, so playTrack finds nothing to play.
        MusicPlayer.trackNames[0] = "none";
        Game.musicPlayer.playTrack(0, -1);
        assertNull(music());
    }

    // the host's effect players are Java Sound clips under MMAPI
    private static boolean sounding(Player effect) {
        Clip clip = (Clip) GameHost.field(effect, "clip");
        return clip.isRunning() || clip.getFramePosition() > 0;
    }

    private static Player music() {
        return (Player) GameHost.field(MusicPlayer.class, "player");
    }
}
