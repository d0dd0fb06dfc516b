/*
 * Runs the MIDlet lifecycle: keeps a static self reference, shows one shared Game canvas on start,
 * and clears both references on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet
{

	private static Game gameScreen;
	public static CMIDlet instance;  
	
	public CMIDlet()
	{
		instance = this;
		VersionInfo.printBanner();
	}
	public void startApp()
	{
		// A resume after pause reuses the existing Game.
		if(gameScreen == null){
			gameScreen = new Game();
		}
		Display.getDisplay( instance ).setCurrent( gameScreen );
	}
	public void pauseApp()
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
		instance.notifyDestroyed();
		instance = null;
		gameScreen = null;
	}
}
