/**
 * Keeps per-frame key state as bitmasks, with keyCodeToMask giving each recognized key code its
 * bit. update, run once per frame, samples the current key bits, works out which bits were newly
 * pressed, and checks whether a press repeated the previous one soon enough to count as a double
 * tap. isHeld and isPressed answer from that snapshot until the next update, and reset clears
 * everything.
 */
public final class InputKeys {

	private static final int E_HISTORY_COUNT = 6;

	/**
	 * keys is the mask seen at the last update, pressedKeys the bits that went down at that
	 * update, lastKeys the previous press awaiting a second tap, and doubleTapKeys the mask of a
	 * completed double tap.
	 */
	private static int pressedKeys;
	private static int doubleTapKeys;
	private static int keys;
	private static int lastKeys;
	private static int elapsedFramesSinceLastKey;

	/**
	 * Ring of E_HISTORY_COUNT masks that update reads while keyQueueIndex is non-zero.
	 */
	private static int[] keyQueue = new int[E_HISTORY_COUNT];
	private static int keyQueueSize;
	private static int keyQueueIndex;

	public static int keysToQueue;

	public static void reset() {
		keys = 0;
		pressedKeys = 0;
		doubleTapKeys = 0;
		lastKeys = 0;
		elapsedFramesSinceLastKey = 0;
		keysToQueue = 0;
		for( int i = 0; i < E_HISTORY_COUNT; i++ ) {
			keyQueue[i] = 0;
		}
		keyQueueIndex = 0;
		keyQueueSize = 0;
	}

	public static void update() {
		int currentKeys;
		// With index 0 the live keysToQueue is read; otherwise the queued mask is used and the
		// index wraps around the six slots.
		if( 0 == keyQueueIndex ) {
			currentKeys = keysToQueue;
		} else {
			currentKeys = keyQueue[keyQueueIndex];
			keyQueueIndex = (keyQueueIndex + 1) % E_HISTORY_COUNT;
		}

		// Only up-to-down transitions count: keys 0b01 followed by current 0b11 gives pressed
		// 0b10.
		pressedKeys = currentKeys & ~keys;
		keys = currentKeys;

		++elapsedFramesSinceLastKey;

		if( 0 != pressedKeys ) {
			// The same press mask within fewer than 4 updates of the previous press is a double
			// tap, e.g. pressed at one update, released at the next and pressed again at the
			// third. Clearing lastKeys makes a third tap start a new pair, and the early return
			// leaves the frame counter running.
			if( 0 != lastKeys && elapsedFramesSinceLastKey < 4 && lastKeys == pressedKeys ) {
				doubleTapKeys = pressedKeys;
				lastKeys = 0;
				return;
			}
			elapsedFramesSinceLastKey = 0;
			doubleTapKeys = 0;
			lastKeys = pressedKeys;
		} else if( 0 != doubleTapKeys ) {
			doubleTapKeys = 0;
		}
	}

	public static boolean isHeld(int keys) {
		if ((InputKeys.keys & keys) != 0)
			return true;
		return false;
	}

	public static boolean isPressed(int keys) {
		// A zero mask asks whether no key was newly pressed at this update.
		if (keys == 0 && pressedKeys == 0) {
			return true;
		}
		if ((pressedKeys & keys) != 0)
			return true;
		return false;
	}

	/**
	 * Unrecognized codes map to 0, which isHeld never matches. The digit keys use their character
	 * codes, and codes 1 to 4 share a bit with '2', '8', '4' and '6'.
	 */
	public static int keyCodeToMask(int keyCode) {
		switch (keyCode) {
		case -1:
			return 524288;
		case 1:
		case 50: // '2'
			return 1;
		case 2:
		case 56: // '8'
			return 2;
		case 3:
		case 52: // '4'
			return 4;
		case 4:
		case 54: // '6'
			return 8;
		case 5:
			return 262144;
		case 6:
			return 65536;
		case 7:
			return 131072;
		case 35: // '#'
			return 32768;
		case 42: // '*'
			return 16384;
		case 48: // '0'
			return 16;
		case 49: // '1'
			return 32;
		case 51: // '3'
			return 128;
		case 53: // '5'
			return 512;
		case 55: // '7'
			return 2048;
		case 57: // '9'
			return 8192;
		}
		return 0;
	}
}
