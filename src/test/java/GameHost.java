import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs a test's body in MicroEmulator's headless host beside CMIDlet, in the class loader the host gave
// the MIDlet, and plays the game with keys as a user does. Bodies run there avoid lambdas (the host's
// class instrumentation predates them).
public final class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // in the test's own loader: start CMIDlet once a JVM, then run test.body() beside it
    static void play(Class<?> test, String body) throws Throwable {
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "CMIDlet" });
        }
        Class<?> hosted = Class.forName(test.getName(), true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        try {
            hosted.getMethod(body).invoke(hosted.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // the rest runs in the host's loader
    static Game game() {
        Game.frameDelay = 3;
        return (Game) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    // from the start to the main menu, through the loading screen and the whole intro
    static Game toMainMenu() {
        Game game = game();
        while (Game.screen != 1) sleep(5);
        return game;
    }

    // main menu -> new game -> the hero chosen with 'rights' presses -> the first level, under control
    static Game toLevel(int rights) {
        Game game = toMainMenu();
        press(OK);
        while (Game.screen != 5) sleep(5);
        for (int i = 0; i < rights; i++) {
            press(RIGHT);
            sleep(200);
        }
        press(OK);
        while (Game.screen != -1 || Game.scriptIndex >= 0 || Game.player == null) sleep(5);
        return game;
    }

    static void press(int... keyCodes) {
        Game game = game();
        for (int i = 0; i < keyCodes.length; i++) {
            game.keyPressed(keyCodes[i]);
            game.keyReleased(keyCodes[i]);
            sleep(30);
        }
    }

    static void hold(int keyCode, long ms) {
        game().keyPressed(keyCode);
        sleep(ms);
        game().keyReleased(keyCode);
        sleep(20);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
