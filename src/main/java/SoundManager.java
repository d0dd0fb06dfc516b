/*
 * Plays short sound effects from a fixed table of nine resource files, one Player slot per file.
 * The constructor must run before play, because it allocates the static players array and fills
 * every slot through Collision.loadPlayer. play then starts the slot for the given index only
 * while Game.soundOn is set. If a slot is still empty, play retries through the private
 * loadPlayer, which opens the file under /bin/ and chooses the content type from its suffix. Media
 * errors are swallowed, so a failed sound stays silent and the slot stays null.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {
	private static Player[] players;
	private static String[] fileNames;

	static {
        fileNames = new String[]{ "1.wav", "2.wav", "3.wav", "xuanze.wav", "hurt.wav", "hand gun.amr", "M4.amr", 
        		"knife.amr", "blast.amr" };
	}
	
	public SoundManager() {
		initPlayers();
	}
	
	/**
	 * Runs only once, because the null check keeps later instances from rebuilding the shared
	 * array; the post-increment moves idx to the next file name.
	 */
	private static void initPlayers() {
		if (players == null) {
			players = new Player[fileNames.length];
			int idx = 0;
			while(idx < fileNames.length) {
				players[idx] = Collision.loadPlayer
			    	(fileNames[idx++]);
			}
		}
	}
	
	public final void play(int soundIndex) {
		if(Game.soundOn) {
			
			if (players[soundIndex] == null) {
				loadPlayer(fileNames[soundIndex], soundIndex);
			} 
			// The second check is needed because loadPlayer returns silently when the resource is
			// missing or creation fails.
			if (players[soundIndex] == null) return;
			try {
				players[soundIndex].setLoopCount(1);
				players[soundIndex].start();
			} catch (MediaException me) {
				
			} catch (IllegalStateException ise) {
			}
		}
	}
		
	private static void loadPlayer(String soundFile, int soundIndex) {
	
	    if (!Game.soundOn) return;
	    
	    InputStream io = "a".getClass().getResourceAsStream
	    		(new StringBuffer()
	    		.append("/bin/").append(soundFile).toString()); 
	    if (io == null) return;
	    try {
			// The suffix chain maps, for example, "M4.amr" to "audio/amr" and "hurt.wav" to
			// "audio/x-wav".
			players[soundIndex] = Manager.createPlayer(io, soundFile
					.endsWith("amr") ? 
		                       "audio/amr" : soundFile.endsWith("mid") ? 
		                       "audio/midi" : soundFile
		                       .endsWith("wav") ? "audio/x-wav" : 
		                       	soundFile.endsWith("aac") ? "audio/3gp" : "");
		} catch (MediaException me) {
		} catch (IOException ioe) {
		}
	
	    // The stream is closed here only when no Player was made from it.
	    if (players[soundIndex] == null) {
	    	try {
	    		io.close();
	    	} catch (IOException ioe) {
	    	}
	    }
	}
}
