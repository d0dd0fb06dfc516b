/*
 * Provides the shared base for scene actors, whose state lives mostly in the short[] attributes
 * record and a few index-coded arrays. setAttributes must come first, because almost every method
 * reads attributes; it registers the actor with Game and calls the subclass init. Each frame,
 * updateState dispatches on the state in attributes[3], updateFrame advances the animation cursor
 * in animFrames, and paint draws the sprite from Game.animations plus its overlays. move and
 * tryShift test proposed steps against the tile map in Game.map and the hit boxes of other actors.
 * updateSequence drives position and frame from Game.scripts instead of from input.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteActor {
	/**
	 * Set by setState to the new state, so it mirrors attributes[3] after each state change.
	 */
	public int actionId;
	/**
	 * The state held before the most recent setState call.
	 */
	public int previousState;
	/**
	 * Other slots used here: [4] is zeroed by resetCounter and skips move's blocking checks when
	 * it is 100, [5] above -1 enables checkRemoved, [10]-[13] feed getBounds, [15] is the move
	 * direction and [16] equal to 1 mirrors drawing and boxes.
	 */
	public short[] attributes;
	// [0]: classId
	// [1]: actorId
	// [2]: flags
	// [3]: stateId
	// [6]: animId
	// [7]: sequence
	// [8]: x
	// [9]: y
	public short posX;
	public short posY;
	/**
	 * Slots read here: [2] is the move step in pixels, [4] and [5] are health and its maximum, [6]
	 * and [7] are energy and its maximum, and [8] is damage.
	 */
	public short[] stats;
	public short savedState;
	/**
	 * Zeroed by every setState call.
	 */
	public short stateTimer;
	public short[] animFrames = new short[2];// [0]: value=currentFrame , [1]:value=spanDurationRemain
	/**
	 * targetX, targetY and targetDirection are filled by setTarget for state 100.
	 */
	public short targetX;
	public short targetY;
	public short targetDirection;
	public int blockedMoves;
	/**
	 * Static, so it is shared by all actors; this class only ever increments it, once per
	 * setTarget call.
	 */
	public static byte walkers;
	/**
	 * A reused array that getBounds returns on every call, so the next call overwrites what an
	 * earlier caller holds.
	 */
	private short[] bounds = new short[4];
	/**
	 * Each element is a String[]{text, offset} that drawPopups animates and removes.
	 */
	Vector popups = new Vector();
	/**
	 * The value -1 means no effect is pending.
	 */
	private int pendingEffect = -1;
	/**
	 * A probe rectangle: tryShift moves it by a proposed step, tests it against other actors'
	 * hitBox and moves it back if they overlap.
	 */
	private short[] hitBox = new short[4];
	public byte[][] dataTable;
	public byte[][] auxTable;
	public short dataIndex;
	public short dataCount = 0;
	public byte[] dataBytes;
	public boolean dead;
	public boolean visible;
	public boolean active;
	public Vector messages = new Vector();
	public short facing;
	public short direction;
	boolean locked = false;
	public static final byte[] specialCodes = {2, 3, 4, 7, 8, 9, 15};
	/**
	 * Selects the script in Game.scripts[Game.scriptIndex]; set to -1 when an entry with flag 8
	 * ends the sequence.
	 */
	int sequenceStart;
	/**
	 * Index of the current 9-byte script entry, stepped back and forth by updateSequence.
	 */
	int sequenceIndex = 0;
	/**
	 * Nine effect slots, where null means free; addShot fills them and updateShot configures them.
	 */
	public SpriteEffect[] shots = new SpriteEffect[9];

	static {
		short[] defaultBox = {-10, -10, 4, 4};
	}

	public void setAttributes(short[] attributes) {
		// The caller's array is kept as is, so the state reset on the next line also shows in that
		// array.
		this.attributes = attributes;
		this.attributes[3] = 0;
		Game.registerActor(this);
		// init runs last, so a subclass sees its attributes, with state 0, and is already
		// registered.
		init();
	}


	public abstract byte[][] getFrames();


	/**
	 * Hides the proximity hint and drops all message ids, so drawMessages draws nothing until
	 * visible is set or messages are added again.
	 */
	public final void clearMessages() {
		this.visible = false;
		this.messages.removeAllElements();
	}


	public final void setFlags(int n) {
		// ORs the bits into the flags slot; the cast keeps only the low 16 bits.
		this.attributes[2] = (short) (this.attributes[2] | n);
	}


	public final void clearFlags(int n) {
		// n ^ -1 is the bitwise complement, so for example n = 16 clears only bit 4 and keeps the
		// rest.
		this.attributes[2] = (short) (this.attributes[2] & (n ^ -1));
	}


	public final boolean hasFlag(int n) {
		// True when any of the bits in n is set, not only when all of them are.
		return (this.attributes[2] & n) != 0;
	}

	/**
	 * 检查是否检查了某个 «ActorType» 全局标志位；
	 */
	public final boolean hasTypeFlag(int n) {
		// The lookup uses the class id in attributes[0], so every actor of the same class shares
		// these flags; true when any bit of n is set.
		return (Game.classFlags[this.attributes[0]] & n) != 0;
	}


	public final AnimatedSprite getAnimation() {
		// Returns null for a negative animation id, for an unloaded resource after logging the
		// actor and class ids, and after any exception.
		AnimatedSprite animatedSprite = null;
		try {

			final short animId = this.attributes[6];

			if (animId < 0) {
				return null;
			}

			animatedSprite = Game.animations[animId];
			if (animatedSprite == null) {
				System.out.println(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n"
						+ "\tactorID=" + this.attributes[1] + "\n"
						+ "\tclassID=" + this.attributes[0]);
				return null;
			}
			return animatedSprite;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return animatedSprite;

	}


	public final short[] getBounds() {
		// Copies attributes[10] through [13] into the shared bounds array.
		this.bounds[0] = this.attributes[10];
		this.bounds[1] = this.attributes[11];
		this.bounds[2] = this.attributes[12];
		this.bounds[3] = this.attributes[13];
		return this.bounds;
	}


	private void shiftHitBox(int n, int n2) {
		// Adds the same offset to both corners, so the box keeps its size; for example shifting
		// {0,0,10,10} by (5,0) gives {5,0,15,10}.
		this.hitBox[0] = (short) (this.hitBox[0] + n);
		this.hitBox[1] = (short) (this.hitBox[1] + n2);
		this.hitBox[2] = (short) (this.hitBox[2] + n);
		this.hitBox[3] = (short) (this.hitBox[3] + n2);
	}



	public final boolean checkRemoved() {
		boolean b = false;
		// Runs only for actors with attributes[5] above -1 that are not dead yet, and returns true
		// only if Game.checkRemoval marked the actor dead during this call.
		if (this.attributes[5] > -1 && !this.dead) {
			Game.checkRemoval(this);
			if (this.dead) {
				b = true;
			}
		}
		return b;
	}


	public final void resetCounter(short n) {
		// Leaves attributes[4] at 0, which is never 100, so move keeps its map and actor blocking
		// checks.
		this.attributes[4] = 0;
	}


	public final void clearBlockFlags() {
		// Bit 16 is the bit tryShift requires of other actors before it tests overlap with them.
		this.clearFlags(16);
		this.clearFlags(8);
	}


	public final void setBlockFlags() {
		this.setFlags(16);
		this.setFlags(8);
	}



	public boolean updateState() {
		// States other than 0, 1, 6, 8 and 100 do nothing, and the result is false in every case.
		switch (attributes[3]) {

			case 0:// actionId==0
				this.onIdle();
				break;
			
			case 1:// actionId==1
				this.onMove();
				break;
			case 6:// actionId==6
				this.onAttack();
				break;
			case 8:// actionId==8
				this.onHurt();
				break;
			case 100:// actionId==100
				this.walkToTarget();
				break;
		}

		return false;
	}

	public void onIdle() {
	}

	public void onMove() {
	}

	public void walkToTarget() {
	}

	public void onAttack() {
	}

	public void onHurt() {
	}


	// Each script entry has 9 bytes: time(2), frame, param, x(2), y(2), flags.
	final void updateSequence() {
		// The caller must ensure sequenceStart is not -1. The loop steps sequenceIndex back or
		// forward until the entry time equals Game.scriptFrame, or until the frame lies between
		// this entry and the next or past the last entry.
		final byte[] b2 = Game.scripts[Game.scriptIndex][this.sequenceStart];
		// Entry count; for example a 36-byte script holds 4 entries.
		final int n3 = b2.length / 9;
		int n6;
		while (true) {
			n6 = this.sequenceIndex * 9;
			final byte flags = b2[n6 + 8];
			if (Game.scriptFrame == Game.toShort(b2[n6], b2[n6 + 1])) {
				// Game.scriptTick runs three ticks per script frame, as the interpolation below
				// also assumes, so entry actions fire only on the first tick of the matching
				// frame. The other two ticks break out to interpolation.
				if (Game.scriptTick % 3 != 0) {
					break;
				}
				// Checkpoint actors skip the flag and direction changes but still take the
				// position and frame.
				if (!(this instanceof Checkpoint)) {// instanceof 是运算符的作用是用来判断一个对象是否是一个类的实例
					// With neither bit 2 nor bit 4 set, flag 16 is set; otherwise flag 16 is
					// cleared, and bit 4 also clears flag 8.
					if ((flags & 2) != 2 && (flags & 4) != 4) {
						this.setFlags(16);
					} else {
						this.clearFlags(16);
						if ((flags & 4) == 4) {
							this.clearFlags(8);
						}
					}

					// Bit 1 selects 1 for both direction and facing, and its absence selects 0;
					// each is copied into attributes[15] and [16] before onStateChanged runs.
					if ((flags & 0x1) == 0x1) {
						this.direction = 1;
						this.applyDirection();
						this.facing = 1;
						this.applyFacing();
						this.onStateChanged();
					} else {
						this.direction = 0;
						this.applyDirection();
						this.facing = 0;
						this.applyFacing();
						this.onStateChanged();
					}
				}
				// Flag 8 ends the sequence before this entry's position or frame is applied.
				if ((flags & 0x8) == 0x8) {
					// end of the sequence
					this.sequenceStart = -1;
					return;
				}
				// The frame byte is read unsigned, giving 0 to 255.
				final int b8 = b2[n6 + 2] & 0xff;
				// Snaps the actor to the entry's exact x and y.
				this.attributes[8] = Game.toShort(b2[n6 + 4], b2[n6 + 4 + 1]);
				this.attributes[9] = Game.toShort(b2[n6 + 6], b2[n6 + 6 + 1]);
				final byte b11 = b2[n6 + 3];
				final boolean b4 = (b11 >= 0);
				// For class type 3, the frame value also selects a screen command: 1 and 2 shake,
				// 3 and 4 set the range, and 5 to 8 fade with colour 0 or 16777215. A frame of 0
				// or above 8 runs no command.
				if (Game.classTypes[this.attributes[0]] == 3) {
					switch (b8 - 1) {
						case 0:
							Game.shake(3, 1000);
							break;
						case 1:
							Game.shake(3, 0);
							break;
						case 2:
							Game.setRange(10000);
							break;
						case 3:
							Game.setRange(0);
							break;
						case 4:
							Game.startFade(-1, 1000, 0);
							break;
						case 5:
							Game.startFade(1, 1000, 0);
							break;
						case 6:
							Game.startFade(-1, 1000, 16777215);
							break;
						case 7:
							Game.startFade(1, 1000, 16777215);
							break;
					}
					// A non-negative param byte is published in Game.scriptParam; a negative one
					// publishes -1.
					if (b4) {
						Game.scriptParam = b11;
					} else {
						Game.scriptParam = -1;
					}
				}
				// setFrame also restarts the animation cursor at span 0.
				this.setFrame((short) b8);
				break;
			}
			// past the last entry, or between this entry and the next
			if (Game.scriptFrame > Game.toShort(b2[b2.length - 9], b2[b2.length - 9 + 1]) || (Game.scriptFrame > Game.toShort(b2[n6], b2[n6 + 1]) && Game.scriptFrame < Game.toShort(b2[n6 + 9], b2[n6 + 9 + 1]))) {
				break;
			}
			// If the frame is earlier than this entry, step back; if it is before the first entry,
			// clear flag 16, reset the index to 0 and return without moving.
			if (Game.scriptFrame < Game.toShort(b2[n6], b2[n6 + 1])) {
				--this.sequenceIndex;
				if (this.sequenceIndex < 0) {
					this.clearFlags(16);
					this.sequenceIndex = 0;
					return;
				}
				continue;
			}
			// Advancing here makes the next loop pass test the following entry.
			if (Game.scriptFrame >= Game.toShort(b2[n6 + 9], b2[n6 + 9 + 1])) {
				++this.sequenceIndex;
			}
		}

		// Only runs when a next entry exists, so on the last entry the actor stays at the position
		// already set.
		if (this.sequenceIndex < n3 - 1) {
			// interpolate the position between this entry and the next one
			final short n30 = Game.toShort(b2[n6 + 4], b2[n6 + 4 + 1]);
			final short n31 = Game.toShort(b2[n6 + 6], b2[n6 + 6 + 1]);
			final short n32 = Game.toShort(b2[n6 + 4 + 9], b2[n6 + 4 + 9 + 1]);
			final short n33 = Game.toShort(b2[n6 + 6 + 9], b2[n6 + 6 + 9 + 1]);
			// Span between the two entries in ticks. For example, with times 10 and 20, x values 0
			// and 60 and tick 45, n34 = 30 and n35 = 15, so x = 0 + 60 * 15 / 30 = 30.
			final int n34 = (Game.toShort(b2[n6 + 9], b2[n6 + 9 + 1]) - Game.toShort(b2[n6], b2[n6 + 1])) * 3;
			final int n35 = Game.scriptTick - Game.toShort(b2[n6], b2[n6 + 1]) * 3;
			this.attributes[8] = (short) (n30 + (n32 - n30) * n35 / n34);
			this.attributes[9] = (short) (n31 + (n33 - n31) * n35 / n34);
		}

	}


	/**
	 * Draws at screen point (n, n2), with a palette when class flag 4 is set and mirrored when
	 * attributes[16] is 1. Flag 8192 suppresses the popups, the pending effect and the messages
	 * drawn above the sprite.
	 */
	public void paint(final Graphics g, int n, int n2) {
		final AnimatedSprite a = this.getAnimation();
		if (a == null) {
			return;
		}
		if (hasTypeFlag(4)) {
			a.drawWithPalette(g, this.attributes[7], this.animFrames[0], n, n2, this.attributes[16] == 1, null);
		} else {
			a.drawParts(g, this.attributes[7], this.animFrames[0], n, n2, this.attributes[16] == 1);
		}
		if (!this.hasFlag(8192)) {
			this.drawPopups(g, n, n2);
			this.drawPending(g, n, n2 - 50);
			this.drawMessages(g, n, n2 - 55);
		}
	}


	public final void setPendingEffect(final int pendingEffect) {
		if (this.pendingEffect != pendingEffect) {
			this.pendingEffect = pendingEffect;
		}
	}


	public final void drawPending(final Graphics graphics, final int n, final int n2) {
		// The pending effect is drawn on every paint and is cleared once Game.drawEffect returns
		// true.
		if (this.pendingEffect != -1 && Game.drawEffect(graphics, (byte) 0, this.pendingEffect, n, n2)) {
			this.setPendingEffect(-1);
		}
	}


	public final void drawMessages(final Graphics graphics, final int n, final int n2) {
		// Messages are numeric strings indexing Game.messageProgress. Entries that reach 100 are
		// removed, and the highest remaining value of 0 or more decides whether an effect is
		// drawn.
		boolean b = false;
		if (this.messages.size() > 0) {
			short n3 = -1;
			// Iterates backwards so that removeElementAt does not skip the element that follows.
			for (int i = this.messages.size(); --i >= 0; ) {
				final short n4;
				if ((n4 = Game.messageProgress[Integer.parseInt((String) this.messages.elementAt(i))]) == 100) {
					this.messages.removeElementAt(i);
				} else if (n4 > n3) {
					n3 = n4;
				}
			}
			if (n3 != -1) {
				b = true;
				if (n3 == 0) {
					Game.drawEffect(graphics, (byte) 0, -1, n, n2);
				} else if (n3 >= 1 && n3 < 99) {
					Game.drawEffect(graphics, (byte) 0, -1, n, n2);
				} else if (n3 == 99) {
					Game.drawEffect(graphics, (byte) 0, -1, n, n2);
				}
			}
		}
		// Fallback hint: a visible actor within a Manhattan distance of 104 px from the player
		// gets an effect 5 px lower. For example, dx 60 plus dy 40 gives 100, so it is drawn.
		if (!b) {
			if (this.visible && Math.abs(Game.player.attributes[8] - this.attributes[8]) + Math.abs(Game.player.attributes[9] - this.attributes[9]) < 104) {
				Game.drawEffect(graphics, (byte) 0, -1, n, n2 + 5);
			}
		}
	}


	public final void drawPopups(final Graphics graphics, final int n, final int n2) {
		// Each paint raises a popup's offset, by 2 for texts starting with "-" or "+" and by 1 for
		// others, and draws it that many pixels higher.
		int i = 0;
		while (i < this.popups.size()) {
			final String[] array = (String[]) this.popups.elementAt(i);
			int n3 = Integer.parseInt(array[1]);
			if (array[0].startsWith("-")) {
				n3 += 2;
				// Number popups are centred on n, 4 px each side per character; for example "-25"
				// gets width 24 and starts at n - 12.
				int n4 = String.valueOf(array[0]).length() << 2;
				final String string = String.valueOf(array[0]);
				final int[] array2 = {0, n - n4, n2 - 50 - n3 - 8, n4 << 1, 8};
				Collision.drawImageNumber(graphics, null, string, array2, 8, 10);
			} else if (array[0].startsWith("+")) {
				n3 += 2;
				final int n5 = String.valueOf(array[0]).length() << 2;
				final String string2 = String.valueOf(array[0]);
				final int[] array3 = {0, n - n5, n2 - 50 - n3 - 13, n5 << 1, 13};
				Collision.drawImageNumber(graphics, null, string2, array3, 12, 15);
			} else if (++n3 > 0) {
				Collision.drawOutlinedString(graphics, array[0], n, n2 - 20 - n3, 33, 15776265, 0);
			}
			// The popup is always removed and is reinserted at the same index while its offset is
			// below 30, which keeps the order and advances i only for kept entries.
			this.popups.removeElementAt(i);
			if (n3 < 30) {
				array[1] = String.valueOf(n3);
				this.popups.insertElementAt(array, i);
				++i;
			}
		}
	}


	public abstract void init();


	public abstract boolean canBeHit();


	/**
	 * By default every hit is accepted.
	 */
	public boolean takeHit(final SpriteActor spriteActor, final int n) {
		return true;
	}




	/**
	 * A direction n from 0 to 7 moves by stats[2]: 0 and 1 change x down and up, 2 and 3 change y,
	 * and 4 to 7 are the diagonals. An n of -1 applies offX and offY instead. Returns false only
	 * when both axes are blocked.
	 */
	public final boolean move(final int n, final int offX, final int offY) {
		boolean b5 = false;
		final short posX = this.posX = attributes[8];
		final short posY = this.posY = attributes[9];
		final int n5 = Game.map.getTile((byte) 1, posX, posY);
		// free the own cell while moving
		Game.map.setTileAtPixel((byte) 1, posX, posY, (byte) -1);
		if (n != -1) {
			final short n6 = stats[2];
			switch (n) {
				case 0:
					// A step is taken only when it stays inside the map; for example posX 5 with
					// step 8 does not move left.
					if (this.posX > n6) {
						this.posX -= n6;
					}
					break;
				case 1:
					if (this.posX < Game.map.getPixelWidth() - n6) {
						this.posX += n6;
					}
					break;
				case 2:
					if (this.posY > n6) {
						this.posY -= n6;
					}
					break;
				case 3:
					if (this.posY < Game.map.getPixelHeight() - n6) {
						this.posY += n6;
					}
					break;
				case 4:
					if (this.posY > n6) {
						this.posY -= n6;
					}
					if (this.posX > n6) {
						this.posX -= n6;
					}
					break;
				case 5:
					if (this.posY > n6) {
						this.posY -= n6;
					}
					if (this.posX < Game.map.getPixelWidth() - n6) {
						this.posX += n6;
					}
					break;
				case 6:
					if (this.posY < Game.map.getPixelHeight() - n6) {
						this.posY += n6;
					}
					if (this.posX > n6) {
						this.posX -= n6;
					}
					break;
				case 7:
					if (this.posY < Game.map.getPixelHeight() - n6) {
						this.posY += n6;
					}
					if (this.posX < Game.map.getPixelWidth() - n6) {
						this.posX += n6;
					}
					break;
			}
		} else {
			this.posX += (short) offX;
			this.posY += (short) offY;
			// Offsets that reach or pass an edge are clamped to 8 px inside the map.
			if (this.posX <= 0) {
				this.posX = 8;
			} else if (this.posX >= Game.map.getPixelWidth()) {
				this.posX = (short) (Game.map.getPixelWidth() - 8);
			}
			if (this.posY <= 0) {
				this.posY = 8;
			} else if (this.posY >= Game.map.getPixelHeight()) {
				this.posY = (short) (Game.map.getPixelHeight() - 8);
			}
		}
		boolean b6 = false;
		boolean b4 = false;
		if (this.attributes[4] != 100) {
			// Each axis is tested alone, at the other axis's old coordinate, first against the map
			// and then against actors through tryShift; attributes[4] equal to 100 skips both
			// tests.
			if (posX != this.posX) {
				if (!(b6 = Game.map.isBlocked(this.posX, posY))) {
					b6 = this.tryShift(true, this.posX - posX);
				}
			}
			if (posY != this.posY) {
				if (!(b4 = Game.map.isBlocked(posX, this.posY))) {
					b4 = this.tryShift(false, this.posY - posY);
				}
			}
		}
		// A player leaving Game.playerArea is blocked on both axes.
		if (this instanceof PlayerCharacter && !Collision.pointInRectLimit(this.posX, this.posY, Game.playerArea)) {
			b6 = true;
			b4 = true;
		}
		if (!b6) {
			this.setPosition(this.posX, this.attributes[9]);
		}
		if (!b4) {
			this.setPosition(this.attributes[8], this.posY);
		}
		Game.map.setTileAtPixel((byte) 1, posX, posY, (byte) n5);
		return b5 = (!b6 || !b4);
	}


	private boolean tryShift(final boolean b, final int n) {
		// Only classes with type flag 2 collide with other actors. The probe box is shifted along
		// one axis and tested first against the player, then against each actor with flag 16 and
		// class flag 2. On overlap the shift is undone and true is returned; otherwise the box
		// stays shifted.
		if (!this.hasTypeFlag(2)) {
			return false;
		}
		boolean a = false;
		final int n2 = b ? n : 0;
		final int n3 = b ? 0 : n;
		this.shiftHitBox(n2, n3);
		boolean b3 = false;
		final SpriteActor l = Game.player;
		if (l != null && l != this && l.hasFlag(16) && l.hasTypeFlag(2) && Collision.rectsIntersect(this.hitBox, l.hitBox)) {
			b3 = true;
		}
		if (!b3) {
			int i = Game.actors.length;
			while (--i > 0) {
				final SpriteActor spriteActor;
				if ((spriteActor = Game.actors[i]) != null) {
					if (spriteActor != this) {
						if (spriteActor.hasFlag(16)) {
							if (spriteActor.hasTypeFlag(2)) {
								if (Collision.rectsIntersect(this.hitBox, spriteActor.hitBox)) {
									b3 = true;
								}
								if (b3) {
									break;
								}
							}
						}
					}
				}
			}
		}
		if (b3) {
			a = true;
			this.shiftHitBox(b ? (-n) : 0, b ? 0 : (-n));
		}
		return a;
	}


	public final void addPopup(final int n, String string, final int n2) {
		// Null text becomes "0". The first popup starts at offset 0 and later ones at minus the
		// font height, so they rise later.
		if (string == null) {
			string = String.valueOf(0);
		}

		int n3 = 0;
		if (this.popups.size() > 0) {

			String[] array = (String[]) this.popups.elementAt(this.popups.size() - 1);
			Integer.parseInt(array[1]);
			n3 = 0 - Fonts.fontHeight;
		}

		this.popups.addElement(new String[]{string, String.valueOf(n3)});
	}


	public final void addHealth(final int n) {
		// The sum is cut to a short before clamping, so for example 32767 + 1 wraps to -32768 and
		// then clamps to 0.
		this.stats[4] = (short) (this.stats[4] + n);
		this.clampStats();
	}


	public final void addEnergy(final int n) {
		this.stats[6] += n;
		this.clampStats();
	}


	public final void clampStats() {//边缘修正
		// Keeps health in [0, stats[5]] and energy in [0, stats[7]]; for example health 120 with a
		// maximum of 100 becomes 100.
		if (this.stats[4] < 0) {
			this.stats[4] = 0;
		} else if (this.stats[4] > this.stats[5]) {
			this.stats[4] = this.stats[5];
		}
		if (this.stats[6] < 0) {
			this.stats[6] = 0;
			return;
		}
		if (this.stats[6] > this.stats[7]) {
			this.stats[6] = this.stats[7];
		}
	}


	public void setState(final short n) {
		// Both previousState and savedState receive the old state, then the timer is reset and the
		// onStateChanged hook runs.
		this.actionId = n;
		this.previousState = this.attributes[3];
		this.savedState = this.attributes[3];
		this.attributes[3] = n;
		this.stateTimer = 0;
		this.onStateChanged();
	}


	public final void setDirection(final short direction) {
		// Writes attributes[15] directly, leaving the direction field unchanged.
		this.attributes[15] = direction;
		this.onStateChanged();
	}


	public abstract void onStateChanged();


	public final void setFrame(short n) {
		// Clearing flag 4096 lets updateFrame resume advancing the animation.
		if (this.hasFlag(4096)) {
			this.clearFlags(4096);
		}
		this.attributes[7] = n;
		this.animFrames[0] = (this.animFrames[1] = 0);
	}


	public final boolean isAnimFinished() {
		// Also true right after setFrame, since both counters start at 0.
		return this.animFrames[0] == 0 && this.animFrames[1] == 0;
	}


	public void setPosition(final short n, final short posY) {
		this.attributes[8] = n;
		this.attributes[9] = posY;
	}


	// holds the last frame of the current sequence
	public final void setAnimEnd(final boolean b) {
		// Moves to the last span with its count minus one and sets flag 4096 so that updateFrame
		// stops advancing; getAnimation must not return null here.
		final AnimatedSprite a = this.getAnimation();
		final int spanCount = a.getSpanCount(this.attributes[7]);
		final short n = (short) (a.getCountAt(this.attributes[7], spanCount - 1) - 1);
		this.animFrames[0] = (short) (spanCount - 1);
		this.animFrames[1] = n;
		this.setFlags(4096);
	}


	public void updateFrame() {
		// Skipped for class flag 1 and while flag 4096 holds the last frame; otherwise
		// AnimatedSprite.advance updates animFrames in place.
		if (this.hasTypeFlag(1)) {
			return;
		}
		if (this.hasFlag(4096)) {
			return;
		}
		final short animID = this.attributes[6];
		final short spriteType = this.attributes[7];
		if ((animID >= 0) && spriteType >= 0) {
			AnimatedSprite a;
			if ((a = Game.animations[animID]) != null) {
				a.advance(spriteType, this.animFrames);
			}
		}
	}


	public static final byte opposite(final int n) {
		// Pairs 0 with 1 and 2 with 3; any other value, including the diagonals 4 to 7, gives -1.
		if (n == 0) {
			return 1;
		}
		if (n == 1) {
			return 0;
		}
		if (n == 2) {
			return 3;
		}
		if (n == 3) {
			return 2;
		}
		return -1;
	}


	public short[] getAttackBox() {
		// Box kind 2 of the current frame. When facing is 1, the x edges are negated and swapped,
		// so {-5, y, 20, y2} becomes {-20, y, 5, y2}; the box is then moved to the actor's
		// position and a zero-size result gives null.
		final short[] a = Game.animations[this.attributes[6]].getBox((byte) 2, this.attributes[7], this.animFrames[0]);
		if ((a[0] != 0 || a[0] != a[2]) && this.attributes[16] == 1) {
			final short n = a[0];
			a[0] = (short) (-a[2]);
			a[2] = (short)(-n);
		}
		Collision.offsetRect(a, this.attributes[8], this.attributes[9]);
		if (a[0] == a[2] && a[1] == a[3]) {
			return null;
		}
		return a;
	}


	public short[] getBodyBox() {
		// Same as getAttackBox but for box kind 1.
		final short[] a = Game.animations[this.attributes[6]].getBox((byte) 1, this.attributes[7], this.animFrames[0]);
		if ((a[0] != 0 || a[0] != a[2]) && this.attributes[16] == 1) {
			final short n = a[0];
			a[0] = (short) (-a[2]);
			a[2] =(short) (-n);
		}
		Collision.offsetRect(a, this.attributes[8], this.attributes[9]);
		if (a[0] == a[2] && a[1] == a[3]) {
			return null;
		}
		return a;
	}


	public int getSequenceLength() {
		return Game.animations[this.attributes[6]].getDuration(this.attributes[7]);
	}


	public int getFrameHeight() {
		return Game.animations[this.attributes[6]].getOffset(this.attributes[7]);
	}


	public boolean isFrameDone() {
		// True only on the first tick of a span that carries an event.
		final boolean b = Game.animations[this.attributes[6]].hasEvent(this.attributes[7], this.animFrames[0]);
		return this.animFrames[1] == 0 && b;
	}


	public int getHitKind() {
		return Game.animations[this.attributes[6]].getHitKind(this.attributes[7], this.animFrames[0]);
	}


	public final int getFrameTime() {
		return Game.animations[this.attributes[6]].getFrameTime(this.attributes[7], this.animFrames[0]);
	}


	public int getFrameSpeed() {
		return Game.animations[this.attributes[6]].getFrameSpeed(this.attributes[7], this.animFrames[0]);
	}


	public final int getSequenceTicks() {
		return Game.animations[this.attributes[6]].totalCount(this.attributes[7]);
	}


	public final int getElapsedTicks() {
		return Game.animations[this.attributes[6]].countBefore(this.attributes[7], this.animFrames);
	}


	public boolean isHitFrame() {
		// Every call also passes the hit kind to handleCheat, so kinds such as 2 or 8 to 15
		// trigger those actions; the result is true only on a span's first tick with a kind from 1
		// to 7.
		final int slotA = Game.animations[this.attributes[6]].getHitKind(this.attributes[7], this.animFrames[0]);
		handleCheat(slotA);
		return this.animFrames[1] == 0 && slotA > 0 && slotA < 8;
	}


	public final boolean isHitting() {
		final short[] bodyBox;
		if ((bodyBox = this.getBodyBox()) == null) {
			return false;
		}
		// Returns true only when the first corner lies past the second on at least one axis.
		if (bodyBox[0] - bodyBox[2] <= 0 && bodyBox[1] - bodyBox[3] <= 0) {
			return false;
		}
		return true;
	}


	public final void doShoot() {
		final short n;
		// The frame speed serves as a temporary step along attributes[15], and stats[2] is
		// restored afterwards; a speed of 0 moves nothing.
		if ((n = (short) this.getFrameSpeed()) != 0) {
			final short n2 = this.stats[2];
			this.stats[2] = n;
			this.move(this.attributes[15], 0, 0);
			this.stats[2] = n2;
		}
	}


	public final void setTarget(final int x, final int y, final int direction, final boolean negative) {
		targetX = (short) x;
		targetY = (short) y;
		targetDirection = (short) direction;
		blockedMoves = 0;
		// State 100 makes updateState call walkToTarget, and flag 2048 is set as well.
		setState((short) 100);
		setFlags(2048);
		++walkers;
	}


	public final boolean isBusy() {
		// True when either bit 256 or bit 512 is set.
		return this.hasFlag(256) || this.hasFlag(512);
	}


	public static short invert(final short n) {
		// Maps 0 to 1 and any non-zero value to 0.
		return (short) ((n != 0) ? 0 : 1);
	}


	public static short invertFlag(final short n) {
		return (short) ((n != 0) ? 0 : 1);
	}


	public static short isOne(final short n) {
		return (short) ((n == 1) ? 1 : 0);
	}




	public static short toIndex(final short n) {
		// Directions 0, 4 and 6, those that decrease x in move, give 0; 1, 5 and 7 give 1;
		// anything else gives 0.
		final short n2;
		switch (n) {
			case 0:
			case 4:
			case 6: {
				n2 = 0;
				break;
			}
			case 1:
			case 5:
			case 7: {
				n2 = 1;
				break;
			}
			default: {
				n2 = 0;
				break;
			}
		}
		return n2;
	}


	public final boolean isNear(final SpriteActor spriteActor) {
		// Compares y only: true within 12 px, inclusive.
		return Math.abs(spriteActor.attributes[9] - this.attributes[9]) <= 12;
	}


	public void applyFacing() {
		// attributes[16] equal to 1 mirrors drawing and the attack and body boxes.
		this.attributes[16] = this.facing;
	}


	public final void applyDirection() {
		this.attributes[15] = this.direction;
	}


	public final short getDamage() {
		return this.stats[8];
	}

	public static short compare(final int n, final int n2) {
		// Returns 1 only when n is strictly greater than n2.
		return (short) ((n > n2) ? 1 : 0);
	}

	public final int addShot(short n, short n2, int n3, final int n4, final int n5, int n6, boolean b, byte b2, final int n7) {
		// Returns the first free slot index, for use with updateShot, or -1 when all nine slots
		// are taken.
		for (int i = 0; i < this.shots.length; ++i) {
			if (this.shots[i] == null) {
				this.shots[i] = new SpriteEffect(n, (short) 31, 210, 35, 0, 0, false, 0, 100);
				return i;
			}
		}
		return -1;
	}


	public final void updateShot(final int n, final short n2, final short n3, final int n4, final int n5, final boolean b, final byte b2) {
		// Ignores an index of -1 and empty slots, and resets the effect's state before placing it.
		if (n != -1 && this.shots[n] != null) {
			this.shots[n].spriteIndex = n2;
			this.shots[n].animIndex = n3;
			this.shots[n].resetState();
			this.shots[n].posX = n4;
			this.shots[n].posY = n5;
			this.shots[n].absolute = false;
			this.shots[n].remainingRepeats = b2;
		}
	}

	// CHEAT-CODEs ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	private static boolean fastMode = false;
	/**
	 * These debug toggles are flipped by handleCheat codes 10 to 14 and cleared by resetFlags.
	 */
	public static boolean showGrid = false;
	public static boolean showPaths = false;
	public static boolean showHitBoxes = false;
	public static boolean showLabels = false;
	public static boolean showInfo = false;


	public static void resetFlags() {
		// Game.frameDelay is restored to 70 only when fast mode was on.
		if (fastMode) {
			Game.frameDelay = 70L;
		}
		fastMode = false;
		showGrid = false;
		showPaths = false;
		showHitBoxes = false;
		showLabels = false;
		showInfo = false;
	}


	public static void handleCheat(int code) {
		// Code 9 toggles fast mode, with a frame delay of 150 when on and 70 when off, and code 15
		// resets every toggle; unlisted codes do nothing.
		switch (code) {
			case 2:
				Game.showEffect(Game.player.attributes[6], (short) 35);
				break;
			case 8:
				Game.shake(1, 400);
				break;
			case 9:
				if (fastMode != false) {
					fastMode = false;
					Game.frameDelay = 70L;
				} else {
					fastMode = true;
					Game.frameDelay = 150L;
				}
				break;
			case 10:
				showGrid = !showGrid;
				break;
			case 11:
				showPaths = !showPaths;
				break;
			case 12:
				showHitBoxes = !showHitBoxes;
				break;
			case 13:
				showLabels = !showLabels;
				break;
			case 14:
				showInfo = !showInfo;
				break;
			case 15:
				resetFlags();
				break;
			default:
				break;
		}
	}


}
