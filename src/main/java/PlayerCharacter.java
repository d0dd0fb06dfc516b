/*
 * Drives the player-controlled actor once per update. updateState turns held keys and completed
 * key-combo rules into an input code, then dispatches on the actor state in attributes[3] to move,
 * attack, grab, pick up items, die, respawn or swap its animation set, changing state through
 * setState. Animation queries (event frames, hit frames, boxes, frame advance) go to a static
 * remote sprite when remote control is on, or to the mount's animation at sequence attributes[7] +
 * 4 when a mount is set, and otherwise to SpriteActor. hitEnemies and hitObjects test the attack
 * box against body boxes and deal damage scaled from the frame's hit strength. Combos completed by
 * advanceCombos are marked with status -1 and consumed by updateState, and static fields (lives,
 * playTime, blinkTimer, selecting, remote control) are shared by all instances.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerCharacter extends SpriteActor {
    /**
     * Maps a state number (attributes[3], 0 to 41) to the frame that onStateChanged passes to
     * setFrame, read from element 0 of the row; states 12 and 13 use each other's frame, 33 and 34
     * share frame 34, and 36 reuses frame 20. Rows with no element throw
     * ArrayIndexOutOfBoundsException on that read, so a non-remote player must not be given those
     * state numbers; state 100 lies past the table and is skipped before the lookup.
     */
    private static short[][] stateFrames = new short[][]{new short[1], new short[]{1}, new short[]{2}, new short[]{3}, new short[]{4}, new short[]{5}, new short[]{6}, new short[]{7}, new short[]{8}, new short[]{9}, new short[]{10}, new short[]{11}, new short[]{13}, new short[]{12}, new short[]{14}, new short[]{15}, new short[]{16}, new short[]{17}, new short[]{18}, new short[]{19}, new short[]{20}, new short[]{21}, new short[]{22}, new short[]{23}, new short[]{24}, new short[]{27}, new short[0], new short[0], new short[0], new short[]{31}, new short[0], new short[0], new short[0], new short[]{34}, new short[]{34}, new short[0], new short[]{20}, new short[]{36}, new short[]{37}, new short[]{38}, new short[]{39}, new short[]{40}};
    /**
     * Input code rebuilt on every updateState: 0 for no input, 1 to 8 from held keys (5 to 8 for
     * two keys at once), or the IDX_STATE value of a completed keyRules row. It is separate from
     * the actor state in attributes[3] and is what each state branch reacts to.
     */
    private int state;
    /**
     * Set by updateState when the input direction is the opposite of the current direction in
     * attributes[15] (2 against 3, 0 against 1, 4 against 7, 5 against 6); walking and state 2
     * drop to state 0 when it is set.
     */
    private boolean aligned;
    /**
     * Position in the attack chain: setState sets it to 0, 1 or 2 on entering states 5, 6 or 7,
     * and the attack branch picks the next state as 5 + comboStep, then 12 and 13 for steps 3 and
     * 4.
     */
    private int comboStep;
    /**
     * When set, every animation query and paint use the mount's animation (Game.animations indexed
     * by mount.attributes[6]) with the sequence attributes[7] + 4 instead of the player's own.
     */
    public Turret mount;
    /**
     * Hit-chain counter: each update outside state 20 adds 1 and each landed hit adds 20 and
     * rounds down to a multiple of 20, so stepCounter / 20 is the number of hits and the remainder
     * counts updates since the last hit.
     */
    private int stepCounter;
    public static int lastScore;
    /**
     * Compared in updateState against (minuteMark + 1) * 60000; each time it passes the next
     * multiple a life is added. init sets it back to 0.
     */
    public static int playTime;
    /**
     * Number of lives already awarded from playTime; shared by all instances and reset by init.
     */
    private static int minuteMark;
    /**
     * -1 when idle; states 20, 33 and 34 set it to 40, updateState lowers it by one per update
     * down to -1, paint skips odd ticks and tick 0 while it runs, and canBeHit refuses hits while
     * it is above 0.
     */
    private static int blinkTimer;
    /**
     * True while the player cycles through cycleSeqs; updateState then reacts only to codes 3, 11,
     * 4, 12 and 18 and skips the state dispatch. Every setState clears it.
     */
    public static boolean selecting;
    /**
     * Ids stored as decimal strings by recordShown, without duplicates.
     */
    private static Vector shownIds;
    /**
     * Remaining lives shared by all instances; die takes one away, playTime awards add one, and
     * state 36 forces it to 10.
     */
    public static int lives;
    /**
     * Set when a hit lands in hitEnemies or hitObjects and cleared at the start of each hit frame;
     * it lets a finished attack chain into the next one and stops frame time from being added in
     * updateState.
     */
    private boolean comboReady;
    /**
     * Queued chain requests: each update with input code 18 during an attack adds one, each
     * chained attack uses one, and entering states 5, 6 or 7 resets it to 0.
     */
    private int comboCharges;
    /**
     * Key sequence per rule; row i belongs to keyRules row i, and advanceCombos walks a row using
     * that row's IDX_STATUS as position. The last key of a row is the one that must stay held for
     * rules with IDX_NEEDS_KEY set.
     */
    private int[][] keyCombos;
    // column indices of a keyRules row
    private static int IDX_STATUS;
    /**
     * Column holding the rule's priority; a completed rule only replaces the code chosen so far in
     * the same update when its priority is strictly higher.
     */
    private static int IDX_PRIORITY;
    /**
     * Column counting updates since the rule last advanced; reset on every advance and every
     * clear.
     */
    private static int IDX_COUNTER;
    /**
     * Column that, when 1, keeps a completed rule alive for as long as the last key of its combo
     * stays held.
     */
    private static int IDX_NEEDS_KEY;
    /**
     * Column holding the input code that a completed rule writes into state.
     */
    private static int IDX_STATE;
    /**
     * Column holding how many updates an unfinished combo may wait before updateState resets it
     * (counter % period == 0).
     */
    private static int IDX_PERIOD;
    /**
     * One row per rule, laid out by the IDX_ columns above; changed by advanceCombos, updateState
     * and clearRule.
     */
    private int[][] keyRules;
    /**
     * Game.actors index of the enemy the player holds, or -1; set by the grab search in updateWalk
     * and released on entering states 1, 5, 6 or 7 or when the player is hit.
     */
    int targetIndex;
    /**
     * Number of landed hits pushed to LevelRenderer.setPendingValue; updateState drops it to 0
     * after more than 1000 ms without a hit.
     */
    public int attackCount;
    /**
     * System.currentTimeMillis() of the last landed hit, used for that timeout.
     */
    private long lastAttackTime;
    /**
     * Indexed by Game.currentLevel; each row lists values written into attributes[6] that the
     * selection mode cycles through.
     */
    private short[][] cycleSeqs;
    /**
     * Indexed by Game.currentLevel; code 28 swaps attributes[6] to the row's entry at seqIndex.
     */
    private short[][] alternateSeqs;
    /**
     * Entry of cycleSeqs highlighted during selection; setState resets it to lastSeqIndex, so a
     * choice that was not committed is dropped.
     */
    private int seqIndex;
    /**
     * Entry of cycleSeqs last committed with code 18.
     */
    private int lastSeqIndex;
    /**
     * True while an alternateSeqs entry is in attributes[6]; the next code 28 then goes to state
     * 41, which restores the cycleSeqs entry.
     */
    private boolean pendingSwap;
    /**
     * Static, so enableRemote switches every PlayerCharacter at once; while true, animation
     * queries go to remoteSprite, facing is forced to 1 and setState collapses requested states
     * into 2, 9 or 23.
     */
    private static boolean remoteControlled;
    private static AnimatedSprite remoteSprite;
    /**
     * Under remote control, chooses state 9 instead of 2 as the state that setState and the end of
     * states 23 and 24 fall back to.
     */
    public static boolean fastMode2;

    /**
     * contains compares with equals against the same decimal text that is stored, so calling this
     * with 7 twice leaves a single entry "7" in shownIds.
     */
    public static final void recordShown(int i) {
        if (!PlayerCharacter.shownIds.contains(String.valueOf(i))) {
            PlayerCharacter.shownIds.addElement(new StringBuffer().append("").append(i).toString());
        }
    }

    /**
     * Reports an animation event on the current frame (animFrames[0]) of sequence attributes[7],
     * but only while animFrames[1] is 0; updateState adds frame time to animFrames[1] after an
     * event, so a nonzero frame time turns this false until animFrames[1] is 0 again. The remote
     * and mount paths ask their own animation, the mount one at sequence attributes[7] + 4.
     */
    public final boolean isFrameDone() {
        boolean bl;
        if (remoteControlled) {
            bl = remoteSprite.hasEvent(this.attributes[7], this.animFrames[0]);
            // (bl ^ true) == false holds exactly when bl is true, so this needs both the event and
            // animFrames[1] == 0.
            if (this.animFrames[1] == 0 && (bl ^ true) == false) {
                return true;
            }
            return false;
        }
        if (this.mount != null) {
            bl = Game.animations[this.mount.attributes[6]].hasEvent(this.attributes[7] + 4, this.animFrames[0]);
            if (this.animFrames[1] == 0 && (bl ^ true) == false) {
                return true;
            }
            return false;
        }
        return super.isFrameDone();
    }

    /**
     * A hit frame is one whose reported hit strength is 1 to 7 while animFrames[1] is 0; 0 and 8
     * or more do not count. On the remote and mount paths the strength is passed to
     * SpriteActor.handleCheat before the test.
     */
    public final boolean isHitFrame() {
        int n;
        if (remoteControlled) {
            n = remoteSprite.getHitStrength(this.attributes[7], this.animFrames[0]);
            SpriteActor.handleCheat(n);
            if (this.animFrames[1] == 0 && n > 0 && n < 8) {
                return true;
            }
            return false;
        }
        if (this.mount != null) {
            n = Game.animations[this.mount.attributes[6]].getHitStrength(this.attributes[7] + 4, this.animFrames[0]);
            SpriteActor.handleCheat(n);
            if (this.animFrames[1] == 0 && n > 0 && n < 8) {
                return true;
            }
            return false;
        }
        return super.isHitFrame();
    }

    /**
     * Same three-way dispatch as isFrameDone: remote sprite, then the mount's sequence at
     * attributes[7] + 4, then SpriteActor's own lookup.
     */
    public final int getFrameSpeed() {
        int n;
        if (remoteControlled) {
            n = remoteSprite.getFrameSpeed(this.attributes[7], this.animFrames[0]);
            return n;
        }
        if (this.mount != null) {
            n = Game.animations[this.mount.attributes[6]].getFrameSpeed(this.attributes[7] + 4, this.animFrames[0]);
            return n;
        }
        return super.getFrameSpeed();
    }

    /**
     * Fetches box type 2 for the current frame, mirrors it horizontally when attributes[16] is 1
     * and moves it to the actor's position (attributes[8], attributes[9]). Example: a box spanning
     * x -5 to 20 becomes -20 to 5, then both ends shift by attributes[8]. hitEnemies, hitObjects,
     * updateWalk and the mounted fire call read it.
     */
    public final short[] getAttackBox() {
        if (remoteControlled) {
            short[] sArray = remoteSprite.getBox((byte)2, this.attributes[7], this.animFrames[0]);
            // The mirror negates and swaps elements 0 and 2 so the smaller x stays in element 0;
            // elements 1 and 3 are left as they are.
            if ((sArray[0] != 0 || sArray[0] != sArray[2]) && this.attributes[16] == 1) {
                short s = sArray[0];
                sArray[0] = (short)(-sArray[2]);
                sArray[2] = (short)(-s);
            }
            Collision.offsetRect(sArray, this.attributes[8], this.attributes[9]);
            return sArray;
        }
        if (this.mount != null) {
            short[] sArray = Game.animations[this.mount.attributes[6]].getBox((byte)2, this.attributes[7] + 4, this.animFrames[0]);
            if ((sArray[0] != 0 || sArray[0] != sArray[2]) && this.attributes[16] == 1) {
                short s = sArray[0];
                sArray[0] = (short)(-sArray[2]);
                sArray[2] = (short)(-s);
            }
            Collision.offsetRect(sArray, this.attributes[8], this.attributes[9]);
            return sArray;
        }
        return super.getAttackBox();
    }

    /**
     * Same lookup, mirror and offset as getAttackBox but for box type 1; canBeHit treats a null
     * result as not hittable.
     */
    public final short[] getBodyBox() {
        if (remoteControlled) {
            short[] sArray = remoteSprite.getBox((byte)1, this.attributes[7], this.animFrames[0]);
            if ((sArray[0] != 0 || sArray[0] != sArray[2]) && this.attributes[16] == 1) {
                short s = sArray[0];
                sArray[0] = (short)(-sArray[2]);
                sArray[2] = (short)(-s);
            }
            Collision.offsetRect(sArray, this.attributes[8], this.attributes[9]);
            return sArray;
        }
        if (this.mount != null) {
            short[] sArray = Game.animations[this.mount.attributes[6]].getBox((byte)1, this.attributes[7] + 4, this.animFrames[0]);
            if ((sArray[0] != 0 || sArray[0] != sArray[2]) && this.attributes[16] == 1) {
                short s = sArray[0];
                sArray[0] = (short)(-sArray[2]);
                sArray[2] = (short)(-s);
            }
            Collision.offsetRect(sArray, this.attributes[8], this.attributes[9]);
            return sArray;
        }
        return super.getBodyBox();
    }

    /**
     * Advances animFrames through the chosen animation. On the mount path nothing advances when
     * mount.attributes[6] is 0 or less, the computed sequence is negative, or Game.animations has
     * no entry there.
     */
    public final void updateFrame() {
        if (remoteControlled) {
            remoteSprite.advance(this.attributes[7], this.animFrames);
            return;
        }
        if (this.mount != null) {
            short s = this.mount.attributes[6];
            short s2 = (short)(this.attributes[7] + 4);
            if (s > 0 && s2 >= 0) {
                AnimatedSprite animatedSprite = Game.animations[s];
                if (animatedSprite == null) {
                    return;
                }
                animatedSprite.advance(s2, this.animFrames);
                return;
            }
            return;
        }
        super.updateFrame();
    }

    /**
     * Duration of the current sequence; setState stores it in stats[2], which the state branches
     * then pass to move as speed values.
     */
    public final int getSequenceLength() {
        int n;
        if (remoteControlled) {
            n = remoteSprite.getDuration(this.attributes[7]);
            return n;
        }
        if (this.mount != null) {
            n = Game.animations[this.mount.attributes[6]].getDuration(this.attributes[7] + 4);
            return n;
        }
        return super.getSequenceLength();
    }

    /**
     * Offset of the current sequence from the chosen animation, dispatched like the other queries.
     */
    public final int getFrameHeight() {
        if (remoteControlled) {
            return remoteSprite.getOffset(this.attributes[7]);
        }
        if (this.mount != null) {
            return Game.animations[this.mount.attributes[6]].getOffset(this.attributes[7] + 4);
        }
        return super.getFrameHeight();
    }

    /**
     * Unlike the other queries, the plain path reads Game.animations[attributes[6]] directly
     * instead of calling SpriteActor. hitEnemies adds the result to 13 to pick the struck enemy's
     * state, so kind 0 gives 13 and kind 2 gives 15.
     */
    public final int getHitKind() {
        int n;
        if (remoteControlled) {
            n = remoteSprite.getHitKind(this.attributes[7], this.animFrames[0]);
            return n;
        }
        if (this.mount != null) {
            n = Game.animations[this.mount.attributes[6]].getHitKind(this.attributes[7] + 4, this.animFrames[0]);
            return n;
        }
        n = Game.animations[this.attributes[6]].getHitKind(this.attributes[7], this.animFrames[0]);
        return n;
    }

    /**
     * Resets the player for a new run: direction and facing come from attributes[15] and [16],
     * stats[8] (added to damage in takeHit when an actor is the attacker) from attributes[22],
     * health stats[4], respawn health stats[5] and stats[7] from attributes[21], stats[21] from
     * attributes[24], and stats[6] starts at 0. The shared playTime, minuteMark and blinkTimer are
     * reset too, so a new run starts with no life awards pending and no blink.
     */
    public final void init() {
        minuteMark = 0;
        this.stats = new short[22];
        this.direction = this.attributes[15];
        this.facing = this.attributes[16];
        this.stats[8] = this.attributes[22];
        this.stats[4] = this.attributes[21];
        this.stats[5] = this.attributes[21];
        this.stats[6] = 0;
        this.stats[7] = this.attributes[21];
        this.stats[21] = this.attributes[24];
        playTime = 0;
        blinkTimer = -1;
        this.lastSeqIndex = 0;
        this.seqIndex = 0;
        this.pendingSwap = false;
        // Registers nine shot entries with identical arguments; paint draws shots[8], and
        // updateState and setState change it through updateShot.
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        this.addShot(Game.shotKind, (short)31, 210, 35, 0, 0, false, (byte)0, 100);
        // Under remote control the player starts in state 2, which setState turns into 9 when
        // fastMode2 is set.
        if (remoteControlled) {
            this.setState((short)2);
        }
    }

    /**
     * Chooses the frame for the new attributes[3]. The remote path sets frame 1 for states 0 and
     * 2, 2 for 9 and 3 for 23 and keeps the frame otherwise; the plain path uses stateFrames,
     * skipping state 100.
     */
    public final void onStateChanged() {
        if (remoteControlled) {
            switch (this.attributes[3]) {
                case 2: 
                case 0: {
                    this.setFrame((short)1);
                    break;
                }
                case 9: {
                    this.setFrame((short)2);
                    break;
                }
                case 23: {
                    this.setFrame((short)3);
                }
            }
            return;
        }
        if (this.attributes[3] == 100) {
            return;
        }
        super.setFrame(PlayerCharacter.stateFrames[this.attributes[3]][0]);
    }

    /**
     * Runs one update: builds the input code, settles the combo rules, updates facing, direction
     * and counters, handles the selection modes, then dispatches on attributes[3]; afterwards it
     * charges frame time and updates shot 8 from the tile under the player. It returns false on
     * every path, including the early returns for a life award, a swap request and selection mode.
     */
    public final boolean updateState() {
        boolean bl;
        // The hit counter expires more than 1000 ms after the last hit, and the cleared value 0 is
        // pushed to LevelRenderer.
        if (this.attackCount > 0 && System.currentTimeMillis() - this.lastAttackTime > 1000L) {
            this.attackCount = 0;
            LevelRenderer.setPendingValue(this.attackCount);
        }
        // Two-key combinations are tested before single keys so they win: holding 65 and 260
        // together gives 5, not 1. Key values are passed to InputKeys as they stand.
        this.state = 0;
        if (InputKeys.isHeld(65) && InputKeys.isHeld(260)) {
            this.state = 5;
        } else if (InputKeys.isHeld(65) && InputKeys.isHeld(1032)) {
            this.state = 6;
        } else if (InputKeys.isHeld(4098) && InputKeys.isHeld(260)) {
            this.state = 7;
        } else if (InputKeys.isHeld(4098) && InputKeys.isHeld(1032)) {
            this.state = 8;
        } else if (InputKeys.isHeld(65)) {
            this.state = 1;
        } else if (InputKeys.isHeld(4098)) {
            this.state = 2;
        } else if (InputKeys.isHeld(260)) {
            this.state = 3;
        } else if (InputKeys.isHeld(1032)) {
            this.state = 4;
        }
        // n is the row whose code currently sits in state, starting at row 0, which is disabled
        // with priority -1. A completed row takes over when no key is held, or when its priority
        // beats row n; since row 0 has priority -1, any completed rule overrides a held-key code.
        // Example: holding 65 gives state 1, and a completed row 5 (priority 1) then sets state 9.
        int n = 0;
        int n2 = 0;
        while (n2 < this.keyRules.length) {
            if (this.keyRules[n2][IDX_STATUS] == -1) {
                if (this.state == 0) {
                    this.state = this.keyRules[n2][IDX_STATE];
                    n = n2;
                    // A completed row is consumed at once unless IDX_NEEDS_KEY is 1 and the last
                    // key of its combo is still held; rows 1 to 4 therefore keep producing their
                    // code every update while their key is down.
                    if (this.keyRules[n2][IDX_NEEDS_KEY] != 1 || !InputKeys.isHeld(this.keyCombos[n2][this.keyCombos[n2].length - 1])) {
                        this.clearRule(n2);
                    }
                } else if (this.keyRules[n2][IDX_PRIORITY] > this.keyRules[n][IDX_PRIORITY]) {
                    // The row it displaces is reset so only the winning rule stays completed.
                    this.clearRule(n);
                    this.state = this.keyRules[n2][IDX_STATE];
                    n = n2;
                    if (this.keyRules[n2][IDX_NEEDS_KEY] != 1 || !InputKeys.isHeld(this.keyCombos[n2][this.keyCombos[n2].length - 1])) {
                        this.clearRule(n2);
                    }
                }
            } else if (this.keyRules[n2][IDX_STATUS] >= 0) {
                this.keyRules[n2][IDX_COUNTER]++;
                if (this.keyRules[n2][IDX_COUNTER] % this.keyRules[n2][IDX_PERIOD] == 0) {
                    this.clearRule(n2);
                }
            }
            ++n2;
        }
        // Codes 3, 5, 7 and 11, 13, 15 set facing 0, codes 4, 6, 8 and 12, 14, 16 set facing 1;
        // any other code keeps the last facing.
        this.aligned = false;
        switch (this.state) {
            case 3: 
            case 5: 
            case 7: 
            case 11: 
            case 13: 
            case 15: {
                this.facing = 0;
                break;
            }
            case 4: 
            case 6: 
            case 8: 
            case 12: 
            case 14: 
            case 16: {
                this.facing = 1;
            }
        }
        // Codes 1 to 8 map to directions 2, 3, 0, 1, 4, 5, 6, 7, and codes 9 to 16 map to the same
        // directions as codes 1 to 8 (9 like 1, 10 like 2, and so on); any other code leaves
        // direction unchanged.
        switch (this.state) {
            case 1: 
            case 9: {
                this.direction = 2;
                break;
            }
            case 2: 
            case 10: {
                this.direction = 3;
                break;
            }
            case 3: 
            case 11: {
                this.direction = 0;
                break;
            }
            case 4: 
            case 12: {
                this.direction = 1;
                break;
            }
            case 5: 
            case 13: {
                this.direction = 4;
                break;
            }
            case 6: 
            case 14: {
                this.direction = 5;
                break;
            }
            case 7: 
            case 15: {
                this.direction = 6;
                break;
            }
            case 8: 
            case 16: {
                this.direction = 7;
            }
        }
        // aligned marks input pointing opposite to the current direction in attributes[15]; it was
        // reset above, so it only reflects this update's input.
        if (this.direction == 2 && this.attributes[15] == 3) {
            this.aligned = true;
        } else if (this.direction == 3 && this.attributes[15] == 2) {
            this.aligned = true;
        } else if (this.direction == 0 && this.attributes[15] == 1) {
            this.aligned = true;
        } else if (this.direction == 1 && this.attributes[15] == 0) {
            this.aligned = true;
        } else if (this.direction == 4 && this.attributes[15] == 7) {
            this.aligned = true;
        } else if (this.direction == 7 && this.attributes[15] == 4) {
            this.aligned = true;
        } else if (this.direction == 5 && this.attributes[15] == 6) {
            this.aligned = true;
        } else if (this.direction == 6 && this.attributes[15] == 5) {
            this.aligned = true;
        }
        // The hit-chain counter runs only outside state 20 and while SpriteActor.showPaths is off.
        if (this.attributes[3] != 20 && !SpriteActor.showPaths) {
            ++this.stepCounter;
        }
        // Example: two hits leave stepCounter at 40; after 19 more updates it is 59, 59 % 20 is
        // 19, so 59 / 20 = 2 hits are compared with Game.bestScore and the counter restarts at 0.
        // A hit inside that window lifts the counter to the next multiple of 20 and keeps the
        // chain going.
        if (this.stepCounter % 20 == 19) {
            if (this.stepCounter / 20 > Game.bestScore) {
                Game.bestScore = this.stepCounter / 20;
            }
            this.stepCounter = 0;
        }
        // A life is awarded per 60000 of playTime, but only on an update where the current
        // animation has finished, and the method returns at once so nothing else runs that update.
        // With playTime at 125000 and minuteMark 0, two awards follow on later qualifying updates,
        // for the 60000 and 120000 marks.
        if (playTime >= (minuteMark + 1) * 60000 && this.isAnimFinished()) {
            ++lives;
            ++minuteMark;
            Game.showMessage(1, ":1", 16579514, 6369797);
            return false;
        }
        // Shooting is tied to the animation event and is checked before the state branches.
        if (this.isFrameDone()) {
            this.doShoot();
        }
        // The blink countdown stops at -1, its idle value.
        if (blinkTimer >= 0) {
            --blinkTimer;
        }
        // Code 27 opens selection only when the level has more than one cycle set and stats[6] has
        // reached stats[7]; otherwise message 8 or 6 is shown. State 38 fills stats[6] to
        // stats[7], and a committed choice sets it back to 0.
        if (this.state == 27) {
            if (this.cycleSeqs[Game.currentLevel].length > 1) {
                if (this.stats[6] < this.stats[7]) {
                    Game.showMessage(8, "", 16579514, 6369797);
                } else {
                    selecting = true;
                    this.advanceSequence();
                }
            } else {
                Game.showMessage(6, "", 16579514, 6369797);
            }
        }
        // Code 28 toggles the alternate set while selection is off: the first request writes the
        // alternateSeqs entry for seqIndex into attributes[6] and plays state 40; the next one
        // plays state 41, which restores the cycle set when it ends. A level without alternate
        // sets shows message 5.
        if (!selecting && this.state == 28) {
            if (this.alternateSeqs[Game.currentLevel].length != 0) {
                if (this.pendingSwap) {
                    this.setState((short)41);
                    return false;
                }
                this.attributes[6] = this.alternateSeqs[Game.currentLevel][this.seqIndex];
                this.pendingSwap = true;
                this.setState((short)40);
                return false;
            }
            Game.showMessage(5, "", 16579514, 6369797);
        }
        // While selecting, codes 3 and 11 step back and wrap (with three sets, 0 goes to 2), codes
        // 4 and 12 step forward, and code 18 commits. A changed choice is written to
        // attributes[6], stats[6] is emptied and state 39 plays; committing the same choice just
        // leaves selection.
        if (selecting) {
            if (this.state == 3 || this.state == 11) {
                if (this.seqIndex > 0) {
                    --this.seqIndex;
                } else {
                    this.seqIndex = this.cycleSeqs[Game.currentLevel].length - 1;
                }
            }
            if (this.state == 4 || this.state == 12) {
                this.advanceSequence();
            }
            if (this.state == 18) {
                if (this.lastSeqIndex != this.seqIndex) {
                    this.lastSeqIndex = this.seqIndex;
                    this.attributes[6] = this.cycleSeqs[Game.currentLevel][this.seqIndex];
                    bl = true;
                } else {
                    bl = false;
                }
                if (bl) {
                    this.stats[6] = 0;
                    this.setState((short)39);
                    this.pendingSwap = false;
                    return false;
                }
                selecting = false;
            }
            return false;
        }
        // Per-state behaviour, keyed by the actor state attributes[3]; most branches return to
        // state 0 once their animation finishes.
        switch (this.attributes[3]) {
            case 0: {
                if (remoteControlled) {
                    switch (this.state) {
                        case 1: {
                            this.move(2, 0, 1);
                            break;
                        }
                        case 2: {
                            this.move(3, 0, 1);
                        }
                    }
                    break;
                }
                // Idle: after more than 40 updates without input the player goes to state 21;
                // codes 1 to 8 start walking (turning first if needed), 9 to 16 go to state 2, 18
                // tries to pick up an item, and the remaining codes map to fixed states.
                switch (this.state) {
                    case 0: {
                        ++this.stateTimer;
                        if (this.stateTimer <= 40) break;
                        this.setState((short)21);
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: {
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                            this.setState((short)1);
                            break;
                        }
                        this.setState((short)1);
                        break;
                    }
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 16: {
                        this.setState((short)2);
                        break;
                    }
                    case 17: {
                        this.setState((short)3);
                        break;
                    }
                    // The first item in Game.itemIds whose Turret accepts this player applies its
                    // effect to Game.player, giving state 19; with no taker the code becomes an
                    // attack in state 5.
                    case 18: {
                        bl = false;
                        int n3 = 0;
                        while (n3 < Game.itemCount) {
                            Turret turret;
                            if ((turret = (Turret)Game.getActor(Game.itemIds[n3])) != null && turret.canBePickedBy(this)) {
                                turret.applyEffect(Game.player);
                                bl = true;
                                break;
                            }
                            ++n3;
                        }
                        if (!bl) {
                            this.setState((short)5);
                            break;
                        }
                        this.setState((short)19);
                        break;
                    }
                    case 19: {
                        this.setState((short)11);
                        break;
                    }
                    case 20: {
                        this.setState((short)12);
                        break;
                    }
                    case 21: {
                        this.setState((short)13);
                        break;
                    }
                    case 22: {
                        this.setState((short)9);
                        break;
                    }
                }
                break;
            }
            case 1: {
                this.updateWalk();
                break;
            }
            // State 9 moves and hits. Under remote control input nudges the player by half of
            // stats[2] on each axis (stats[2] 10 and code 5 give -5, -5) before the regular move
            // in direction 1.
            case 9: {
                this.hitEnemies();
                if (remoteControlled) {
                    switch (this.state) {
                        case 1: {
                            this.move(-1, 0, -this.stats[2] / 2);
                            break;
                        }
                        case 2: {
                            this.move(-1, 0, this.stats[2] / 2);
                            break;
                        }
                        case 3: {
                            this.move(-1, -this.stats[2] / 2, 0);
                            break;
                        }
                        case 4: {
                            this.move(-1, this.stats[2] / 2, 0);
                            break;
                        }
                        case 5: {
                            this.move(-1, -this.stats[2] / 2, -this.stats[2] / 2);
                            break;
                        }
                        case 6: {
                            this.move(-1, this.stats[2] / 2, -this.stats[2] / 2);
                            break;
                        }
                        case 7: {
                            this.move(-1, -this.stats[2] / 2, this.stats[2] / 2);
                            break;
                        }
                        case 8: {
                            this.move(-1, this.stats[2] / 2, this.stats[2] / 2);
                        }
                    }
                    this.move(1, this.stats[2], this.stats[2]);
                    break;
                }
                // Without input the state ends to 0 when its animation finishes, and with a
                // direction code it ends to 2; for codes 0 to 16 the player keeps moving along
                // attributes[15] at stats[2] meanwhile.
                switch (this.state) {
                    case 0: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: {
                        if (this.isAnimFinished()) {
                            this.setState((short)2);
                        }
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 16: {
                        if (this.isAnimFinished()) {
                            this.setState((short)2);
                        }
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 17: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 18: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 19: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 20: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 21: {
                        if (this.isAnimFinished()) {
                            this.setState((short)0);
                        }
                        break;
                    }
                }
                break;
            }
            // State 2 works like state 9 but does not end on animation finish while input is held,
            // and it stops to state 0 as soon as the input points opposite the current direction.
            case 2: {
                this.hitEnemies();
                if (remoteControlled) {
                    switch (this.state) {
                        case 1: {
                            this.move(-1, 0, -this.stats[2] / 2);
                            break;
                        }
                        case 2: {
                            this.move(-1, 0, this.stats[2] / 2);
                            break;
                        }
                        case 3: {
                            this.move(-1, -this.stats[2] / 2, 0);
                            break;
                        }
                        case 4: {
                            this.move(-1, this.stats[2] / 2, 0);
                            break;
                        }
                        case 5: {
                            this.move(-1, -this.stats[2] / 2, -this.stats[2] / 2);
                            break;
                        }
                        case 6: {
                            this.move(-1, this.stats[2] / 2, -this.stats[2] / 2);
                            break;
                        }
                        case 7: {
                            this.move(-1, -this.stats[2] / 2, this.stats[2] / 2);
                            break;
                        }
                        case 8: {
                            this.move(-1, this.stats[2] / 2, this.stats[2] / 2);
                        }
                    }
                    this.move(1, this.stats[2], this.stats[2]);
                    break;
                }
                if (this.aligned) {
                    this.setState((short)0);
                    break;
                }
                switch (this.state) {
                    // Without input stateTimer counts down from 0 (a positive value is first set
                    // to -1); once it passes -5 the state ends, so the sixth idle update returns
                    // the player to 0.
                    case 0: {
                        if (this.stateTimer > 0) {
                            this.stateTimer = -1;
                        } else {
                            --this.stateTimer;
                        }
                        if (this.stateTimer < -5) {
                            this.setState((short)0);
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: {
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 16: {
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                        }
                        this.move(this.attributes[15], this.stats[2], this.stats[2]);
                        break;
                    }
                    case 17: {
                        this.setState((short)4);
                        break;
                    }
                    case 18: {
                        this.setState((short)9);
                        break;
                    }
                    case 19: {
                        this.setState((short)11);
                        break;
                    }
                    case 20: {
                        this.setState((short)12);
                        break;
                    }
                    case 21: {
                        this.setState((short)13);
                        break;
                    }
                    case 22: {
                        this.setState((short)9);
                    }
                }
                break;
            }
            // Attack states. On an animation event a mounted player whose mount.stats[13] is 0 or
            // more fires through the mount on hit frames; otherwise hitEnemies resolves the hit.
            // Direction is then realigned with facing.
            case 5: 
            case 6: 
            case 7: 
            case 12: 
            case 13: {
                if (this.isFrameDone()) {
                    if (this.mount != null && this.mount.stats[13] >= 0) {
                        if (this.mount != null && this.isHitFrame()) {
                            // The mount's attributes[37] picks the sound: 1 plays 7, 2 plays 5, 3
                            // plays 6, anything else none.
                            switch (this.mount.attributes[37]) {
                                case 1: {
                                    Game.sound.play(7);
                                    break;
                                }
                                case 2: {
                                    Game.sound.play(5);
                                    break;
                                }
                                case 3: {
                                    Game.sound.play(6);
                                }
                            }
                            short s = this.getAttackBox()[0];
                            short s2 = this.getAttackBox()[1];
                            // fire receives whether attributes[16] is 1, element 0 of the attack
                            // box, the actor's y, and the absolute difference between the box's
                            // element 1 and that y.
                            this.mount.fire(this.attributes[16] == 1, s, this.attributes[9], Math.abs(s2 - this.attributes[9]));
                        }
                    } else {
                        this.hitEnemies();
                    }
                    this.direction = SpriteActor.isOne(this.attributes[16]);
                    this.applyDirection();
                }
                // With no input, a finished attack chains when a hit landed and a charge is
                // queued: comboStep 1 and 2 give states 6 and 7, 3 gives 12 and 4 gives 13, and
                // beyond 4 comboStep goes back to 0. Without a chain the player returns to 0.
                // Entering 5, 6 or 7 clears comboCharges, so each link needs a fresh charge.
                switch (this.state) {
                    case 0: {
                        if (this.isAnimFinished()) {
                            if (this.comboReady && this.comboCharges > 0) {
                                --this.comboCharges;
                                ++this.comboStep;
                                if (this.comboStep <= 2) {
                                    this.setState((short)(5 + this.comboStep));
                                    break;
                                }
                                if (this.comboStep == 3) {
                                    this.setState((short)12);
                                }
                                if (this.comboStep == 4) {
                                    this.setState((short)13);
                                }
                                if (this.comboStep <= 4) break;
                                this.comboStep = 0;
                                break;
                            }
                            this.setState((short)0);
                        }
                        break;
                    }
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: {
                        if (this.isAnimFinished()) {
                            this.setState((short)1);
                        }
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                            break;
                        }
                        break;
                    }
                    case 9: 
                    case 10: 
                    case 11: 
                    case 12: 
                    case 13: 
                    case 14: 
                    case 15: 
                    case 16: {
                        if (this.isAnimFinished()) {
                            this.setState((short)2);
                        }
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                            break;
                        }
                        break;
                    }
                    case 17: {
                        this.setState((short)3);
                        break;
                    }
                    // Code 18 during an attack queues a charge every update it is seen. When the
                    // animation ends, a landed hit plus a charge advances comboStep, otherwise it
                    // restarts at 0; steps 0 to 2 pick states 5 to 7, and a step of 3 wraps to
                    // state 5 with comboStep 0.
                    case 18: {
                        ++this.comboCharges;
                        if (this.isAnimFinished()) {
                            if (this.comboReady && this.comboCharges > 0) {
                                --this.comboCharges;
                                ++this.comboStep;
                            } else {
                                this.comboStep = 0;
                            }
                            if (this.comboStep <= 2) {
                                this.setState((short)(5 + this.comboStep));
                                break;
                            }
                            this.comboStep = 0;
                            this.setState((short)(5 + this.comboStep));
                        }
                        break;
                    }
                    case 19: {
                        this.setState((short)11);
                        break;
                    }
                    case 20: {
                        this.setState((short)12);
                        break;
                    }
                    case 21: {
                        this.setState((short)13);
                        break;
                    }
                    case 22: {
                        this.setState((short)9);
                    }
                }
                break;
            }
            // State 11 counts up stateTimer, lets direction codes turn the player, hits on hit
            // frames and keeps moving until the animation finishes.
            case 11: {
                ++this.stateTimer;
                switch (this.state) {
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: 
                    case 7: 
                    case 8: {
                        if (this.attributes[15] != this.direction) {
                            this.applyFacing();
                            this.applyDirection();
                            break;
                        }
                        break;
                    }
                }
                this.hitEnemies();
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            // State 14 follows a grab from updateWalk. Holding 3/11 or 4/12 for more than 3
            // updates, or codes 25/26 at once, turns the player to facing and direction 0 or 1 and
            // enters state 18; code 18 restarts state 18 directly.
            case 14: {
                ++this.stateTimer;
                switch (this.state) {
                    case 3: 
                    case 11: {
                        if (this.stateTimer <= 3) break;
                        this.facing = 0;
                        this.direction = 0;
                        this.applyFacing();
                        this.applyDirection();
                        this.setState((short)18);
                        break;
                    }
                    case 25: {
                        this.facing = 0;
                        this.direction = 0;
                        this.applyFacing();
                        this.applyDirection();
                        this.setState((short)18);
                        break;
                    }
                    // Once stateTimer is past 3, codes 4 and 12 fall through into the code 26
                    // handling.
                    case 4: 
                    case 12: {
                        if (this.stateTimer <= 3) break;
                    }
                    case 26: {
                        this.facing = 1;
                        this.direction = 1;
                        this.applyFacing();
                        this.applyDirection();
                        this.setState((short)18);
                        break;
                    }
                    case 18: {
                        this.setState((short)18);
                    }
                }
                break;
            }
            // State 18: on an animation event with a held target, the target is placed one unit
            // beside the player (x - 1 when facing 0, x + 1 otherwise, y - 1), set to state 20 and
            // given (strength - 1) * 20 through takeHit, so strength 3 passes 40. Code 20 switches
            // to state 12.
            case 18: {
                if (this.isFrameDone() && this.targetIndex != -1) {
                    Game.actors[this.targetIndex].direction = SpriteActor.isOne(this.attributes[16]);
                    Game.actors[this.targetIndex].facing = this.attributes[16];
                    if (this.attributes[16] == 0) {
                        Game.actors[this.targetIndex].attributes[8] = (short)(this.attributes[8] - 1);
                    } else {
                        Game.actors[this.targetIndex].attributes[8] = (short)(this.attributes[8] + 1);
                    }
                    Game.actors[this.targetIndex].attributes[9] = (short)(this.attributes[9] - 1);
                    Game.actors[this.targetIndex].setState((short)20);
                    int n3 = 0;
                    if (this.mount == null) {
                        n3 = Game.animations[this.attributes[6]].getHitStrength(this.attributes[7], this.animFrames[0]);
                    } else {
                        n3 = Game.animations[this.mount.attributes[6]].getHitStrength(this.attributes[7] + 4, this.animFrames[0]);
                    }
                    Game.actors[this.targetIndex].takeHit(this, (n3 - 1) * 20);
                }
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                switch (this.state) {
                    case 20: {
                        this.setState((short)12);
                        break;
                    }
                }
                break;
            }
            case 19: {
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                break;
            }
            case 20: {
                this.hitEnemies();
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                break;
            }
            // State 21 ends to 0 when its animation finishes or as soon as any input code above 0
            // arrives.
            case 21: {
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                if (this.state <= 0) break;
                this.setState((short)0);
                break;
            }
            case 22: {
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                this.hitEnemies();
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            // States 23 and 24 keep moving; at their end a remote player returns to 9 or 2
            // depending on fastMode2, others to 0.
            case 23: 
            case 24: {
                if (this.isAnimFinished()) {
                    if (remoteControlled) {
                        if (fastMode2) {
                            this.setState((short)9);
                        } else {
                            this.setState((short)2);
                        }
                    } else {
                        this.setState((short)0);
                    }
                }
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            // States 25 and 29 keep moving until their animation ends and then continue in state
            // 22.
            case 25: {
                if (this.isAnimFinished()) {
                    this.setState((short)22);
                }
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            case 29: {
                if (this.isAnimFinished()) {
                    this.setState((short)22);
                }
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            // States 33 and 34 are the dying states: die runs each update and acts once the
            // animation has finished.
            case 33: 
            case 34: {
                this.die();
                break;
            }
            // State 36 sets stats[8] to attributes[22] + 5000 and holds lives at 10 on every
            // update while hitting, until its animation ends.
            case 36: {
                this.stats[8] = (short)(this.attributes[22] + 5000);
                lives = 10;
                this.hitEnemies();
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                    break;
                }
                break;
            }
            // State 37 sets stats[2] to 12 and steers by input: codes 1, 5, 6, 9, 13, 14 steer to
            // direction 5, codes 2, 7, 8, 10, 15, 16 to 7, and codes 0, 3, 4, 11, 12 to 1, while
            // hitting and moving.
            case 37: {
                switch (this.state) {
                    case 1: 
                    case 6: 
                    case 9: 
                    case 14: {
                        this.stats[2] = 12;
                        this.direction = 5;
                        this.applyDirection();
                        break;
                    }
                    case 2: 
                    case 8: 
                    case 10: 
                    case 16: {
                        this.stats[2] = 12;
                        this.direction = 7;
                        this.applyDirection();
                        break;
                    }
                    case 3: 
                    case 4: 
                    case 11: 
                    case 12: {
                        this.stats[2] = 12;
                        this.direction = 1;
                        this.applyDirection();
                        break;
                    }
                    case 5: 
                    case 13: {
                        this.stats[2] = 12;
                        this.direction = 5;
                        this.applyDirection();
                        break;
                    }
                    case 0: {
                        this.stats[2] = 12;
                        this.direction = 1;
                        this.applyDirection();
                        break;
                    }
                    case 7: 
                    case 15: {
                        this.stats[2] = 12;
                        this.direction = 7;
                        this.applyDirection();
                    }
                }
                this.hitEnemies();
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            // State 38 follows a respawn in die: stats[6] is filled to stats[7] and x moves to
            // Game.cameraX + 120 unless Game.map.getTile with type 2 returns 1 there; it hits
            // while its animation plays and then returns to 0.
            case 38: {
                this.stats[6] = this.stats[7];
                if (Game.map.getTile((byte)2, Game.cameraX + 120, this.attributes[9]) != 1) {
                    this.attributes[8] = (short)(Game.cameraX + 120);
                }
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                this.hitEnemies();
                break;
            }
            case 39: {
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                }
                break;
            }
            case 40: {
                if (this.isAnimFinished()) {
                    this.setState((short)0);
                    break;
                }
                break;
            }
            // State 41 completes the return from the alternate set: only when its animation ends
            // does attributes[6] go back to the cycleSeqs entry and pendingSwap clear.
            case 41: {
                if (!this.isAnimFinished()) break;
                this.setState((short)0);
                this.attributes[6] = this.cycleSeqs[Game.currentLevel][this.seqIndex];
                this.pendingSwap = false;
                break;
            }
            // State 100 walks toward targetX and targetY through walkToTarget.
            case 100: {
                this.walkToTarget();
            }
        }
        // Frame time is added after an event while no hit has landed; because isFrameDone needs
        // animFrames[1] to be 0, a nonzero frame time makes later event checks false until it is 0
        // again.
        if (this.isFrameDone() && !this.comboReady) {
            this.animFrames[1] += this.getFrameTime();
        }
        // Standing where Game.map.getTile with type 2 returns 3 turns active on and updates shot 8
        // once with -1; anywhere else turns it off and updates shot 8 with 0 every update.
        // setState reads active to choose shot kind 6 or 7.
        if (Game.map.getTile((byte)2, this.attributes[8], this.attributes[9]) == 3) {
            if (!this.active) {
                this.active = true;
                this.updateShot(8, Game.shotKind, (short)6, this.attributes[8], this.attributes[9], false, (byte)-1);
            }
        } else {
            this.active = false;
            this.updateShot(8, Game.shotKind, (short)6, this.attributes[8], this.attributes[9], false, (byte)0);
        }
        return false;
    }

    /**
     * Walking: on an animation event with nothing held, the first enemy that is near, busy,
     * hittable and inside the attack box is grabbed. It is turned with SpriteActor.invert, set to
     * state 10 and placed one unit beside the player (x - 1 when facing 0, x + 1 otherwise, y -
     * 1), and the player enters state 14. Otherwise input is handled like idle, except that codes
     * 9 to 16 do nothing and opposite input stops the walk.
     */
    public final void updateWalk() {
        boolean bl;
        int n;
        if (this.isFrameDone() && this.targetIndex == -1) {
            bl = false;
            this.targetIndex = -1;
            n = 0;
            while (n < Game.enemyCount) {
                if (!(Game.actors[Game.enemyIds[n]] == null || !this.isNear(Game.actors[Game.enemyIds[n]]) || !Game.actors[Game.enemyIds[n]].isBusy() || !Game.actors[Game.enemyIds[n]].canBeHit() || !Collision.rectsIntersect(this.getAttackBox(), Game.actors[Game.enemyIds[n]].getBodyBox()))) {
                    this.targetIndex = Game.enemyIds[n];
                    bl = true;
                    break;
                }
                ++n;
            }
            if (bl) {
                Game.actors[this.targetIndex].facing = SpriteActor.invert(this.attributes[16]);
                Game.actors[this.targetIndex].setState((short)10);
                if (this.attributes[16] == 0) {
                    Game.actors[this.targetIndex].attributes[8] = (short)(this.attributes[8] - 1);
                } else {
                    Game.actors[this.targetIndex].attributes[8] = (short)(this.attributes[8] + 1);
                }
                Game.actors[this.targetIndex].attributes[9] = (short)(this.attributes[9] - 1);
                this.setState((short)14);
                return;
            }
        }
        if (this.aligned) {
            this.setState((short)0);
            return;
        }
        // Code 0 ends the walk by re-entering state 0.
        switch (this.state) {
            case 0: {
                this.setState((short)0);
                break;
            }
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
            case 6: 
            case 7: 
            case 8: {
                if (this.attributes[15] != this.direction) {
                    this.applyFacing();
                    this.applyDirection();
                }
                this.move(this.attributes[15], this.stats[2], this.stats[2]);
                break;
            }
            case 9: 
            case 10: 
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: {
                break;
            }
            case 17: {
                this.setState((short)3);
                break;
            }
            case 18: {
                bl = false;
                n = 0;
                while (n < Game.itemCount) {
                    Turret turret;
                    if ((turret = (Turret)Game.getActor(Game.itemIds[n])) != null && turret.canBePickedBy(this)) {
                        turret.applyEffect(Game.player);
                        bl = true;
                        break;
                    }
                    ++n;
                }
                if (!bl) {
                    this.setState((short)5);
                    break;
                }
                this.setState((short)19);
                break;
            }
            case 19: {
                this.setState((short)11);
                break;
            }
            case 20: {
                this.setState((short)12);
                break;
            }
            case 21: {
                this.setState((short)13);
                break;
            }
            case 22: {
                this.setState((short)9);
            }
        }
    }

    /**
     * Called every update of states 33 and 34. When the animation has finished a life is taken: at
     * 0 or fewer the actor gets flag 8192 and loses flags 16 and 8, which canBeHit, takeHit and
     * takeDamage test; otherwise health is restored from stats[5] and state 38 starts. Example:
     * lives 1 becomes 0, so the player is flagged instead of respawning.
     */
    public final void die() {
        if (this.isAnimFinished()) {
            if (--lives <= 0) {
                this.setFlags(8192);
                this.clearFlags(16);
                this.clearFlags(8);
            } else {
                this.stats[4] = this.stats[5];
                this.setState((short)38);
            }
        }
        this.move(this.attributes[15], this.stats[2], this.stats[2]);
    }

    /**
     * Scripted walk: x is closed first (direction 1 toward a larger targetX, 0 toward a smaller
     * one), then y (3 toward larger, 2 toward smaller); when already there direction 1 is kept.
     * Each failed move adds to blockedMoves.
     */
    public final void walkToTarget() {
        int n = 1;
        if (this.attributes[8] < this.targetX) {
            n = 1;
        } else if (this.attributes[8] > this.targetX) {
            n = 0;
        } else if (this.attributes[9] < this.targetY) {
            n = 3;
        } else if (this.attributes[9] > this.targetY) {
            n = 2;
        }
        if (n != this.attributes[15]) {
            this.setDirection((short)n);
        }
        this.facing = SpriteActor.toIndex((short)n);
        this.applyFacing();
        if (!this.move(this.attributes[15], 0, 0)) {
            ++this.blockedMoves;
        }
        // snap onto the target once it has been passed
        switch (this.attributes[15]) {
            case 0: {
                if (this.posX < this.targetX) {
                    this.attributes[8] = this.targetX;
                    break;
                }
                break;
            }
            case 1: {
                if (this.posX > this.targetX) {
                    this.attributes[8] = this.targetX;
                    break;
                }
                break;
            }
            case 2: {
                if (this.posY < this.targetY) {
                    this.attributes[9] = this.targetY;
                    break;
                }
                break;
            }
            case 3: {
                if (this.posY > this.targetY) {
                    this.attributes[9] = this.targetY;
                }
            }
        }
        // The walk ends on reaching the target exactly or after 4 blocked moves: the player idles,
        // turns to targetDirection and, if flag 2048 was set, clears it and lowers
        // SpriteActor.walkers once.
        if (this.blockedMoves >= 4 || this.attributes[8] == this.targetX && this.attributes[9] == this.targetY) {
            this.setState((short)0);
            this.setDirection(this.targetDirection);
            this.facing = SpriteActor.toIndex(this.targetDirection);
            this.applyFacing();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                --SpriteActor.walkers;
            }
        }
    }

    /**
     * Draws the player's own animation (remoteSprite under remote control) or, when mounted, the
     * mount's animation at sequence attributes[7] + 4 followed by the mount itself, mirrored when
     * attributes[16] is 1. Popups, the pending value and messages are drawn at y, y - 50 and y -
     * 55 only while flag 8192 is clear; shot 8 is always drawn.
     */
    public final void paint(Graphics graphics, int n, int n2) {
        boolean bl;
        if (this.mount == null) {
            AnimatedSprite animatedSprite = this.getAnimation();
            if (remoteControlled) {
                animatedSprite = remoteSprite;
            }
            if (animatedSprite == null) {
                return;
            }
            // Type flag 4 selects drawWithPalette with a null palette; other actors use drawParts.
            if (this.hasTypeFlag(4)) {
                bl = false;
                // while blinking, draw only on even ticks
                if (blinkTimer < 0 || blinkTimer > 0 && blinkTimer % 2 == 0) {
                    bl = true;
                }
                if (bl) {
                    animatedSprite.drawWithPalette(graphics, this.attributes[7], this.animFrames[0], n, n2, this.attributes[16] == 1, null);
                }
            } else {
                bl = false;
                // A blinkTimer of 0 also suppresses drawing and -1 always draws: 40 draws, 39 does
                // not, 2 draws, 1 and 0 do not.
                if (blinkTimer < 0 || blinkTimer > 0 && blinkTimer % 2 == 0) {
                    bl = true;
                }
                if (bl) {
                    animatedSprite.drawParts(graphics, this.attributes[7], this.animFrames[0], n, n2, this.attributes[16] == 1);
                }
            }
        }
        if (this.mount != null) {
            bl = false;
            if (blinkTimer < 0 || blinkTimer > 0 && blinkTimer % 2 == 0) {
                bl = true;
            }
            if (bl) {
                this.mount.getAnimation().drawParts(graphics, this.attributes[7] + 4, this.animFrames[0], n, n2, this.attributes[16] == 1);
            }
            this.mount.paint(graphics, n, n2);
        }
        if (!this.hasFlag(8192)) {
            this.drawPopups(graphics, n, n2);
            this.drawPending(graphics, n, n2 - 50);
            this.drawMessages(graphics, n, n2 - 55);
        }
        this.shots[8].drawAndTick(graphics, n, n2, 100);
    }

    public final byte[][] getFrames() {
        return null;
    }

    /**
     * Hittable only with health other than -1, flags 16 and 8 set, flag 8192 clear, no blink
     * running (blinkTimer 0 or -1), a state outside the listed states, and a body box.
     */
    public final boolean canBeHit() {
        if (this.stats != null && this.stats[4] == -1) {
            return false;
        }
        if (this.hasFlag(16) && this.hasFlag(8) && !this.hasFlag(8192) && this.attributes[3] != 33 && this.attributes[3] != 20 && this.attributes[3] != 34 && this.attributes[3] != 23 && this.attributes[3] != 25 && this.attributes[3] != 11 && this.attributes[3] != 22 && this.attributes[3] != 37 && this.attributes[3] != 39 && this.attributes[3] != 40 && this.attributes[3] != 41 && this.attributes[3] != 38 && blinkTimer <= 0) {
            if (this.getBodyBox() == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Resets one row, or every row when given -1, to status 0 and counter 0; rows with status -2
     * are left disabled.
     */
    private void clearRule(int n) {
        if (n == -1) {
            int n2 = 0;
            while (n2 < this.keyRules.length) {
                if (this.keyRules[n2][IDX_STATUS] != -2) {
                    this.keyRules[n2][IDX_STATUS] = 0;
                    this.keyRules[n2][IDX_COUNTER] = 0;
                }
                ++n2;
            }
            return;
        }
        if (this.keyRules[n][IDX_STATUS] != -2) {
            this.keyRules[n][IDX_STATUS] = 0;
            this.keyRules[n][IDX_COUNTER] = 0;
        }
    }

    // advances every key combo whose next key was just pressed, resets the others
    public final void advanceCombos() {
        // Status doubles as the position of the next expected key. Example for row 5 (key 65
        // twice): a press moves status to 1, a second press to 2, which equals the combo length
        // and marks the row completed (-1). Any update in which the expected key is not reported
        // pressed resets the row to 0; completed and disabled rows are skipped.
        int n = 0;
        while (n < this.keyRules.length) {
            int n2;
            if ((n2 = this.keyRules[n][IDX_STATUS]) >= 0) {
                if (InputKeys.isPressed(this.keyCombos[n][n2])) {
                    this.keyRules[n][IDX_STATUS]++;
                    this.keyRules[n][IDX_COUNTER] = 0;
                    if (this.keyRules[n][IDX_STATUS] >= this.keyCombos[n].length) {
                        this.keyRules[n][IDX_STATUS] = -1;
                    }
                } else {
                    this.clearRule(n);
                }
            }
            ++n;
        }
    }

    /**
     * Entering state 11 costs 200 health: at 200 or less the request is refused with a screen
     * shake and nothing changes, while 250 becomes 50 and the state is entered. Under remote
     * control every requested state becomes 2 (or 9 with fastMode2) except 23 to 27 and 29, which
     * become 23.
     */
    public final void setState(short s) {
        if (s == 11) {
            if (this.stats[4] <= 200) {
                LevelRenderer.startShake();
                return;
            }
            this.addHealth(-200);
        }
        if (remoteControlled) {
            switch (s) {
                case 1: 
                case 5: 
                case 6: 
                case 7: 
                case 11: 
                case 12: 
                case 13: {
                    if (fastMode2) {
                        s = 9;
                        break;
                    }
                    s = 2;
                    break;
                }
                case 23: 
                case 24: 
                case 25: 
                case 26: 
                case 27: 
                case 29: {
                    s = 23;
                    break;
                }
                default: {
                    if (fastMode2) {
                        s = 9;
                        break;
                    }
                    s = 2;
                }
            }
        }
        // Every change clears selection, drops a seqIndex that was not committed, records the old
        // state in savedState and restarts stateTimer.
        SpriteActor.resetFlags();
        selecting = false;
        this.seqIndex = this.lastSeqIndex;
        this.savedState = this.attributes[3];
        this.attributes[3] = s;
        this.stateTimer = 0;
        this.applyFacing();
        this.applyDirection();
        // Leaving the idle state restarts the attack chain.
        switch (this.savedState) {
            case 0: {
                this.comboStep = 0;
            }
        }
        switch (this.attributes[3]) {
            case 1: {
                this.targetIndex = -1;
                break;
            }
            case 5: {
                this.comboCharges = 0;
                this.comboStep = 0;
                this.targetIndex = -1;
                break;
            }
            case 6: {
                this.comboCharges = 0;
                this.comboStep = 1;
                this.targetIndex = -1;
                break;
            }
            case 7: {
                this.comboCharges = 0;
                this.comboStep = 2;
                this.targetIndex = -1;
                break;
            }
            case 9: 
            case 11: 
            case 12: 
            case 13: {
                this.direction = SpriteActor.isOne(this.attributes[16]);
                this.applyDirection();
                break;
            }
            case 20: {
                blinkTimer = 40;
                break;
            }
            case 25: {
                if (this.mount == null) break;
                this.mount.checkTimers();
                break;
            }
            case 33: 
            case 34: {
                blinkTimer = 40;
            }
        }
        // stats[2] is read from the sequence after onStateChanged has chosen the new frame.
        this.onStateChanged();
        this.stats[2] = (short)this.getSequenceLength();
        // While active, idle and walking states use shot kind 6 and every other state kind 7.
        if (this.active) {
            boolean bl = false;
            switch (this.attributes[3]) {
                case 0: 
                case 1: {
                    bl = true;
                }
            }
            if (bl) {
                this.updateShot(8, Game.shotKind, (short)6, this.attributes[8], this.attributes[9], false, (byte)-1);
            } else {
                this.updateShot(8, Game.shotKind, (short)7, this.attributes[8], this.attributes[9], false, (byte)-1);
            }
        }
    }

    /**
     * Resolves an attack on an animation event that is also a hit frame. Each enemy that is near
     * (or any enemy while SpriteActor.showGrid is on), busy, hittable and overlapping the attack
     * box either guards or is struck; objects are then tested by hitObjects.
     */
    private void hitEnemies() {
        if (!this.isFrameDone()) return;
        if (!this.isHitFrame()) {
            return;
        }
        this.comboReady = false;
        SpriteActor enemy = null;
        int n = 0;
        while (n < Game.enemyCount) {
            if ((enemy = Game.actors[Game.enemyIds[n]]) != null && (this.isNear(enemy) && !SpriteActor.showGrid || SpriteActor.showGrid) && enemy.isBusy() && enemy.canBeHit() && Collision.rectsIntersect(this.getAttackBox(), enemy.getBodyBox())) {
                // actors in states 4..8 guard with a third of their chance, the rest with the full chance
                if ((enemy.attributes[3] != 4 && enemy.attributes[3] != 5 && enemy.attributes[3] != 6 && enemy.attributes[3] != 7 && enemy.attributes[3] != 8 || !Collision.chance(enemy.stats[18] / 3, 100)) && (enemy.attributes[3] == 4 || enemy.attributes[3] == 5 || enemy.attributes[3] == 6 || enemy.attributes[3] == 7 || enemy.attributes[3] == 8 || !Collision.chance(enemy.stats[18], 100))) {
                    // A struck enemy is turned by SpriteActor.compare of the two x positions, set
                    // to 13 + the frame's hit kind and given (strength - 1) * 20 through takeHit;
                    // strength 4 passes 60 and, being above 3, also shakes the screen.
                    enemy.direction = SpriteActor.compare(enemy.attributes[8], this.attributes[8]);
                    enemy.setState((short)(13 + this.getHitKind()));
                    int n2 = 0;
                    if (this.mount == null) {
                        n2 = Game.animations[this.attributes[6]].getHitStrength(this.attributes[7], this.animFrames[0]);
                    } else {
                        n2 = Game.animations[this.mount.attributes[6]].getHitStrength(this.attributes[7] + 4, this.animFrames[0]);
                    }
                    enemy.takeHit(this, (n2 - 1) * 20);
                    if (n2 > 3) {
                        Game.shake(1, 400);
                    }
                    this.comboReady = true;
                    if (!remoteControlled) {
                        ++this.attackCount;
                        this.lastAttackTime = System.currentTimeMillis();
                        LevelRenderer.setPendingValue(this.attackCount);
                    }
                    // Rounding keeps stepCounter / 20 as the hit count: 47 becomes 67 and then 60,
                    // three hits. Every tenth hit shows message 4 with (hits / 10) squared times
                    // 100, so 10 hits show 100 and 20 hits 400.
                    this.stepCounter += 20;
                    this.stepCounter = this.stepCounter / 20 * 20;
                    if (this.stepCounter / 20 / 10 > 0 && this.stepCounter / 20 % 10 == 0 && this.stepCounter % 10 == 0) {
                        Game.showMessage(4, new StringBuffer().append(":").append(this.stepCounter / 20 / 10 * (this.stepCounter / 20 / 10) * 100).toString(), 16579514, 6369797);
                    }
                } else {
                    // A guarded hit puts the enemy into state 9 instead.
                    enemy.setState((short)9);
                }
            }
            ++n;
        }
        this.hitObjects();
        // Hit sounds play only without remote control or mount and only when something was struck;
        // randomInt(2) returning 0 picks sound 1, anything else sound 0.
        if (!remoteControlled) {
            int hits = Collision.randomInt(2);
            if (this.mount == null && this.comboReady) {
                if (hits == 0) {
                    Game.sound.play(1);
                    return;
                }
                Game.sound.play(0);
            }
        }
    }

    /**
     * Damage is the attacker's stats[8] plus n, so 15 + 40 takes 55 off stats[4]; at 0 or below
     * the player enters state 33 and gets flag 16384. Any held enemy is released to state 1. With
     * flag 8192 the hit is ignored and false returned; otherwise the result is true, also when
     * health drops to 0.
     */
    public final boolean takeHit(SpriteActor enemy, int n) {
        if (this.hasFlag(8192)) {
            return false;
        }
        // Under remote control a hit always turns the player to direction and facing 1.
        if (remoteControlled) {
            this.direction = 1;
            this.facing = 1;
            this.setDirection((short)1);
            this.applyFacing();
            this.applyDirection();
        }
        this.stats[4] -= enemy.stats[8] + n;
        if (this.stats[4] <= 0) {
            this.setState((short)33);
            this.setFlags(16384);
        }
        if (this.targetIndex != -1) {
            Game.actors[this.targetIndex].setState((short)1);
            this.targetIndex = -1;
        }
        if (!remoteControlled) {
            Game.sound.play(4);
        }
        return true;
    }

    /**
     * Damage without an attacker: no held enemy is released and no sound plays, but the mount's
     * timers are checked first.
     */
    public final void takeDamage(int n) {
        if (this.hasFlag(8192)) {
            return;
        }
        if (this.mount != null) {
            this.mount.checkTimers();
        }
        this.stats[4] -= n;
        if (this.stats[4] <= 0) {
            this.setState((short)33);
            this.setFlags(16384);
        }
    }

    /**
     * Objects cannot guard: every near, hittable object overlapping the attack box is given
     * (strength - 1) * 20 through takeHit and marks the hit as landed. Unlike hitEnemies there is
     * no isBusy test and no showGrid bypass.
     */
    private void hitObjects() {
        int n;
        int n2;
        int n3 = 0;
        while (n3 < Game.objectCount) {
            SpriteActor enemy;
            if ((enemy = Game.actors[Game.objectIndices[n3]]) != null && this.isNear(enemy) && enemy.canBeHit() && Collision.rectsIntersect(this.getAttackBox(), enemy.getBodyBox())) {
                n2 = 0;
                if (this.mount == null) {
                    n = Game.animations[this.attributes[6]].getHitStrength(this.attributes[7], this.animFrames[0]);
                } else {
                    n = Game.animations[this.mount.attributes[6]].getHitStrength(this.attributes[7] + 4, this.animFrames[0]);
                }
                enemy.takeHit(this, (n - 1) * 20);
                this.comboReady = true;
            }
            ++n3;
        }
    }

    /**
     * Moves seqIndex forward with wrap-around: with three sets 2 goes to 0, and with none it stays
     * 0.
     */
    private void advanceSequence() {
        if (this.seqIndex < this.cycleSeqs[Game.currentLevel].length) {
            ++this.seqIndex;
        }
        if (this.seqIndex >= this.cycleSeqs[Game.currentLevel].length) {
            this.seqIndex = 0;
        }
    }

    /**
     * Switches every PlayerCharacter to the given sprite for animation queries and drawing.
     */
    public static void enableRemote(AnimatedSprite animatedSprite) {
        remoteControlled = true;
        remoteSprite = animatedSprite;
    }

    /**
     * Only the flag is cleared; remoteSprite keeps its value.
     */
    public static void disableRemote() {
        remoteControlled = false;
    }

    /**
     * 2 under remote control, 0 otherwise.
     */
    public static short getRemoteType() {
        if (remoteControlled) {
            return 2;
        }
        return 0;
    }

    /**
     * Copies facing into attributes[16], which drives box mirroring and drawing; under remote
     * control attributes[16] is forced to 1 whatever facing holds.
     */
    public final void applyFacing() {
        if (remoteControlled) {
            this.attributes[16] = 1;
            return;
        }
        this.attributes[16] = this.facing;
    }

    static {
        // Shared defaults on class load; init resets playTime, minuteMark and blinkTimer again for
        // each run.
        PlayerCharacter.lastScore = 0;
        PlayerCharacter.playTime = 0;
        PlayerCharacter.minuteMark = 0;
        PlayerCharacter.blinkTimer = -1;
        PlayerCharacter.selecting = false;
        PlayerCharacter.shownIds = new Vector();
        PlayerCharacter.lives = 0;
        PlayerCharacter.remoteControlled = false;
        PlayerCharacter.remoteSprite = null;
        PlayerCharacter.fastMode2 = false;
    }

    public PlayerCharacter() {
        this.aligned = false;
        this.comboStep = 0;
        this.stepCounter = 0;
        this.comboReady = false;
        this.comboCharges = 0;
        // Row 0 is empty and paired with the disabled rule; rows 1 to 4, 9 and 10 hold a single
        // key, and rows 5 to 8 the same key twice.
        this.keyCombos = new int[][]{new int[0], {32}, {128}, {2048}, {8192}, {65, 65}, {4098, 4098}, {260, 260}, {1032, 1032}, {262656}, {16}};
        // Columns follow IDX_STATUS, PRIORITY, COUNTER, NEEDS_KEY, STATE and PERIOD. Rows 1 to 4
        // give codes 5 to 8 while held, rows 5 to 8 give 9 to 12 on a double press within a period
        // of 6, row 9 gives 18, and row 10 gives 19 with the highest priority, 5.
        this.keyRules = new int[][]{new int[]{-2, -1, 0, 1, 0, 1}, new int[]{0, 2, 0, 1, 5, 1}, new int[]{0, 2, 0, 1, 6, 1}, new int[]{0, 2, 0, 1, 7, 1}, new int[]{0, 2, 0, 1, 8, 1}, new int[]{0, 1, 0, 0, 9, 6}, new int[]{0, 1, 0, 0, 10, 6}, new int[]{0, 1, 0, 0, 11, 6}, new int[]{0, 1, 0, 0, 12, 6}, new int[]{0, 2, 0, 0, 18, 1}, new int[]{0, 5, 0, 0, 19, 5}};
        this.targetIndex = -1;
        this.cycleSeqs = new short[0][];
        this.alternateSeqs = new short[0][];
        this.seqIndex = 0;
        this.lastSeqIndex = 0;
        this.pendingSwap = false;
    }

    static {
        // The column indices are plain statics filled here; the layout of the keyRules rows
        // depends on this order.
        IDX_STATUS = 0;
        IDX_PRIORITY = 1;
        IDX_COUNTER = 2;
        IDX_NEEDS_KEY = 3;
        IDX_STATE = 4;
        IDX_PERIOD = 5;
    }
}
