import java.lang.reflect.InvocationTargetException;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs a test's body in MicroEmulator's headless host beside CMIDlet, in the class loader the host gave
// the MIDlet, and plays the game with keys as a user does. Bodies run there avoid lambdas (the host's
// class instrumentation predates them).
public final class GameHost {
    /**
     * negative key codes; tap turns them positive to find the mask
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // in the test's own loader: start CMIDlet once a JVM, then run test.body() beside it; gives what it returns
    static Object play(Class<?> test, String body) throws Throwable {
        // the host stays up for the JVM, so later tests reuse the running MIDlet and its state
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] { "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "CMIDlet" });
        }
        // the class loaded again in the MIDlet's loader, so the body's Game is the one the MIDlet
        // plays; the test's own copy would see other statics
        Class<?> hosted = Class.forName(test.getName(), true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        try {
            return hosted.getMethod(body).invoke(hosted.getDeclaredConstructor().newInstance());
        } catch (InvocationTargetException e) {
            // the body's own failure is thrown, not the reflection wrapper
            throw e.getCause();
        }
    }

    // the rest runs in the host's loader
    static Game game() {
        return (Game) Display.getDisplay(CMIDlet.instance).getCurrent();
    }

    // to the main menu: through the loading screen and the intro at the start, from a level by the pause menu
    static Game toMainMenu() {
        Game game = game();
        // fast frames get through the loading screen and intro quickly
        Game.frameDelay = 3;
        while (Game.screen != 1) {
            // on screen -1 with overTimer at 0, soft-left; on screen 2, three downs and two OKs
            // lead on to screen 1
            if (Game.screen == -1 && ((Integer) field(Game.class, "overTimer")).intValue() == 0) press(SOFT_LEFT);
            else if (Game.screen == 2) press(DOWN, DOWN, DOWN, OK, OK);
            else sleep(5);
        }
        return game;
    }

    // an actor of the level by its class and animation
    static SpriteActor find(Class<?> type, int anim) {
        for (int i = 0; i < Game.actors.length; i++) {
            // a negative anim matches any animation
            if (type.isInstance(Game.actors[i]) && (anim < 0 || Game.actors[i].attributes[6] == anim)) return Game.actors[i];
        }
        throw new AssertionError("no " + type.getName() + " with animation " + anim);
    }

    // the first one of them on show
    static SpriteActor shown(Class<?> type, int anim) {
        for (int i = 0; i < Game.actors.length; i++) {
            // flag 16 marks an actor on show
            if (type.isInstance(Game.actors[i]) && Game.actors[i].attributes[6] == anim && Game.actors[i].hasFlag(16)) return Game.actors[i];
        }
        throw new AssertionError("no " + type.getName() + " with animation " + anim + " on show");
    }

    // takes every foe out of the level but those kept; the level can't end
    static void only(SpriteActor... keep) {
        for (int i = 0; i < Game.actors.length; i++) {
            SpriteActor a = Game.actors[i];
            if (a instanceof ActionTrigger) a.clearFlags(8);
            // calm(null) passes an array holding just null, so every foe is taken out
            if ((a instanceof Enemy || a instanceof Enemy2 || a instanceof Guard) && !java.util.Arrays.asList(keep).contains(a)) {
                a.clearBlockFlags();
                a.setFlags(8192);
            }
        }
    }

    // only 'keep' stays, standing still and only answering blows
    static SpriteActor calm(SpriteActor keep) {
        only(keep);
        if (keep != null) {
            // zeroing stats 33 to 39 is what keeps it still
            for (int i = 33; i <= 39; i++) keep.stats[i] = 0;
        }
        return keep;
    }

    // an actor of the level file by its id, on show and played
    static SpriteActor release(int id) {
        Game.actors[id].setBlockFlags();
        return Game.actors[id];
    }

    static void place(SpriteActor actor, int x, int y) {
        // cast to short: values outside -32768 to 32767 wrap
        actor.attributes[8] = (short) x;
        actor.attributes[9] = (short) y;
    }

    // main menu -> new game -> the hero chosen with 'rights' presses -> the first level loading
    static Game newGame(int rights) {
        Game game = toMainMenu();
        press(OK);
        // with a save on record, one more OK is needed to reach character select (screen 5)
        if (Game.hasSave()) press(OK);
        for (long end = System.currentTimeMillis() + 10000; Game.screen != 5; sleep(5)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no character select: screen " + Game.screen + ", save " + Game.hasSave() + ", asked " + field(LevelRenderer.class, "showDeleteDialog"));
        }
        for (int i = 0; i < rights; i++) {
            press(RIGHT);
            // each turn gets time to play out before the next press
            sleep(200);
        }
        press(OK);
        return game;
    }

    // ... and its script played, the hero under control
    static Game toLevel(int rights) {
        Game game = newGame(rights);
        while (Game.screen != -1 || Game.scriptIndex >= 0 || Game.player == null) sleep(5);
        // normal play speed after the fast menus
        Game.frameDelay = 20;
        stand();
        return game;
    }

    // waits, at most 10 s, for the hero to stand (state 0), where a key pressed next is taken
    static void stand() {
        for (long end = System.currentTimeMillis() + 10000; Game.player.attributes[3] != 0; sleep(2)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the hero stays in state " + Game.player.attributes[3]);
        }
    }

    // each key pressed and let go, and seen by the game before the next
    static void press(int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            let(tap(keyCodes[i]), keyCodes[i]);
            // two frames between keys, so the game reads them one by one
            frames(2);
        }
    }

    // a key held until a frame has read it (or a menu has reset the keys), then let go; gives its mask.
    // Pressed and let go at once, it could fall between the frame's read and its clearing of released keys, unseen.
    static int tap(int keyCode) {
        Game game = game();
        // keyCodeToMask takes the key's positive code
        int mask = InputKeys.keyCodeToMask(keyCode < 0 ? -keyCode : keyCode);
        game.keyPressed(keyCode);
        while ((InputKeys.keysToQueue & mask) != 0 && ((Integer) field(InputKeys.class, "keys") & mask) == 0) sleep(1);
        game.keyReleased(keyCode);
        return mask;
    }

    // waits for the game to take a let-go key off its queue, letting it go again should a frame have missed it
    static void let(int mask, int keyCode) {
        while ((InputKeys.keysToQueue & mask) != 0) {
            sleep(1);
            // the release sent again in case a frame cleared it before taking it
            game().keyReleased(keyCode);
        }
    }

    // waits for n more frames of the game
    static void frames(int n) {
        int start = (Integer) field(InputKeys.class, "elapsedFramesSinceLastKey");
        while ((Integer) field(InputKeys.class, "elapsedFramesSinceLastKey") < start + n) sleep(1);
    }

    static void hold(int keyCode, long ms) {
        // held by time, not frames: how far the hero moves depends on frameDelay
        game().keyPressed(keyCode);
        sleep(ms);
        game().keyReleased(keyCode);
        // a short pause after the release before the caller reads state
        sleep(20);
    }

    // a field of the game's classes that no caller reads, to observe it
    static Object field(Object owner, String name) {
        try {
            // walks up the superclasses; a Class owner means a static field
            for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); ; c = c.getSuperclass()) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner instanceof Class ? null : owner);
                } catch (NoSuchFieldException e) {
                    // after the topmost class it gives up, wrapped as a RuntimeException
                    if (c.getSuperclass() == null) throw e;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // in the test's own loader: the screen as the host last painted it
    static int pixel(int x, int y) {
        try {
            // emulatorContext is private to the host, so it is read by reflection
            java.lang.reflect.Field f = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
            f.setAccessible(true);
            org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) f.get(MIDletBridge.getMicroEmulator());
            // the mask drops alpha, leaving 0xRRGGBB
            return ((java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // an interrupt is rethrown unchecked, so the test fails rather than waiting on
            throw new RuntimeException(e);
        }
    }
}
