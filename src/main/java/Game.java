/*
 * Runs the game as a full-screen MIDP Canvas with its own fixed-rate loop: each pass reads input,
 * advances whichever screen is current, then repaints and sleeps for the rest of frameDelay. The
 * field screen selects the mode: 3 is loading, other non-negative values are menu states pushed on
 * LevelRenderer, and a negative value means a level is in play. Level data is read in quarter
 * steps by loadNextPart into static arrays that the rest of the game shares. During play,
 * updateWorld steps actors, scripts, projectiles, fades and the camera, and drawWorld then queues
 * and draws them. Progress goes to a "save" record store.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable {
	/**
	 * Prefixes picked by kind in showMessage and joined to the front of the message text.
	 */
	private static final String[] messageLabels = { "时间", "生命", "", "体力", "奖励", "无可换", "无可选", "", "能量未满" };

	/**
	 * Indexed by actor id (attributes[1]) through registerActor; slots that are never registered
	 * stay null and every loop skips them.
	 */
	public static SpriteActor[] actors = new SpriteActor[0];
	public static SpriteActor[] extraActors = new SpriteActor[0];
	public static SpriteActor[] players;
	public static PlayerCharacter player;
	public static AnimatedSprite[] animations;
	public static TileMap map;
	/**
	 * The id lists below are filled by registerActor up to their *Count fields and are sized to
	 * the level's actor record count, so their capacity always fits.
	 */
	public static short[] actorIds;
	public static short[] enemyIds;
	public static short[] objectIndices;
	public static short[] itemIds;
	public static short[] group1Ids;
	public static short[] group2Ids;
	public static short[] group3Ids;
	public static int actorCount;
	public static int enemyCount;
	public static int objectCount;
	public static int itemCount;
	public static int group1Count;
	public static int group2Count;
	public static int group3Count;
	public static short[] classTypes;
	public static short[] classFlags;
	public static short[] spawnTable;
	/**
	 * scripts[track][entry] holds raw script bytes; scriptActors has the same shape and gives the
	 * actor id that each entry drives.
	 */
	public static byte[][][] scripts;
	private static short[][] scriptActors;
	/**
	 * -1 means no script is running; it is set to 0 at load when the level has scripts and reset
	 * after any frame with no scripted actor.
	 */
	public static int scriptIndex = -1;
	public static short scriptFrame;
	public static int scriptTick;
	public static int scriptParam;
	public static int cameraX;
	public static int cameraY;
	/**
	 * Only element 0 is written, as the horizontal shake offset.
	 */
	public static int[] camOffset = new int[2];
	/**
	 * The visible rectangle as x1, y1, x2, y2 for the fixed 240x320 view.
	 */
	public static short[] viewBounds = new short[4];
	public static short[] playerArea = new short[4];
	private static short[] mapArea;
	/**
	 * Edge bits 1 left, 2 right, 4 top, 8 bottom; a set bit keeps the camera inside playerArea on
	 * that edge.
	 */
	private static int cameraLock;
	public static WaveSpawner activeSpawner;
	public static Checkpoint lastCheckpoint;
	public static short[] respawnPoint;
	private static short[][] points;
	public static short[] messageProgress = new short[1];
	/**
	 * The loop targets this many milliseconds per frame; timeScale is the per-frame milliseconds
	 * used to turn fade, shake and play times into frame counts.
	 */
	public static long frameDelay = 70L;
	public static int timeScale = 70;
	public static int frameCounter;
	public static SoundManager sound;
	public static MusicPlayer musicPlayer;
	public static int musicTrack;
	public static boolean soundOn = true;
	public static int heroType;
	public static int currentLevel = -1;
	public static int bestScore;
	public static short shotKind;
	public static int projectileSprite;
	public static int spriteIndex;
	public static int sheetCount = 3;
	public static String platformUrl;
	public static String aboutText;
	public static int loadProgress;
	private static int range = 10000;
	private static int fadeAlpha;
	private static int fadeStep;
	private static int fadeColor;
	private static int shakePixels;
	private static int shakeTime;
	private static SpriteEffect effect;
	private static short[][] effectFrames = new short[4][2];
	static int screen = 3;
	/**
	 * Frames left on the game-over text; while it is positive the world is frozen and menu input
	 * is ignored.
	 */
	private static int overTimer;
	/**
	 * Key bits released since the last tick, removed from the queue only after that tick has read
	 * them.
	 */
	private static int released;

	public Game() {
		setFullScreenMode(true);
		platformUrl = CMIDlet.instance.getAppProperty("MIDlet-Info-URL");
		// Name and version, vendor and description are joined with '&' separators.
		aboutText = CMIDlet.instance.getAppProperty("MIDlet-Name") + " v" + CMIDlet.instance.getAppProperty("MIDlet-Version") + "&" + CMIDlet.instance.getAppProperty("MIDlet-Vendor") + "&" + CMIDlet.instance.getAppProperty("MIDlet-Description");
		LevelRenderer.loadData();
		LevelRenderer.showCharacterSprites();
		RenderQueue.reset();
		// Loading screen state 3, matching the initial value of screen.
		LevelRenderer.pushState(3);
		new GameLoopThread().start();
		new Thread(this).start();
	}

	/**
	 * Exceptions from tick are printed and the frame is still painted, so one bad frame does not
	 * stop the loop. If the frame takes 50 ms against 70, it sleeps 20 ms; an overrun still sleeps
	 * 1 ms to yield to other threads.
	 */
	public final void run() {
		while (CMIDlet.instance != null) {
			long start = System.currentTimeMillis();
			try {
				tick();
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			serviceRepaints();
			long left = frameDelay - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(left > 0 ? left : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void keyPressed(int keyCode) {
		int mask = InputKeys.keyCodeToMask(keyCode < 0 ? -keyCode : keyCode);
		// Key events arrive on the event thread while tick runs on the loop thread, so both lock
		// the class.
		synchronized (Game.class) {
			InputKeys.keysToQueue |= mask;
			// A fresh press cancels a pending release, so press, release and press again within
			// one frame leaves the key held.
			released &= ~mask;
		}
	}

	// a key let go before the next frame still counts as pressed in it
	protected final void keyReleased(int keyCode) {
		synchronized (Game.class) {
			released |= InputKeys.keyCodeToMask(keyCode < 0 ? -keyCode : keyCode);
		}
	}

	protected final void hideNotify() {
		// Pausing on hide applies only during play, not while the game-over countdown runs.
		if (screen < 0 && overTimer == 0) {
			show(2);
		}
	}

	protected final void paint(Graphics g) {
		// The world is drawn only during play; LevelRenderer then draws its menu or overlay layers
		// on top.
		if (screen < 0) {
			drawWorld(g);
		}
		LevelRenderer.render(g);
	}

	private static void tick() throws Exception {
		InputKeys.update();
		synchronized (Game.class) {
			InputKeys.keysToQueue &= ~released;
			released = 0;
		}
		// Loading finishes when loadProgress reaches 100; with no level chosen yet this is the
		// first boot and goes to menu state 0.
		if (screen == 3) {
			if (loadProgress >= 100) {
				if (currentLevel < 0) {
					show(0);
				} else {
					LevelRenderer.popState();
					screen = -1;
				}
			}
		} else if (screen >= 0) {
			menu(LevelRenderer.updateMenu());
		} else if (overTimer > 0) {
			if (--overTimer == 0) {
				toMenu();
			}
		} else if (InputKeys.isPressed(65536)) {
			show(2);
		} else {
			updateWorld();
		}
	}

	// acts on the codes of LevelRenderer.updateMenu()
	private static void menu(int code) throws Exception {
		switch (code) {
		case 1:
			toMenu();
			break;
		// Resuming play restarts the level's music track from the start.
		case 3:
			LevelRenderer.popState();
			screen = -1;
			MusicPlayer.stopMusic();
			musicPlayer.playTrack(currentLevel, -1);
			break;
		case 5:
			toMenu();
			break;
		case 6:
			if (screen == 1) {
				show(5);
			} else {
				PlayerCharacter.lives = 3;
				startLevel(0);
			}
			break;
		// Record 1 holds the bytes written by saveProgress: level, then hero type. A missing store
		// throws, and run prints the exception.
		case 7:
			RecordStore rs = RecordStore.openRecordStore("save", false);
			byte[] save = rs.getRecord(1);
			rs.closeRecordStore();
			heroType = save[1];
			PlayerCharacter.lives = 3;
			startLevel(save[0]);
			break;
		case 8:
			CMIDlet.instance.destroyApp(true);
			break;
		}
	}

	/**
	 * Replaces the top renderer state instead of stacking a new one.
	 */
	private static void show(int state) {
		LevelRenderer.popState();
		LevelRenderer.pushState(state);
		screen = state;
	}

	private static void toMenu() {
		// Leaving state 5 keeps the menu music already playing.
		if (screen != 5) {
			MusicPlayer.stopMusic();
			musicPlayer.playTrack(6, -1);
		}
		show(1);
	}

	/**
	 * Resetting loadProgress and showing screen 3 makes tick wait for the new load before play
	 * resumes.
	 */
	private static void startLevel(int level) {
		currentLevel = level;
		loadProgress = 0;
		show(3);
		new GameLoopThread().start();
	}

	// one loading step a call, driven by GameLoopThread up to 100
	public static void loadNextPart() throws Exception {
		// With no level chosen, the steps build shared sound, data and menu sprites; otherwise
		// they build the chosen level.
		if (currentLevel < 0) {
			switch (loadProgress) {
			case 0:
				sound = new SoundManager();
				musicPlayer = new MusicPlayer();
				break;
			case 25:
				FlyerDataLoader.load();
				LevelLoader.load();
				break;
			case 50:
				LevelRenderer.showStartScreens();
				break;
			case 75:
				LevelRenderer.showMenuSprites();
				break;
			}
		} else {
			switch (loadProgress) {
			case 0:
				releaseLevel();
				// Sprite sheets are reallocated before loadMap, which uses them.
				TileMap.sprites = new SpriteSheet[sheetCount];
				map = TileMap.loadMap(currentLevel);
				TileMap.clearBuffer();
				break;
			case 25:
				loadAnimations();
				break;
			case 50:
				loadActors();
				break;
			case 75:
				// setPlayerArea with 15 sets all four edges, so the hero's area becomes the whole
				// map; lock 0 frees the camera.
				mapArea = new short[] { 0, 0, (short) map.getPixelWidth(), (short) map.getPixelHeight() };
				setPlayerArea(mapArea, 15);
				setCameraLock(0);
				if (scripts.length > 0) {
					scriptIndex = 0;
					scriptTick = 0;
					// Each actor named in the first script track gets its entry index; all other
					// actors keep -1 from registerActor and so are not scripted.
					for (int i = 0; i < scripts[0].length; i++) {
						actors[scriptActors[0][i]].sequenceStart = i;
					}
				}
				// The camera is placed before the first play frame so that the first draw is
				// already in position.
				updateCamera();
				MusicPlayer.stopMusic();
				musicPlayer.playTrack(currentLevel, -1);
				break;
			}
		}
		// Each call adds 25, so four calls (0, 25, 50, 75) reach 100.
		Thread.sleep(frameDelay * 2);
		loadProgress += 25;
	}

	private static void releaseLevel() {
		// Map, projectiles and animation caches exist only after a level has been loaded once.
		if (map != null) {
			Projectile.destroyAll();
			map.release();
			for (int i = 0; i < animations.length; i++) {
				animations[i].clear();
			}
		}
		ScrollBand.clearAll();
		RenderQueue.reset();
		effect = null;
		fadeAlpha = fadeStep = shakeTime = frameCounter = overTimer = 0;
		range = 10000;
		scriptIndex = -1;
		activeSpawner = null;
		lastCheckpoint = null;
		respawnPoint = null;
	}

	// anim.bin: the indices of the effects, bullets and heads animations, the animations, then their part sheets
	private static void loadAnimations() throws Exception {
		DataInputStream in = openStream("anim.bin");
		shotKind = in.readShort();
		projectileSprite = in.readShort();
		spriteIndex = in.readShort();
		animations = new AnimatedSprite[in.readShort()];
		// A 256-bit set of part-sheet indices used by any animation; index 70, for example, is bit
		// 6 of bits[1].
		long[] bits = new long[4];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = AnimatedSprite.read(in);
			animations[i].markBits(bits);
		}
		SpriteSheet[] parts = new SpriteSheet[in.readShort()];
		for (int i = 0; i < parts.length; i++) {
			// Every sheet is prefixed with its byte size, so unused sheets are skipped by reading
			// them into a throwaway buffer; this keeps the stream aligned and leaves their slots
			// null.
			int size = in.readInt();
			if ((bits[i / 64] & 1L << i % 64) != 0) {
				parts[i] = SpriteSheet.load(in);
			} else {
				in.readFully(new byte[size]);
			}
		}
		AnimatedSprite.setParts(parts);
		in.close();
	}

	// l<level>: class types and flags, spawnTable, actors' attributes, groups 1-3, points (id x y), scripts (tracks of actor id and entries)
	private static void loadActors() throws Exception {
		DataInputStream in = openStream("l" + currentLevel);
		// Class types and flags are parallel arrays indexed by an actor record's class id d[0].
		int n = in.readShort();
		classTypes = readShorts(in, n);
		classFlags = readShorts(in, n);
		LevelLoader.applyPatches(classTypes, classFlags);
		spawnTable = readShorts(in, in.readShort());
		n = in.readShort();
		actors = new SpriteActor[n];
		actorIds = new short[n];
		enemyIds = new short[n];
		objectIndices = new short[n];
		itemIds = new short[n];
		actorCount = enemyCount = objectCount = itemCount = 0;
		for (int i = 0; i < n; i++) {
			short[] d = readShorts(in, in.readShort());
			// Type 12 records go to ScrollBand, and their actors slot stays null.
			if (classTypes[d[0]] == 12) {
				ScrollBand.register(d);
				continue;
			}
			if (classTypes[d[0]] == 0) {
				// The hero record's d[6] is offset by heroType, so the chosen hero changes that
				// value.
				d[6] += heroType;
			}
			SpriteActor actor = newActor(classTypes[d[0]]);
			actor.setAttributes(d);
			// A non-negative d[14] is the id of the WaveSpawner in actors that takes this actor as
			// one of its units.
			if (d[14] >= 0) {
				((WaveSpawner) actors[d[14]]).addUnit(actor);
			}
		}
		group1Ids = readShorts(in, group1Count = in.readShort());
		group2Ids = readShorts(in, group2Count = in.readShort());
		group3Ids = readShorts(in, group3Count = in.readShort());
		points = new short[in.readShort()][];
		for (int i = 0; i < points.length; i++) {
			// Each point is id, x, y; lookupPoint searches these by id.
			points[i] = readShorts(in, 3);
		}
		scripts = new byte[in.readShort()][][];
		scriptActors = new short[scripts.length][];
		for (int i = 0; i < scripts.length; i++) {
			scripts[i] = new byte[in.readShort()][];
			scriptActors[i] = new short[scripts[i].length];
			for (int j = 0; j < scripts[i].length; j++) {
				scriptActors[i][j] = in.readShort();
				// Each entry is its actor id, then a byte length, then that many script bytes.
				in.readFully(scripts[i][j] = new byte[in.readShort()]);
			}
		}
		in.close();
	}

	// the actor class of each class type of the level files; type 3 also directs the scripts, 12 is a ScrollBand
	private static SpriteActor newActor(int type) {
		switch (type) {
		case 0:
			return new PlayerCharacter();
		case 1:
			return new Enemy();
		case 2:
			return new Monster();
		case 3:
			return new IdleActor();
		case 4:
			return new Enemy2();
		case 5:
			return new Guard();
		case 6:
			return new Turret();
		case 7:
			return new WaveSpawner();
		case 8:
			return new ActionTrigger();
		case 9:
			return new Checkpoint();
		case 10:
			return new FlyerEntity();
		}
		// Unknown types, including 11, become a plain Actor.
		return new Actor();
	}

	private static short[] readShorts(DataInputStream in, int n) throws Exception {
		short[] values = new short[n];
		for (int i = 0; i < n; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	public static void registerActor(SpriteActor actor) {
		short id = actor.attributes[1];
		actors[id] = actor;
		actor.sequenceStart = -1;
		// The hero is kept out of the id lists and becomes the only member of players.
		if (actor instanceof PlayerCharacter) {
			player = (PlayerCharacter) actor;
			players = new SpriteActor[] { actor };
			return;
		}
		actorIds[actorCount++] = id;
		// The type checks are independent, so one actor can appear in more than one list.
		if (actor instanceof Enemy) {
			enemyIds[enemyCount++] = id;
		}
		if (actor instanceof Guard || actor instanceof Enemy2) {
			objectIndices[objectCount++] = id;
		}
		if (actor instanceof Turret) {
			itemIds[itemCount++] = id;
		}
	}

	public static SpriteActor getActor(int id) {
		// Negative or too-large ids, such as an unset link of -1, give null instead of throwing.
		return id < 0 || id >= actors.length ? null : actors[id];
	}

	// brings a placed actor (a dropped item) back into play
	public static SpriteActor spawn(SpriteActor actor, boolean copy) {
		// Clears the 8192 flag that checkRemoval sets on removed actors.
		actor.clearFlags(8192);
		return actor;
	}

	// an actor with a link (attributes[5]) goes when the linked actor is gone
	public static void checkRemoval(SpriteActor actor) {
		SpriteActor link = getActor(actor.attributes[5]);
		// Marking the actor with 8192 as well lets removal spread along chains of links over later
		// frames.
		if (link == null || link.hasFlag(8192)) {
			actor.dead = true;
			actor.clearBlockFlags();
			actor.setFlags(8192);
		}
	}

	private static void updateWorld() {
		++frameCounter;
		PlayerCharacter.playTime += timeScale;
		// Combos advance only while key bit 0 is not held.
		if (!InputKeys.isPressed(0)) {
			player.advanceCombos();
		}
		// Script frames advance once every three ticks: tick 7 gives frame 2.
		scriptFrame = (short) (scriptTick / 3);
		boolean scripted = false;
		for (int i = 0; i < actors.length; i++) {
			SpriteActor a = actors[i];
			if (a == null) {
				continue;
			}
			// A wave starts only when none is active and the hero's position is inside the
			// spawner's bounds.
			if (activeSpawner == null && a instanceof WaveSpawner && Collision.pointInRectLimit(player.attributes[8], player.attributes[9], a.getBounds())) {
				((WaveSpawner) a).spawnWave();
			}
			// Scripted actors skip the state update and range check entirely.
			if (scriptIndex >= 0 && a.sequenceStart >= 0) {
				a.updateFrame();
				a.updateSequence();
				scripted = true;
				continue;
			}
			// Actors without flag 8 are idle. Drawn actors (flag 16) are skipped when their x is
			// more than 120 + range from the view centre at cameraX + 120; with cameraX 0 and the
			// default range, they update up to x 10240.
			if (!a.hasFlag(8) || a.hasFlag(16) && Math.abs(a.attributes[8] - cameraX - 120) > 120 + range) {
				continue;
			}
			// the animation moves on first, so a state another actor set this frame starts from its first tick
			a.updateFrame();
			// A true result means the actor has finished: a trigger ends the level, and the active
			// spawner's end frees the hero's area and the camera.
			if (a.updateState()) {
				if (a instanceof ActionTrigger) {
					endLevel(ActionTrigger.phase);
					return;
				}
				if (a == activeSpawner) {
					activeSpawner = null;
					setPlayerArea(mapArea, 15);
					setCameraLock(0);
				}
			}
		}
		if (scripted) {
			++scriptTick;
		} else {
			scriptIndex = -1;
		}
		// When the hero's attributes[3] is 38, it is moved to the respawn point, but only if that
		// point lies inside the current area.
		if (respawnPoint != null && player.attributes[3] == 38 && Collision.pointInRectLimit(respawnPoint[1], respawnPoint[2], playerArea)) {
			player.setPosition(respawnPoint[1], respawnPoint[2]);
		}
		Projectile.updateAll();
		if (fadeStep != 0) {
			fadeAlpha += fadeStep;
			// Alpha is clamped to 0..255 and the fade stops at either end.
			if (fadeAlpha <= 0 || fadeAlpha >= 255) {
				fadeAlpha = fadeAlpha <= 0 ? 0 : 255;
				fadeStep = 0;
			}
		}
		updateCamera();
	}

	private static void updateCamera() {
		int x1 = (cameraLock & 1) != 0 ? playerArea[0] : 0;
		int x2 = (cameraLock & 2) != 0 ? playerArea[2] : map.getPixelWidth();
		int y1 = (cameraLock & 4) != 0 ? playerArea[1] : 0;
		int y2 = (cameraLock & 8) != 0 ? playerArea[3] : map.getPixelHeight();
		// The hero sits 120 px from the left and 200 px from the top of the view, clamped first to
		// the locked edges and then to the map. On a 1000 px wide map, hero x 50 gives 0 and hero
		// x 990 gives 870, clamped to 760.
		cameraX = clamp(clamp(player.attributes[8] - 120, x1, x2 - 240), 0, map.getPixelWidth() - 240);
		cameraY = clamp(clamp(player.attributes[9] - 200, y1, y2 - 320), 0, map.getPixelHeight() - 320);
		viewBounds[0] = (short) cameraX;
		viewBounds[1] = (short) cameraY;
		viewBounds[2] = (short) (cameraX + 240);
		viewBounds[3] = (short) (cameraY + 320);
		// Odd counts give +shakePixels and even counts give -shakePixels, alternating each frame
		// while shakeTime counts down.
		camOffset[0] = shakeTime > 0 ? ((shakeTime-- & 1) * 2 - 1) * shakePixels : 0;
	}

	private static int clamp(int value, int low, int high) {
		// If low exceeds high, low wins, so maps smaller than the view show from 0.
		return Math.max(low, Math.min(value, high));
	}

	private static void endLevel(int phase) {
		// A negative phase starts a 30-frame game over. Otherwise the next level is saved first,
		// so continuing resumes at that level; after level 5 the game returns to the menu.
		if (phase < 0) {
			overTimer = 30;
		} else if (currentLevel + 1 < 6) {
			saveProgress(currentLevel + 1);
			startLevel(currentLevel + 1);
		} else {
			toMenu();
		}
	}

	private static void drawWorld(Graphics g) {
		RenderQueue.clear();
		// Only actors with flag 16 are queued, keyed by their position.
		for (short i = 0; i < actors.length; i++) {
			if (actors[i] != null && actors[i].hasFlag(16)) {
				RenderQueue.insert(i, (byte) 0, actors[i].attributes[8], actors[i].attributes[9], (short) 0);
			}
		}
		Projectile.queueAll();
		map.updateViewport(cameraX, cameraY, false);
		map.draw(g, cameraX, cameraY);
		ScrollBand.drawLane(g, 0);
		ScrollBand.drawLane(g, 1);
		if (effect != null && effect.drawAndTick(g, 0, 0, 0)) {
			effect = null;
		}
		if (fadeAlpha > 0) {
			// fadeAlpha becomes the top byte of an ARGB colour laid over the whole screen.
			Collision.fillQuad(g, 0, 0, 240, 320, fadeAlpha << 24 | fadeColor);
		}
		LevelRenderer.renderHud(g);
		if (overTimer > 0) {
			Collision.drawOutlinedString(g, "游戏结束", 120, 150, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, 0);
		}
	}

	// the wave's area holds the hero on the edges flagged 1 left, 2 right, 4 top, 8 bottom
	public static void setPlayerArea(short[] area, int edges) {
		// An unflagged edge takes the map's edge: with edges 3, x comes from area and y spans the
		// map.
		playerArea[0] = (edges & 1) != 0 ? area[0] : mapArea[0];
		playerArea[1] = (edges & 4) != 0 ? area[1] : mapArea[1];
		playerArea[2] = (edges & 2) != 0 ? area[2] : mapArea[2];
		playerArea[3] = (edges & 8) != 0 ? area[3] : mapArea[3];
	}

	// the camera keeps inside the hero's area on the edges flagged as above
	public static void setCameraLock(int edges) {
		cameraLock = edges;
	}

	public static short[] lookupPoint(int id) {
		for (int i = 0; i < points.length; i++) {
			// Returns the first matching [id, x, y] row, or null when no row matches.
			if (points[i][0] == id) {
				return points[i];
			}
		}
		return null;
	}

	// op 0: value equals operand, 1: value at least operand, 2: the level has run operand frames
	public static boolean checkCondition(int value, int op, int operand) {
		switch (op) {
		case 0:
			return value == operand;
		case 1:
			return value >= operand;
		}
		// Any op other than 0 or 1 compares the level's frame count with operand.
		return frameCounter >= operand;
	}

	public static short toShort(byte high, byte low) {
		// Big-endian: 0x01 and 0xF4 give 500. The masks stop a negative low byte from
		// sign-extending over the high byte.
		return (short) ((high & 0xFF) << 8 | low & 0xFF);
	}

	// direction -1 fades out to the colour, 1 fades in from it
	public static void startFade(int direction, int ms, int color) {
		fadeColor = color;
		fadeAlpha = direction < 0 ? 0 : 255;
		// With direction -1, 700 ms and timeScale 70, the step is 255*70/700 = 25 per frame, so
		// alpha rises from 0 to 255 in about 11 frames.
		fadeStep = -direction * 255 * timeScale / ms;
	}

	// shakes the view by 'pixels' for ms
	public static void shake(int pixels, int ms) {
		shakePixels = pixels;
		// Converted to frames: 350 ms at 70 gives 5.
		shakeTime = ms / timeScale;
	}

	// how far outside the view drawn actors are still updated
	public static void setRange(int pixels) {
		range = pixels;
	}

	public static void showEffect(short anim, short index) {
		effect = new SpriteEffect(anim, index, player.attributes[8], player.attributes[9], 0, 0, true, 1, 100);
	}

	// draws an animation of the effects sprite; true once it has run through
	public static boolean drawEffect(Graphics g, byte kind, int index, int x, int y) {
		// effectFrames[kind] holds the frame and tick for that kind (0 to 3); both being back at 0
		// means the animation has wrapped, so it has finished.
		AnimatedSprite sprite = animations[shotKind];
		sprite.drawParts(g, index, effectFrames[kind][0], x, y, false);
		sprite.advance((short) index, effectFrames[kind]);
		return effectFrames[kind][0] == 0 && effectFrames[kind][1] == 0;
	}

	public static void showMessage(int kind, String text, int color, int outline) {
		player.addPopup(kind, messageLabels[kind] + text, color);
	}

	public static DataInputStream openStream(String name) {
		return new DataInputStream("".getClass().getResourceAsStream("/bin/" + name));
	}

	public static void drawRegion(Graphics g, Image image, int x, int y, int w, int h, int dx, int dy, int anchor, int transform) {
		// Reorders the arguments into the order Graphics.drawRegion takes, with transform before
		// the destination.
		g.drawRegion(image, x, y, w, h, transform, dx, dy, anchor);
	}

	public static void fillBackground(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	public static boolean hasSave() {
		try {
			RecordStore rs = RecordStore.openRecordStore("save", false);
			// A missing store, or any other error, reads as no save.
			boolean saved = rs.getNumRecords() > 0;
			rs.closeRecordStore();
			return saved;
		} catch (Exception e) {
			return false;
		}
	}

	public static void clearSave() {
		try {
			// Deleting a store that does not exist throws, and that is ignored here.
			RecordStore.deleteRecordStore("save");
		} catch (Exception e) {
		}
	}

	// the level to continue from and the hero type
	private static void saveProgress(int level) {
		try {
			RecordStore rs = RecordStore.openRecordStore("save", true);
			byte[] save = { (byte) level, (byte) heroType };
			// The first record added to a new store gets id 1, which case 7 of menu reads back.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(save, 0, 2);
			} else {
				rs.setRecord(1, save, 0, 2);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
