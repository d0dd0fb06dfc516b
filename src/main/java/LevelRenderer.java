/*
 * Draws and drives the front-end screens (an intro sequence, a main menu, an options list, a
 * progress screen and a screen that sets Game.heroType), plus the in-game HUD, all from static
 * state. loadData reads the frame layout tables and sizes the image slots; the show and hide
 * methods later decode or drop the images of whole sprite groups. Screens live on a small stack:
 * pushState and popState choose the active states, enterState resets their fields, updateMenu
 * reads keys for the top state and returns a code, and render paints every stacked state from the
 * bottom up. Sprites are addressed by ids that pack group, sub-sequence and frame into bytes.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelRenderer {
	/**
	 * One slot per image in the "ur" archive, sized in loadData; a slot stays null until
	 * loadGroupImages decodes it and goes back to null in unloadGroupImages.
	 */
	private static Image[] images;
	/**
	 * Per-slot part info read from "ud". Element 0 is an image slot, or negative for an entry that
	 * only marks a rectangle; for drawable entries 1..4 are source x, y, width and height, and 5,
	 * when present, is the transform.
	 */
	private static short[][] frameInfo;
	/**
	 * Indexed [group][sub][frame]; each innermost array holds triples (frameInfo slot, x, y),
	 * where x and y are the part's centre relative to the frame's reference point.
	 */
	private static short[][][][] frameMap;
	/**
	 * Rectangles built in loadData from the rectangle-only parts of each frame, keyed by the
	 * decimal string of the packed id, each stored as {marker, left, top, width, height} in screen
	 * pixels.
	 */
	private static Hashtable frameCache;
	/**
	 * Scratch rectangle for drawFrameAt, in the same {unused, left, top, width, height} layout as
	 * the cached rectangles.
	 */
	private static int[] drawPos = new int[5];
	/**
	 * The whole 240x320 screen in rectangle layout, so drawing in it centres on (120, 160).
	 */
	private static int[] defaultPos = { 0, 0, 0, 240, 320 };

	/**
	 * State that was on top before the latest push or pop; -1 when there was none.
	 */
	private static int prevState;

	private static int state;

	/**
	 * Only entries 0..stackTop are live; render draws them in that order, so upper states paint
	 * over lower ones.
	 */
	private static int[] stateStack = new int[15];

	/**
	 * -1 means the stack is empty.
	 */
	private static int stackTop = -1;

	/**
	 * Shared scratch for the last looked-up rectangle; render, renderHud and drawHelpOrAbout
	 * overwrite it on every use.
	 */
	private static int[] rect = new int[5];
	/**
	 * Intro step 0..15; render advances it, and updateMenu reports 1 once it reaches 15.
	 */
	private static int introStep;
	/**
	 * Frame counter reused by several intro steps; each step that uses it resets it when it ends.
	 */
	private static int timer;

	// Packed sprite IDs: group*65536 + index*256 + frame
	private static final int heroSpriteId = packId(0, 0, 0);
	private static final int heroBodySpriteId = packId(0, 1, 0);
	private static final int fadeInSpriteA = packId(0, 2, 0);
	private static final int fadeInSpriteB = fadeInSpriteA + 1;
	private static final int fadeOutSpriteA = packId(0, 3, 0);
	private static final int fadeOutSpriteB = fadeOutSpriteA + 1;
	private static final int cutSpriteA = packId(0, 4, 0);
	private static final int cutSpriteB = cutSpriteA + 1;
	private static final int titleSpriteId = packId(0, 6, 0);
	private static final int introSpriteId = packId(1, 0, 0);
	private static final int introBodySpriteId = packId(1, 1, 0);
	private static final int battleSpriteId = packId(1, 2, 0);
	private static final int bossSpriteId = packId(1, 3, 0);
	private static final int endSpriteId = packId(1, 4, 0);
	private static int scrollX;
	private static int[][] curFrames;
	/**
	 * shiftX and shiftY slide the two pictures of intro steps 6 to 8 and are clamped at 40; cutY
	 * and bottomY are the edges of the black bars.
	 */
	private static int shiftX;
	private static int cutY;
	private static int shiftY;
	private static int bottomY;
	/**
	 * alpha and fadeColor colour the opaque backdrop under the intro; fadeAlpha, fadeBaseColor,
	 * fadeMode and fadeStep drive the fade overlay drawn above it.
	 */
	private static int fadeColor;
	private static int fadeBaseColor;
	private static int alpha;
	private static int fadeAlpha;
	private static byte fadeMode;
	private static int fadeStep;
	private static int menuSpriteId = packId(2, 0, 0);
	private static int aboutSpriteId = packId(2, 2, 0);
	private static String[] menuLabels = MenuText.mainMenu;
	private static int menuIndex;
	private static boolean showHelpDialog;
	private static boolean showAboutDialog;
	private static boolean showQuitDialog;
	private static boolean launchPlatformRequest;
	private static boolean showDeleteDialog = false;
	private static boolean showNoSaveDialog = false;
	private static int scrollTimer = 0;

	private static int optionsSpriteId = packId(3, 0, 0);
	private static int optionsCursorSpriteId = packId(3, 0, 1);
	private static int optionSoundSpriteA = packId(3, 0, 4);
	private static int optionSoundSpriteB = packId(3, 0, 8);
	private static int optionSpriteC = packId(3, 0, 10);
	private static int optionSpriteD = packId(3, 0, 14);
	private static int optionSpriteE = packId(3, 0, 18);
	private static String[] optionLabels = MenuText.subMenu;
	private static int optionIndex;
	private static int[] optionRectIndex = { 1, 2, 3, 4 };
	private static boolean showOptionsConfirm = false;
	private static final int hudSpriteId = packId(6, 0, 0);
	private static final int hudBarSpriteId = packId(6, 0, 1);
	private static final int hudSpriteBase = packId(6, 1, 0);
	private static int hudAnimTick;
	private static int hudTipIndex;
	private static int gaugeSpriteId = packId(5, 0, 0);
	private static int gaugeFillSpriteId = packId(5, 0, 1);
	private static int gaugeBarSpriteId = packId(5, 0, 2);
	private static int gaugeSpriteC = packId(5, 0, 3);
	private static int gaugeSpriteD = packId(5, 0, 4);
	private static int gaugeSpriteE = packId(5, 0, 5);
	private static int gaugeSpriteF = packId(5, 0, 6);
	private static int gaugeSpriteG = packId(5, 0, 7);
	private static int gaugeIconA = packId(5, 0, 8);
	private static int gaugeIconB = packId(5, 0, 9);
	/**
	 * Indexed by the whole thousands of the scaled enemy HP: entry n is drawn full when n
	 * thousands remain and entry n+1 is drawn partly for the remainder.
	 */
	private static int[] gaugeDigitSprites = { gaugeBarSpriteId, gaugeSpriteG,
			gaugeSpriteF, gaugeSpriteE, gaugeSpriteD, gaugeSpriteC };
	private static int shakeTime;
	private static byte pendingFlag;
	private static int hudTimer;
	/**
	 * Single enemy bar entry {icon frame, current HP, max HP, HUD frames left to show}, filled by
	 * setHpBar.
	 */
	private static int[][] hpBars = new int[1][4];
	private static int dialogSpriteId = packId(7, 0, 0);
	private static int dialogSpriteA = packId(7, 1, 0);
	private static int dialogSpriteB = packId(7, 2, 0);
	private static int dialogSpriteC = packId(7, 3, 0);
	private static int dialogSpriteD = packId(7, 4, 0);
	/**
	 * Choice on the state-5 screen, 0 or 1; copied into Game.heroType on confirm.
	 */
	private static byte menuMode;
	/**
	 * playingA and playingB are set while the one-shot transition into choice 1 or choice 0 plays;
	 * state-5 input is ignored until it ends.
	 */
	private static boolean playingA;
	private static boolean playingB;
	private static int playFrame;

	/**
	 * Must run before any drawing or state change: it fills frameInfo and frameMap, sizes images,
	 * clears the state stack and builds frameCache. Read errors are caught and only logged.
	 */
	public static void loadData() {
		try {
			// Every count and value in "ud" is a big-endian short, read in nesting order: the
			// frameInfo table first, then the four-level frame map.
			DataInputStream dis = Game.openStream("ud");
			short groupCount = dis.readShort();
			frameInfo = new short[groupCount][];
			for (int i = 0; i < frameInfo.length; ++i) {
				short subCount = dis.readShort();
				short[] subInfo = new short[subCount];
				frameInfo[i] = subInfo;
				for (int j = 0; j < frameInfo[i].length; ++j) {
					frameInfo[i][j] = dis.readShort();
				}
			}
			short groupCount2 = dis.readShort();
			frameMap = new short[groupCount2][][][];
			for (int i = 0; i < frameMap.length; ++i) {
				short subCount = dis.readShort();
				frameMap[i] = new short[subCount][][];
				for (int j = 0; j < frameMap[i].length; ++j) {
					short frameCount = dis.readShort();
					frameMap[i][j] = new short[frameCount][];
					for (int k = 0; k < frameMap[i][j].length; ++k) {
						short partCount = dis.readShort();
						frameMap[i][j][k] = new short[partCount];
						for (int l = 0; l < frameMap[i][j][k].length; ++l) {
							short v = dis.readShort();
							frameMap[i][j][k][l] = v;
						}
					}
				}
			}
			dis.close();
			dis = Game.openStream("ur");
			// Only the image count is read here; image data is decoded later, group by group.
			short imageCount = dis.readShort();
			images = new Image[imageCount];
			dis.close();
		} catch (Exception ex) {
			System.out.println("readDataInfo()");
		}
		// Empties the state stack; every slot is marked -1 so nothing stale is read before the
		// first push.
		state = -1;
		prevState = -1;
		for (int sk = stateStack.length - 1; sk >= 0; --sk) {
			stateStack[sk] = -1;
		}
		frameCache = new Hashtable();

		// Rectangle-marker entries are indexed by slot number so that frame parts pointing at them
		// can be turned into screen rectangles.
		Hashtable composite = new Hashtable();
		for (int i2 = 0; i2 < frameInfo.length; ++i2) {
			if (frameInfo[i2][0] < 0) {
				composite.put(String.valueOf(i2), frameInfo[i2]);
			}
		}
		if (composite.size() != 0) {
			for (int i2 = 0; i2 < frameMap.length; ++i2) {
				for (int j2 = 0; j2 < frameMap[i2].length; ++j2) {
					for (int k2 = 0; k2 < frameMap[i2][j2].length; ++k2) {
						Vector vector = new Vector();
						int n = frameMap[i2][j2][k2].length / 3;
						if (n == 0) {
							n = 1;
						}
						for (int m = 0; m < n; ++m) {
							String key = String
									.valueOf(frameMap[i2][j2][k2][m * 3]);
							if (composite.containsKey(key)) {
								short[] fi = (short[]) composite
										.get(key);
								short si = fi[0];
								short sw = fi[4];
								short sh = fi[5];
								short sx = frameMap[i2][j2][k2][m * 3 + 1];
								short sy = frameMap[i2][j2][k2][m * 3 + 2];
								// The stored point is the rectangle's centre relative to the
								// screen centre; this converts it to a top-left corner. Example:
								// centre (0, 0) and size 100x40 give left 0-50+120 = 70 and top
								// 0-20+160 = 140.
								int[] comp = { si,
										sx - (sw >> 1) + (240 >> 1),
										sy - (sh >> 1) + (320 >> 1), sw, sh };
								vector.addElement(comp);
							}
						}
						if (vector.size() != 0) {
							// Keeps part order, so a screen's rectangle index follows the order of
							// its rectangle parts in the frame data.
							int[][] rects = new int[vector.size()][5];
							int m = 0;
							for (int p = 0; p < rects.length; ++p, ++m) {
								rects[p] = (int[]) vector
										.elementAt(m);
							}
							// The key uses the same byte packing as packId, so
							// getFrameRects(packId(g, s, f)) finds the rectangles of that frame.
							frameCache.put(
									String.valueOf(i2 << 16 | j2 << 8 | k2),
									rects);
						}
					}
				}
			}
		}
	}

	/**
	 * Scans an image archive in order and decodes only entries whose index is in wantedIds and
	 * whose slot is still empty; every other entry is read and discarded so the stream stays
	 * aligned on the next entry header.
	 */
	private static void loadPicsForPaths(String path, int[] wantedIds) {
		try {
			DataInputStream dataInputStream = Game.openStream(path);
			// The leading short is skipped; the entry count follows it.
			dataInputStream.readShort();
			short imgCount = dataInputStream.readShort();
			for (int i = 0; i < imgCount; ++i) {
				short imgIdx = dataInputStream.readShort();
				int dataLen = dataInputStream.readInt();
				boolean shouldLoad = false;
				for (int j = 0; j < wantedIds.length; ++j) {
					if (wantedIds[j] == imgIdx) {
						shouldLoad = true;
						break;
					}
				}
				// A wanted image that is already loaded is skipped, so repeated calls never decode
				// it twice.
				if (!shouldLoad || (shouldLoad && images[imgIdx] != null)) {
					dataInputStream.readFully(new byte[dataLen]);
				} else {
					byte[] imgData = new byte[dataLen];
					dataInputStream.readFully(imgData);
					images[imgIdx] = Image.createImage(imgData, 0,
							imgData.length);
				}
			}
			dataInputStream.close();
		} catch (Exception ex) {
			System.out.println("readPicInfo()");
		}
	}

	/**
	 * Collects the not-yet-loaded image slots used by every part of every frame in the group (-1
	 * means all groups), then decodes them in one pass over "ur". A slot can be listed twice when
	 * frames share an image; the membership check in loadPicsForPaths makes that harmless.
	 */
	private static void loadGroupImages(int group, int sub, int part) {
		short imgIdx = -1;
		Vector indices = new Vector();
		for (int i = 0; i < frameMap.length; ++i) {
			if (i == group || group == -1) {
				short[][][] subArr = frameMap[i];
				for (int j = 0; j < subArr.length; ++j) {
					short[][] frameArr = subArr[j];
					for (int k2 = 0; k2 < frameArr.length; ++k2) {
						short[] partArr = frameArr[k2];
						for (int m2 = 0; m2 < partArr.length; m2 += 3) {
							int infoIdx = partArr[m2];
							imgIdx = frameInfo[infoIdx][0];
							// Negative slots are rectangle markers and have no image.
							if (imgIdx >= 0 && images[imgIdx] == null) {
								int[] idx = { imgIdx };
								indices.addElement(idx);
							}
						}
					}
				}
			}
		}
		int[] loadList = new int[indices.size()];
		for (int i = 0; i < loadList.length; ++i) {
			loadList[i] = ((int[]) indices.elementAt(i))[0];
		}
		loadPicsForPaths("ur", loadList);
	}

	/**
	 * Drops every image used by the group's frames (-1 means all groups). A slot shared with
	 * another group is cleared as well, so that group has to be loaded again before it is drawn.
	 */
	private static void unloadGroupImages(int group, int sub, int part) {
		int imgIdx = -1;
		for (int i = 0; i < frameMap.length; ++i) {
			if (i == group || group == -1) {
				short[][][] subArr = frameMap[i];
				for (int j = 0; j < subArr.length; ++j) {
					short[][] frameArr = subArr[j];
					for (int k2 = 0; k2 < frameArr.length; ++k2) {
						short[] partArr = frameArr[k2];
						for (int m2 = 0; m2 < partArr.length; m2 += 3) {
							int infoIdx = partArr[m2];
							imgIdx = frameInfo[infoIdx][0];
							if (imgIdx >= 0 && images[imgIdx] != null) {
								images[imgIdx] = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Number of frames in one sub-sequence; state 5 uses it to loop or end its animations.
	 */
	private static int frameCount(int id, int state) {
		return frameMap[id][state].length;
	}

	/**
	 * Group and sub indices are the high and middle bytes of a packed id.
	 */
	private static int getGroupIndex(int packedId) {
		return packedId >> 16 & 255;
	}

	private static int getSubIndex(int packedId) {
		return packedId >> 8 & 255;
	}

	/**
	 * Returns null when the frame has no rectangle parts.
	 */
	private static int[][] getFrameRects(int packedId) {
		return (int[][]) frameCache.get(String.valueOf(packedId
				));
	}

	/**
	 * Draws every image part of one frame around (x, y) and steps over rectangle markers together
	 * with their two coordinate shorts. Each part is drawn top-left at its centre minus half its
	 * source size: a 40x20 source at offset (10, 0) from (120, 160) lands at (110, 150).
	 */
	private static void drawFrame(Graphics g, int packedId, int x, int y) {
		int id = packedId >> 16 & 255;
		int stateIdx = packedId >> 8 & 255;
		int frameIdx = packedId & 255;
		int refX = x;
		int refY = y;
		short[] partArr = frameMap[id][stateIdx][frameIdx];
		Image img = null;
		for (int idx = 0, end = partArr.length; idx < end;) {
			short frameSlot = partArr[idx++];
			short[] info = frameInfo[frameSlot];
			if (info[0] < 0) {
				idx += 2;
				continue;
			}
			short transform = 0;
			// The transform element is optional; shorter entries draw untransformed.
			if (info.length > 5) {
				transform = info[5];
			}
			short x1 = partArr[idx++];
			short y1 = partArr[idx++];
			img = images[info[0]];
			// A missing image is only logged, and the draw call still goes ahead, so the group
			// must be loaded before its frames are drawn.
			if (img == null) {
				System.out.println("UI image=null! subImgID=" + frameSlot);
				System.out.println("\tid=" + id + "  state=" + stateIdx
						+ "  frameID=" + frameIdx);
			}
			Game.drawRegion(g, images[info[0]], info[1], info[2],
					info[3], info[4], refX + x1 - (info[3] >> 1),
					refY + y1 - (info[4] >> 1), 20, transform);
		}
	}

	// Utility: draw sub-image frame at absolute position (no rect lookup
	// needed)
	private static void drawFrameAt(Graphics out, int id, int x, int y) {
		drawPos[1] = x;
		drawPos[2] = y;
		// Zero width and height make drawFrameInRect's centre exactly (x, y).
		drawPos[3] = 0;
		drawPos[4] = 0;
		drawFrameInRect(out, id, drawPos);
	}

	/**
	 * Centres the frame on the rectangle, which uses the {unused, left, top, width, height}
	 * layout.
	 */
	private static void drawFrameInRect(Graphics g, int id, int[] rect) {
		drawFrame(g, id, rect[1] + (rect[3] >> 1), rect[2]
				+ (rect[4] >> 1));
	}

	// Utility: draw sub-image frame centered on the full screen
	private static void drawFrameDefault(Graphics g, int id) {
		drawFrameInRect(g, id, defaultPos);
	}

	// Utility: wrap text to multiple lines in given rect ('&' forces a line
	// break); returns height consumed
	private static int drawWrappedText(Graphics g, String str, int offsetY,
			int x, int y, int width, int height, int anchor, int maxChars) {
		int endIdx = 0;
		String lineToDraw = null;
		int lineDrawX = x;
		int lineDrawY = y;
		int rangeW = width;
		int totalHeight = 0;
		int n6 = 0;
		int n7 = 0;
		// A non-negative maxChars truncates the text first; the intro uses this to reveal its text
		// one character per frame.
		if (maxChars >= 0 && maxChars < str.length()) {
			str = str.substring(0, maxChars);
		}

		for (int i = 0; i < str.length(); ++i) {
			// Width adds up per character; the current line ends at '&', when adding a character
			// would exceed width, or at the last character.
			n6 += g.getFont().charWidth(str.charAt(i));
			if (str.charAt(i) == '&') {
				// The '&' is dropped: the line ends just before it and the next line starts just
				// after it.
				endIdx = i - 1;
				lineToDraw = str.substring(n7, endIdx + 1);
				n7 = i + 1;
				n6 = 0;
			} else if (n6 > rangeW) {
				// Stepping back makes the loop revisit the overflowing character as the first
				// character of the next line.
				--i;
				lineToDraw = str.substring(n7, i + 1);
				n6 = 0;
				n7 = i + 1;
			} else if (i == str.length() - 1) {
				lineToDraw = str.substring(n7, i + 1);
				n6 = 0;
			}
			if (lineToDraw != null) {
				// Each line is clipped to the box, and afterwards the clip is reset to the full
				// screen, so any clip the caller had set is replaced.
				g.setClip(x, y, width, height);
				// Anchor 17 (centred on top) moves x to the box centre and falls through to the
				// draw; 20 (top-left) draws at the left edge. Both fall into default, which moves
				// down by font height plus one; other anchors move down without drawing.
				switch (anchor) {
				case 17:
					lineDrawX = x + width / 2;
				case 20:
					g.drawString(lineToDraw, lineDrawX, offsetY + lineDrawY, anchor);
				default:
					totalHeight = lineDrawY += g.getFont().getHeight() + 1;
				}
				lineToDraw = null;
				g.setClip(0, 0, 240, 320);
			}
		}
		// Returns the height used: three lines in a 16-pixel font give 3 × 17 = 51.
		return totalHeight - y;
	}

	private static int drawTextInRect(Graphics g, String text, int offsetY,
			int[] rect, int anchor) {
		return drawWrappedText(g, text, offsetY, rect[1], rect[2],
				rect[3], rect[4], anchor, -1);
	}

	/**
	 * Draws left-aligned in rect, showing at most limit characters; a negative limit shows them
	 * all.
	 */
	private static int drawTextInRectLimited(Graphics g, String str, int x,
			int[] rect, int maxChars, int limit) {
		return drawWrappedText(g, str, 0, rect[1], rect[2], rect[3], rect[4],
				20, limit);
	}

	/**
	 * Handles input for the current state and returns a code for the caller: 0 means stay on this
	 * screen, and other codes come from the dialogs and selections below.
	 */
	public static int updateMenu() {
		int result = -1;
		switch (state) {
		case 0: {
			// The intro is advanced in render; this only reports when it has reached its last
			// step.
			if (introStep == 15) {
				return 1;
			}
			return 0;
		}
		case 1: {
			return updateMainMenu();
		}
		case 2: {
			// The return-to-menu confirmation is checked first: confirm returns 5 and back closes
			// it.
			if (showOptionsConfirm) {
				if (InputKeys.isPressed(328192)) {
					InputKeys.reset();
					showOptionsConfirm = false;
					result = 5;
					return result;
				}
				if (InputKeys.isPressed(655360)) {
					InputKeys.reset();
					showOptionsConfirm = false;
				}
			}

			if (showHelpDialog) {
				if (InputKeys.isPressed(655360)) {
					InputKeys.reset();
					showHelpDialog = false;
					scrollTimer = 0;
				}
			} else {
				if (InputKeys.isPressed(328192)) {
					InputKeys.reset();
					switch (optionIndex) {
					case 0: {
						result = 3;
						return result;
					}
					case 1: {
						Game.soundOn = (!Game.soundOn);
						if (Game.soundOn) {
							Game.sound.play(3);
							break;
						}
						break;
					}
					case 2: {
						showHelpDialog = true;
						// The help text starts at offset 260 and scrolls up from there in
						// drawHelpOrAbout.
						scrollTimer = 260;
						break;
					}
					case 3: {
						showOptionsConfirm = true;
						break;
					}
					}
				}
				// These two key masks move the selection back and forward, wrapping between the
				// first and last rows.
				if (InputKeys.isPressed(65)) {
					InputKeys.reset();
					if (--optionIndex < 0) {
						optionIndex = optionLabels.length - 1;
					}
				}
				if (InputKeys.isPressed(4098)) {
					InputKeys.reset();
					if (++optionIndex >= optionLabels.length) {
						optionIndex = 0;
					}
				}
			}
			result = 0;
			break;
		}
		case 3: {
			result = 0;
			break;
		}
		case 4: {
			result = 0;
			break;
		}
		case 5: {
			// Input is ignored while a transition animation is playing.
			if (!playingA && !playingB) {
				// Either key mask flips menuMode and starts the matching one-shot animation from
				// frame 0.
				if (InputKeys.isPressed(260) || InputKeys.isPressed(1032)) {
					InputKeys.reset();
					if (menuMode == 1) {
						menuMode = 0;
						playingB = true;
						playFrame = 0;
					} else {
						menuMode = 1;
						playingA = true;
						playFrame = 0;
					}
				}
				if (InputKeys.isPressed(328192)) {
					InputKeys.reset();
					Game.heroType = menuMode;
					result = 6;
					return result;
				}
				if (InputKeys.isPressed(655360)) {
					InputKeys.reset();
					result = 5;
					return result;
				}
				result = 0;
				break;
			}
			result = 0;
			break;
		}
		}
		return result;
	}

	/**
	 * Paints every stacked state from the bottom up. The intro advances its own steps here, so it
	 * moves one step of animation per render call.
	 */
	public static void render(Graphics g) {
		for (int lvl = 0; lvl <= stackTop; ++lvl) {
			switch (stateStack[lvl]) {

			case 0: {
				// Opaque backdrop: enterState(0) sets alpha to 255 and fadeColor to black, and
				// step 6 later brightens fadeColor.
				Collision.fillQuad(g, 0, 0, 240, 320, (alpha << 24)
						+ fadeColor);
				if (alpha > 255) {
					alpha = 255;
				}
				switch (introStep) {
				case 0: {
					curFrames = getFrameRects(introSpriteId);
					// Rectangle 2 places the panning picture and rectangle 1 holds the text.
					rect = curFrames[2];
					drawFrame(g, heroSpriteId, rect[1] + rect[3] / 2
							- scrollX, rect[2] + rect[4] / 2);
					// Pans left one pixel per frame and stops once the picture's centre reaches x
					// = 120. Example: a rectangle with left 40 and width 240 has centre 160, so
					// scrollX stops at 40 and the picture is drawn at 160 - 40 = 120.
					if (++scrollX > rect[1] + rect[3] / 2 - 120) {
						scrollX = rect[1] + rect[3] / 2 - 120;
					}
					drawFrameDefault(g, introSpriteId);
					if (isFadeDone()) {
						introStep = 1;
					}
					break;
				}
				case 1: {
					curFrames = getFrameRects(introSpriteId);
					rect = curFrames[2];
					drawFrame(g, heroSpriteId, rect[1] + rect[3] / 2
							- scrollX, rect[2] + rect[4] / 2);
					if (++scrollX > rect[1] + rect[3] / 2 - 120) {
						scrollX = rect[1] + rect[3] / 2 - 120;
					}
					drawFrameDefault(g, introSpriteId);
					g.setColor(16777215);
					drawTextInRectLimited(g, "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……",
							0, curFrames[1], 20, timer);
					// timer also serves as the visible character count; the step ends once it
					// passes the text length by more than 10, so the full text stays up for about
					// ten more frames.
					if (++timer
							- "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……"
									.length() > 10) {
						introStep = 2;
						// Fades out to black; the next step fades the following scene back in.
						startFade((byte) 0, 1000, 0);
						timer = 0;
					}
					break;
				}
				case 2: {
					curFrames = getFrameRects(introSpriteId);
					rect = curFrames[2];
					drawFrame(g, heroSpriteId, rect[1] + rect[3] / 2
							- scrollX, rect[2] + rect[4] / 2);
					if (++scrollX > rect[1] + rect[3] / 2 - 120) {
						scrollX = rect[1] + rect[3] / 2 - 120;
					}
					drawFrameDefault(g, introSpriteId);
					g.setColor(16777215);
					drawTextInRectLimited(g, "张宁受雇枪杀了一香港男子逃往内地，四位名捕在经历了漫长的追踪终于在荒漠发现了逃亡的张宁和孙静……",
							0, curFrames[1], 20, -1);
					if (isFadeDone()) {
						introStep = 3;
						startFade((byte) 1, 1000, 0);
					}
					break;
				}

				case 3: {
					curFrames = getFrameRects(introBodySpriteId);
					rect = curFrames[2];
					drawFrame(g, heroBodySpriteId, rect[1] + rect[3] / 2,
							rect[2] + rect[4] / 2 - scrollX);
					rect = curFrames[3];
					// This vertical pan has no clamp and keeps growing for as long as steps 3 to 5
					// last.
					++scrollX;
					drawFrameDefault(g, introBodySpriteId);
					if (isFadeDone()) {
						introStep = 4;
					}
					break;
				}
				case 4: {
					curFrames = getFrameRects(introBodySpriteId);
					rect = curFrames[2];
					drawFrame(g, heroBodySpriteId, rect[1] + rect[3] / 2,
							rect[2] + rect[4] / 2 - scrollX);
					++scrollX;
					drawFrameDefault(g, introBodySpriteId);
					g.setColor(16777215);
					drawTextInRectLimited(g, "一场三方势力的较量，在西部的荒漠上展开，正义与邪恶，在清冷的月光之下呈现出异样的型态……",
							0, curFrames[1], 20, timer);
					if (++timer
							- "一场三方势力的较量，在西部的荒漠上展开，正义与邪恶，在清冷的月光之下呈现出异样的型态……"
									.length() > 10) {
						introStep = 5;
						startFade((byte) 0, 1000, 0);
						timer = 0;
					}
					break;
				}
				case 5: {
					curFrames = getFrameRects(introBodySpriteId);
					rect = curFrames[2];
					drawFrame(g, heroBodySpriteId, rect[1] + rect[3] / 2,
							rect[2] + rect[4] / 2 - scrollX);
					++scrollX;
					drawFrameDefault(g, introBodySpriteId);
					g.setColor(16777215);
					drawTextInRectLimited(g, "一场三方势力的较量，在西部的荒漠上展开，正义与邪恶，在清冷的月光之下呈现出异样的型态……",
							0, curFrames[1], 20, -1);
					if (isFadeDone()) {
						introStep = 6;
						startFade((byte) 1, 1000, 0);
						// Sets the backdrop colour that step 6 then brightens toward white.
						fadeColor = 16 << 16 | 16 << 8 | 229;
					}
					break;
				}

				case 6: {
					curFrames = getFrameRects(battleSpriteId);
					rect = curFrames[2];
					drawFrame(g, fadeOutSpriteB, rect[1] + rect[3] / 2
							+ shiftX, rect[2] + rect[4] / 2);
					rect = curFrames[1];
					drawFrameAt(g, fadeInSpriteB, rect[1] + rect[3] / 2
							- shiftY, rect[2] + rect[4] / 2);
					++shiftX;
					++shiftY;
					// Both offsets grow one pixel per frame up to 40, sliding the two pictures
					// apart.
					if (shiftX > 40) {
						shiftX = 40;
					}
					if (shiftY > 40) {
						shiftY = 40;
					}
					// Adds 0x010101 per frame; once the packed value reaches or passes 0xFFFFFF it
					// is clamped to white and step 7 begins.
					fadeColor += 1 << 16 | 1 << 8 | 1;
					if (fadeColor >= 16777215) {
						fadeColor = 16777215;
					}
					if (fadeColor == 16777215) {
						introStep = 7;
					}
					break;
				}

				case 7: {
					curFrames = getFrameRects(battleSpriteId);
					rect = curFrames[2];
					drawFrame(g, fadeOutSpriteA, rect[1] + rect[3] / 2
							+ shiftX, rect[2] + rect[4] / 2);
					rect = curFrames[1];
					drawFrameAt(g, fadeInSpriteA, rect[1] + rect[3] / 2
							- shiftY, rect[2] + rect[4] / 2);
					fillBlack(g, 0, rect[2] + rect[4], 240,
							320 - (rect[2] + rect[4]), 0);
					++shiftX;
					++shiftY;
					if (shiftX > 40) {
						shiftX = 40;
					}
					if (shiftY > 40) {
						shiftY = 40;
					}
					++timer;
					// Waits until both slides are done and 20 further frames have passed.
					if (shiftX == 40 && shiftY == 40 && timer > 20) {
						introStep = 8;
						startFade((byte) 0, 1000, 0);
						timer = 0;
					}
					break;
				}

				case 8: {
					curFrames = getFrameRects(battleSpriteId);
					rect = curFrames[2];
					drawFrame(g, fadeOutSpriteA, rect[1] + rect[3] / 2
							+ shiftX, rect[2] + rect[4] / 2);
					rect = curFrames[1];
					drawFrameAt(g, fadeInSpriteA, rect[1] + rect[3] / 2
							- shiftY, rect[2] + rect[4] / 2);
					fillBlack(g, 0, 0, 240, cutY, 0);
					fillBlack(g, 0, rect[2] + rect[4], 240,
							320 - (rect[2] + rect[4]), 0);
					if (isFadeDone()) {
						introStep = 9;
						// Both bar edges start at the vertical middle of the screen (160).
						bottomY = 160;
						cutY = 160;
						startFade((byte) 1, 1000, 0);
					}
					break;
				}
				case 9: {
					curFrames = getFrameRects(bossSpriteId);
					rect = curFrames[1];
					drawFrameInRect(g, cutSpriteB, rect);
					fillBlack(g, 0, 0, 240, cutY, 0);
					fillBlack(g, 0, bottomY, 240, 320 - bottomY, 0);
					// The black bars open four pixels per frame from the centre; the step ends
					// once the fade has finished and the edges have passed the bottom of rectangle
					// 3 and the top of rectangle 2.
					cutY -= 4;
					bottomY += 4;
					if (isFadeDone() && cutY <= curFrames[3][2] + curFrames[3][4]
							&& bottomY >= curFrames[2][2]) {
						introStep = 10;
					}
					break;
				}
				case 10: {
					curFrames = getFrameRects(bossSpriteId);
					rect = curFrames[1];
					drawFrameInRect(g, cutSpriteA, rect);
					fillBlack(g, 0, 0, 240, cutY, 0);
					fillBlack(g, 0, rect[2] + rect[4], 240, 320 - (rect[2] + rect[4]), 0);
					++timer;
					if (timer > 20) {
						timer = 0;
						startFade((byte) 0, 1000, 0);
						introStep = 11;
					}
					break;
				}
				case 11: {
					if (isFadeDone()) {
						introStep = 12;
						startFade((byte) 1, 1000, 0);
					}
					break;
				}
				case 12: {
					curFrames = getFrameRects(endSpriteId);
					rect = curFrames[0];
					fillBlack(g, 0, 0, 240, cutY, 0);
					fillBlack(g, 0, curFrames[2][2], 240, 320
							- curFrames[2][2], 0);
					drawFrameInRect(g, titleSpriteId, rect);
					if (isFadeDone()) {
						introStep = 13;
					}
					break;
				}
				case 13: {
					curFrames = getFrameRects(endSpriteId);
					rect = curFrames[0];
					// timer / 5 shows frames 0, 1 and 2 for five frames each across the step's 15
					// frames.
					drawFrameInRect(g, titleSpriteId + timer / 5,
							rect);
					fillBlack(g, 0, 0, 240, cutY, 0);
					fillBlack(g, 0, curFrames[2][2], 240, 320
							- curFrames[2][2], 0);
					if (++timer >= 15) {
						introStep = 14;
						startFade((byte) 0, 1000, 0);
					}
					break;
				}
				case 14: {
					if (isFadeDone()) {
						// Step 15 is the end signal that updateMenu reads.
						introStep = 15;
					}
					break;
				}
				}
				// Fade overlay over the scene; with a step of 17 a fade reaches its target in
				// exactly 15 frames, since 15 × 17 = 255.
				Collision.fillQuad(g, 0, 0, 240, 320,
						(fadeAlpha << 24) + fadeBaseColor);
				if (fadeMode == 0) {
					if ((fadeAlpha += fadeStep) > 255) {
						fadeAlpha = 255;
						break;
					}
					break;
				} else if (fadeMode == 1) {
					if ((fadeAlpha -= fadeStep) < 0) {
						fadeAlpha = 0;
						break;
					}
					break;
				} else {
					break;
				}
			}
			case 2: {
				Game.fillBackground(g, 0);
				curFrames = getFrameRects(optionsSpriteId);

				drawFrameDefault(g, optionsSpriteId);
				// Row i uses rectangle optionRectIndex[i]; the selected row also gets the cursor
				// frame and uses the next frame of its label sprite.
				for (int i = 0; i < optionLabels.length; ++i) {
					rect = curFrames[optionRectIndex[i]];
					int labelSprite = -1;
					switch (i) {
					case 0: {
						labelSprite = optionSoundSpriteA;
						break;
					}
					case 1: {
						// The label of row 1 depends on the sound setting.
						if (Game.soundOn) {
							labelSprite = optionSoundSpriteB;
							break;
						}
						labelSprite = optionSpriteC;
						break;
					}
					case 2: {
						labelSprite = optionSpriteD;
						break;
					}
					case 3: {
						labelSprite = optionSpriteE;
						break;
					}
					}

					if (i == optionIndex) {
						drawFrameInRect(g, optionsCursorSpriteId, rect);
						++labelSprite;
					}
					drawFrameInRect(g, labelSprite, rect);
				}
				g.setColor(16777215);
				// Soft-key labels go at the bottom corners: anchor 36 is bottom-left and 40 is
				// bottom-right.
				g.drawString("选择", 0, 320, 36);
				if (showHelpDialog) {
					drawHelpOrAbout(g, true);
				}

				// The confirmation clears the whole screen and is drawn last, so it hides the
				// options.
				if (showOptionsConfirm) {
					Game.fillBackground(g, 0);
					g.setColor(16777215);
					g.drawString("返回主菜单？", 120, 160
							- g.getFont().getHeight() / 2, 17);
					g.drawString("是", 0, 320, 36);
					g.drawString("否", 240, 320, 40);
					break;
				}
				break;
			}
			case 1: {
				Game.fillBackground(g, 0);
				drawFrameDefault(g, menuSpriteId);
				curFrames = getFrameRects(menuSpriteId);
				rect = curFrames[1];
				g.setColor(16777215);
				// Only the selected label is shown, between the arrows in rectangles 2 and 3; item
				// 3 shows one of two fixed strings for the sound setting, and item 2 is drawn red.
				String itemLabel = menuLabels[menuIndex];
				if (menuIndex == 3) {
					itemLabel = (Game.soundOn ? "声音 开" : "声音 关");
				}
				if (menuIndex == 2) {
					g.setColor(16711680);
				} else {
					g.setColor(16777215);
				}
				g.drawString(itemLabel, rect[1] + rect[3] / 2, rect[2]
						+ rect[4] / 2 - g.getFont().getHeight() / 2, 17);
				rect = curFrames[(byte) 2];
				g.drawString("<", rect[1] + rect[3] / 2, rect[2]
						+ rect[4] / 2 - g.getFont().getHeight() / 2, 17);
				rect = curFrames[3];
				g.drawString(">", rect[1] + rect[3] / 2, rect[2]
						+ rect[4] / 2 - g.getFont().getHeight() / 2, 17);
				g.setColor(16777215);
				g.drawString("确定", 0, 319, 36);
				// Each dialog clears the screen before drawing, so when several flags are set the
				// one painted last is the one seen.
				if (showHelpDialog || showAboutDialog) {
					drawHelpOrAbout(g, showHelpDialog);
				}
				if (showQuitDialog) {
					Game.fillBackground(g, 0);
					g.setColor(16777215);
					g.drawString("确定退出吗？", 120, 160
							- g.getFont().getHeight() / 2, 17);
					g.drawString("是", 0, 320, 36);
					g.drawString("否", 240, 320, 40);
				}
				if (showDeleteDialog) {
					Game.fillBackground(g, 0);
					g.setColor(16777215);
					g.drawString("新游戏将删除存档？", 120, 160
							- g.getFont().getHeight() / 2, 17);
					g.drawString("是", 0, 317, 36);
					g.drawString("否", 240, 317, 40);
				}
				if (showNoSaveDialog) {
					Game.fillBackground(g, 0);
					g.setColor(16777215);
					g.drawString("无存档", 120, 160
							- g.getFont().getHeight() / 2, 17);
					g.drawString("返回", 240, 317, 40);
					break;
				}
				break;
			}
			case 3: {
				curFrames = getFrameRects(hudSpriteId);
				drawFrameDefault(g, hudSpriteId);
				int[] rect1 = curFrames[1];
				// Progress 0..100 maps to a width inside rectangle 1, and the bar sprite is
				// clipped to it: 40 percent of a 150-pixel bar reveals 60 pixels.
				int revealW = Game.loadProgress * rect1[3] / 100;
				g.setClip(rect1[1], rect1[2], revealW, rect1[4]);
				drawFrameInRect(g, hudBarSpriteId, rect1);
				g.setClip(0, 0, 240, 320);
				rect = curFrames[3];
				// The marker follows the end of the bar; hudAnimTick % 8 / 2 cycles its frame
				// through 0..3, two render calls each.
				drawFrame(g, hudSpriteBase
						+ hudAnimTick % 8 / 2, rect[1] + revealW, rect[2]
						+ rect[4] / 2);
				rect = curFrames[2];
				g.setColor(16777215);
				drawTextInRect(g, MenuText.tips[hudTipIndex], 0, rect, 20);
				++hudAnimTick;
				break;
			}
			case 5: {
				// A transition plays its sub-sequence once and clears its flag at the end;
				// otherwise the idle loop for the current menuMode repeats.
				if (playingA) {
					drawFrameDefault(g, dialogSpriteB + playFrame);
					if (++playFrame >= frameCount(
							getGroupIndex(dialogSpriteB),
							getSubIndex(dialogSpriteB))) {
						playFrame = 0;
						playingA = false;
					}
				} else if (playingB) {
					drawFrameDefault(g, dialogSpriteD + playFrame);
					if (++playFrame >= frameCount(
							getGroupIndex(dialogSpriteD),
							getSubIndex(dialogSpriteD))) {
						playFrame = 0;
						playingB = false;
					}
				} else {
					curFrames = getFrameRects(dialogSpriteId);
					int spriteToDraw = (menuMode == 0 ? dialogSpriteA
							: dialogSpriteC);
					drawFrameDefault(g, spriteToDraw + playFrame);
					if (++playFrame >= frameCount(
							getGroupIndex(spriteToDraw),
							getSubIndex(spriteToDraw))) {
						playFrame = 0;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Pushing a state that is already on the stack cuts the stack back to it, dropping everything
	 * above, instead of adding a duplicate. enterState runs either way, so the state's fields are
	 * reset even when it was only uncovered. Example: stack [0, 1, 2] and pushState(1) leave [0,
	 * 1] with prevState 0.
	 */
	public static void pushState(int newState) {
		boolean found = false;
		for (int i = 0; i <= stackTop; ++i) {
			if (stateStack[i] == newState) {
				found = true;
				stackTop = i;
				state = stateStack[stackTop];
				if (stackTop > 0) {
					prevState = stateStack[stackTop - 1];
				} else {
					prevState = -1;
				}
				break;
			}
		}
		if (!found) {
			prevState = state;
			state = newState;
			++stackTop;
			stateStack[stackTop] = state;
		}
		enterState(state);
	}

	/**
	 * Does not call enterState, so the uncovered state keeps its fields; popping an empty stack
	 * leaves stackTop at -1 and state at -1.
	 */
	public static void popState() {
		prevState = state;
		--stackTop;
		if (stackTop >= 0) {
			state = stateStack[stackTop];
		} else {
			state = -1;
			if (stackTop < -1) {
				stackTop = -1;
			}
		}
	}

	/**
	 * Fills a full-width black band from y with height h, then restores the previous colour.
	 */
	private static void fillBlack(Graphics g, int x, int y, int w,
			int h, int color) {
		int oldColor = g.getColor();
		g.setColor(0);
		g.fillRect(0, y, 240, h);
		g.setColor(oldColor);
	}

	/**
	 * Resets the fields that each state reads in updateMenu and render; state 4 has nothing to
	 * reset.
	 */
	public static void enterState(int newState) {
		switch (newState) {
		case 0: {
			introStep = 0;
			timer = 0;
			// The intro opens by fading in from black over an opaque black backdrop.
			startFade((byte) 1, 1000, 0);
			alpha = 255;
			fadeColor = 0;
			break;
		}
		case 1: {
			menuIndex = 0;
			showAboutDialog = false;
			showHelpDialog = false;
			showDeleteDialog = false;
			showNoSaveDialog = false;
			break;
		}
		case 2: {
			optionIndex = 0;
			showOptionsConfirm = false;
			break;
		}
		case 3: {
			hudAnimTick = 0;
			// A random tip is picked each time state 3 is entered.
			hudTipIndex = Collision.randomInt(MenuText.tips.length);
			break;
		}
		case 4: {
			break;
		}
		case 5: {
			menuMode = 0;
			playFrame = 0;
			break;
		}
		}
	}

	/**
	 * Packs three byte-sized indices, e.g. packId(3, 0, 4) = 0x030004 = 196612; adding 1 to a
	 * packed id selects the next frame in the same sub-sequence.
	 */
	private static int packId(int group, int sub, int part) {
		int packedId = group << 16 | sub << 8 | part;
		return packedId;
	}

	/**
	 * Mode 0 fades from clear to black and mode 1 from black to clear, always at 17 per frame.
	 */
	private static void startFade(byte mode, int duration, int color) {
		if (mode == 0) {
			fadeAlpha = 0;
		} else if (mode == 1) {
			fadeAlpha = 255;
		}
		fadeBaseColor = 0;
		fadeMode = mode;
		fadeStep = 17;
	}

	/**
	 * True once the overlay reaches its end value; the clamps in render make that value exact.
	 */
	private static boolean isFadeDone() {
		return (fadeMode == 0 && fadeAlpha == 255) || (fadeMode == 1 && fadeAlpha == 0);
	}

	/**
	 * Open dialogs are checked first, in a fixed order, and take all input; only with none open do
	 * the key masks and confirm act on menuIndex. Returns 0 to stay, -1 after a dialog is closed
	 * with back, and 6, 7 or 8 for the outcomes below.
	 */
	private static int updateMainMenu() {
		if (showDeleteDialog) {
			if (InputKeys.isPressed(328192)) {
				InputKeys.reset();
				showDeleteDialog = false;
				// Confirming the warning clears the save and returns 6, the same code as a new
				// game when no save exists.
				Game.clearSave();
				return 6;
			}
			if (InputKeys.isPressed(655360)) {
				InputKeys.reset();
				showDeleteDialog = false;
				return -1;
			}
			return 0;
		}
		if (showNoSaveDialog && InputKeys.isPressed(655360)) {
			InputKeys.reset();
			showNoSaveDialog = false;
			return -1;
		}
		if (showNoSaveDialog) {
			return 0;
		}
		if (showQuitDialog) {
			if (InputKeys.isPressed(328192)) {
				InputKeys.reset();
				MusicPlayer.stopMusic();
				return 8;
			}
			if (InputKeys.isPressed(655360)) {
				InputKeys.reset();
				showQuitDialog = false;
			}
			return 0;
		}
		// Once set, the next update calls platformRequest and returns 8; a failed request is only
		// logged.
		if (launchPlatformRequest) {
			InputKeys.reset();
			try {
				CMIDlet.instance.platformRequest(Game.platformUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
			return 8;
		}
		if (showAboutDialog) {
			if (InputKeys.isPressed(655360)) {
				InputKeys.reset();
				showAboutDialog = false;
			}
			return 0;
		}
		if (showHelpDialog) {
			if (InputKeys.isPressed(655360)) {
				InputKeys.reset();
				showHelpDialog = false;
			}
			return 0;
		}

		if (InputKeys.isPressed(260)) {
			InputKeys.reset();
			if (--menuIndex < 0) {
				menuIndex = menuLabels.length - 1;
			}
		}
		if (InputKeys.isPressed(1032)) {
			InputKeys.reset();
			if (++menuIndex >= menuLabels.length) {
				menuIndex = 0;
			}
		}
		if (InputKeys.isPressed(328192)) {
			InputKeys.reset();
			switch (menuIndex) {
			case 0: {
				if (Game.hasSave()) {
					showDeleteDialog = true;
					break;
				}
				return 6;
			}
			case 1: {
				if (Game.hasSave()) {
					return 7;
				}
				showNoSaveDialog = true;
				break;
			}
			case 2: {
				launchPlatformRequest = true;
				break;
			}
			case 3: {
				Game.soundOn = (!Game.soundOn);
				if (Game.soundOn) {
					MusicPlayer.stopMusic();
					Game.musicPlayer.playTrack(6, -1);
					break;
				}
				MusicPlayer.stopMusic();
				break;
			}
			case 4: {
				showHelpDialog = true;
				scrollTimer = 260;
				break;
			}
			case 5: {
				showAboutDialog = true;
				scrollTimer = 260;
				break;
			}
			case 6: {
				showQuitDialog = true;
				break;
			}
			}
		}
		return 0;
	}

	/**
	 * Both pages share one layout: a title, text scrolling up inside rectangle 1 of the about
	 * frame, and a back label. scrollTimer is the text's y offset and drops 2 pixels per call;
	 * once the text has moved fully above the box it restarts at 320, below the screen.
	 */
	private static void drawHelpOrAbout(Graphics g, boolean showHelpPage) {
		if (showHelpPage) {
			Game.fillBackground(g, 0);
			g.setColor(16777215);
			g.drawString("帮助", 120, 0, 17);
			g.drawLine(0, g.getFont().getHeight() + 1, 240,
					g.getFont().getHeight() + 1);
			curFrames = getFrameRects(aboutSpriteId);
			rect = curFrames[1];
			g.setColor(16777215);
			g.setClip(rect[1], rect[2], rect[3], rect[4]);
			// Each '&' starts a new line in drawWrappedText.
			String helpText = "菜单操作&方向键(2,4,6,8键)：移动选项&左软键(5键或中间键)：确定&右软键：返回&游戏操作&方向键(2,4,6,8键)：四方向移动&1,3,7,9键：斜方向移动&5键及中间键：确定和对话,普通攻击&技能攻击：0键&双击方向键实现跑动,跑动中按攻击键可发动跑动攻击。&游戏中左软键调出菜单";
			int totalTextHeight = drawTextInRect(g, helpText, scrollTimer,
					rect, 17);
			if ((scrollTimer -= 2) < -totalTextHeight + 20 - Fonts.fontHeight) {
				scrollTimer = 320;
			}
			g.setClip(0, 0, 240, 320);
			g.drawLine(0, 320 - g.getFont().getHeight() - 1, 240,
					320 - g.getFont().getHeight() - 1);
			g.setColor(16777215);
			g.drawString("返回", 240, 320, 40);
		} else {
			Game.fillBackground(g, 0);
			g.setColor(16777215);
			g.drawString("关于", 120, 0, 17);
			g.drawLine(0, g.getFont().getHeight() + 1, 240,
					g.getFont().getHeight() + 1);
			curFrames = getFrameRects(aboutSpriteId);
			rect = curFrames[1];
			g.setColor(16777215);
			g.setClip(rect[1], rect[2], rect[3], rect[4]);
			int totalTextHeight = drawTextInRect(g, Game.aboutText, scrollTimer, rect,
					17);
			if ((scrollTimer -= 2) < -totalTextHeight + 20 - Fonts.fontHeight) {
				scrollTimer = 320;
			}
			g.setClip(0, 0, 240, 320);
			g.drawLine(0, 320 - g.getFont().getHeight() - 1, 240,
					320 - g.getFont().getHeight() - 1);
			g.setColor(16777215);
			g.drawString("返回", 240, 320, 40);
		}
	}

	/**
	 * Draws the frame centred on the screen at (120, 160).
	 */
	public static final void drawFrameSimple(Graphics g, int spriteId) {
		drawFrameDefault(g, spriteId);
	}

	/**
	 * Maps the public indices 0, 1 and 2 to cached rectangles 2, 1 and 3; any other index returns
	 * null.
	 */
	public static final int[] getFrameRect(int packedId, int rectIndex) {
		int[][] frameRects = getFrameRects(packedId);
		switch (rectIndex) {
		case 0:
			return frameRects[2];
		case 1:
			return frameRects[1];
		case 2:
			return frameRects[3];
		default:
			return null;
		}
	}

	/**
	 * Starts ten HUD frames of shaking: renderHud decrements shakeTime and redraws the hero icon
	 * on top on the even values 8, 6, 4, 2 and 0.
	 */
	public static void startShake() {
		shakeTime = 10;
	}

	/**
	 * Resets the counter display to its first effect base (12) and sets hudTimer; renderHud draws
	 * the counter while hudTimer is above 0.
	 */
	public static void setPendingValue(int value) {
		pendingFlag = 0;
		hudTimer = value;
	}

	/**
	 * Draws the hero gauge with its icon and fill, the enemy bar while it is active, and a counter
	 * built from effects.
	 */
	public static void renderHud(Graphics g) {
		curFrames = getFrameRects(gaugeSpriteId);

		drawFrameDefault(g, gaugeSpriteId);
		rect = curFrames[1];
		if (Game.heroType == 0) {
			drawFrameInRect(g, gaugeIconA, rect);
		} else if (Game.heroType == 1) {
			drawFrameInRect(g, gaugeIconB, rect);
		}
		rect = curFrames[2];
		// stats[4] over stats[5] sets how much of the gauge stays clear, and the fill sprite is
		// clipped to the part right of revealW. Example: 30 of 120 on an 80-pixel gauge gives
		// revealW 20, so the fill covers the right 60 pixels.
		int revealW = Game.actors[0].stats[4] * rect[3] / Game.actors[0].stats[5];
		g.setClip(rect[1] + revealW, rect[2], rect[3] - revealW, rect[4]);
		drawFrameInRect(g, gaugeFillSpriteId, rect);
		g.setClip(0, 0, 240, 320);
		// The icon is redrawn only on frames where the decremented shakeTime is even.
		if (shakeTime > 0 && --shakeTime % 2 == 0) {
			rect = curFrames[1];
			if (Game.heroType == 0) {
				drawFrameInRect(g, gaugeIconA, rect);
			} else if (Game.heroType == 1) {
				drawFrameInRect(g, gaugeIconB, rect);
			}
		}
		for (int i = 0; i < hpBars.length; ++i) {
			int[] entry = hpBars[i];
			if (entry[3] != 0) {
				int maxHp = entry[2];
				int curHp = entry[1];
				rect = curFrames[3];
				drawFrameInRect(g, gaugeBarSpriteId, rect);

				// The bar is scaled to the largest whole thousand not above maxHp, so each
				// thousand is one layer of gaugeDigitSprites. Example: maxHp 2500 and curHp 1500
				// give tier 2000 and scaledHp 1200, so layer 1 is drawn full and layer 2 is
				// clipped to 200/1000 of the width. Below 1000 max HP the tier is 0 and only the
				// base bar appears.
				int tier = 0;
				if (maxHp >= 5000) {
					tier = 5000;
				} else if (maxHp >= 4000) {
					tier = 4000;
				} else if (maxHp >= 3000) {
					tier = 3000;
				} else if (maxHp >= 2000) {
					tier = 2000;
				} else if (maxHp >= 1000) {
					tier = 1000;
				}
				int scaledHp = curHp * tier / maxHp;
				int digit1000 = scaledHp / 1000;
				if (digit1000 > 0) {
					drawFrameInRect(g, gaugeDigitSprites[digit1000], rect);
				}
				int remainder = scaledHp % 1000;
				if (remainder > 0) {
					int clipW = remainder * rect[3] / 1000;
					g.setClip(rect[1], rect[2], clipW, rect[4]);
					try {
						drawFrameInRect(g, gaugeDigitSprites[digit1000 + 1], rect);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					g.setClip(0, 0, 240, 320);
				}
				rect = curFrames[4];
				// The enemy icon is drawn only when Game.spriteIndex selects an animation.
				if (Game.spriteIndex >= 0) {
					AnimatedSprite animSprite = Game.animations[Game.spriteIndex];
					animSprite.drawParts(g, entry[0], 0, rect[1]
							+ rect[3] / 2, rect[2] + rect[4] / 2, false);
				}
				// The bar disappears after 20 HUD frames unless setHpBar refreshes it.
				--entry[3];
			}
		}
		if (hudTimer > 0) {
			// Effects from 12 are used until the units effect returns true; from then on the base
			// is 22 until setPendingValue resets it.
			byte base = (byte) ((pendingFlag == 0) ? 12 : 22);
			rect = curFrames[7];
			// A zero tens digit is skipped; the units are drawn 30 pixels to the right and effect
			// 33 at 60.
			int tens = Game.player.attackCount / 10 % 10;
			if (tens > 0) {
				Game.drawEffect(g, (byte) 3, base + tens, rect[1],
						rect[2]);
			}
			boolean persist = Game.drawEffect(g, (byte) 3, base
					+ Game.player.attackCount % 10, rect[1] + 30,
					rect[2]);
			Game.drawEffect(g, (byte) 3, 33, rect[1] + 60, rect[2]);
			if (persist && pendingFlag == 0) {
				pendingFlag = 1;
			}
		}
	}

	/**
	 * Ignores negative icon frames; otherwise it overwrites the single bar entry and shows it for
	 * 20 HUD frames.
	 */
	public static void setHpBar(int iconFrame, int curHp, int maxHp,
			int mode) {
		if (iconFrame < 0) {
			return;
		}
		int[] dst = hpBars[0];
		dst[0] = iconFrame;
		dst[1] = curHp;
		dst[2] = maxHp;
		dst[3] = 20;
	}
	
	/**
	 * Decodes the images of groups 0 and 1, the groups used by the intro's sprite ids.
	 */
	public static void showStartScreens() {
		loadGroupImages(0, -1, -1);
		loadGroupImages(1, -1, -1);
	}
	
	public static void hideStartScreens() {
		unloadGroupImages(0, -1, -1);
		unloadGroupImages(1, -1, -1);
	}
	
	/**
	 * Groups 2 and 7 hold the main menu, help and about, and state-5 sprites.
	 */
	public static void showMenuSprites() {
		loadGroupImages(2, -1, -1);
		loadGroupImages(7, -1, -1);
	}
	
	public static void hideMenuSprites() {
		unloadGroupImages(2, -1, -1);
		unloadGroupImages(7, -1, -1);
	}
	
	/**
	 * Groups 3 to 6 include the options, gauge and progress-screen sprites.
	 */
	public static void showCharacterSprites() {
		loadGroupImages(3, -1, -1);
		loadGroupImages(4, -1, -1);
		loadGroupImages(5, -1, -1);
		loadGroupImages(6, -1, -1);
	}
	
	public static void hideCharacterSprites() {
		unloadGroupImages(3, -1, -1);
		unloadGroupImages(4, -1, -1);
		unloadGroupImages(5, -1, -1);
		unloadGroupImages(6, -1, -1);
	}
}
