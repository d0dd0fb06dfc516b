/*
 * Drives an enemy through a small state machine that updateState runs once per tick. In state 0 it
 * steers by the camera's x and the player's y, then rolls its weighted slot table to pick a patrol
 * path or jump to a stored state. takeHit lowers health in stats[4] and moves the monster to state
 * 5 or 6. setState accepts only some states and calls onStateChanged, which takes the first frame
 * from animTable. attackPlayer, hitOthers and attackNearby deal damage during hit frames.
 */
import javax.microedition.lcdui.Graphics;

public final class Monster extends Enemy {
    /**
     * Row n holds the starting frame for state n, and only element 0 of each row is read, so state
     * 6 starts at frame 11.
     */
    private static short[][] animTable;
    /**
     * Four (value, chance) pairs. A chosen value of -1 switches to the state stored in stats[43];
     * any other value indexes FlyerDataLoader.pathSets.
     */
    private int[] slotTable = new int[8];

    static {
        short[] row0 = new short[]{2};
        short[] row1 = new short[]{1};
        short[] row2 = new short[]{2};
        short[] row3 = new short[]{3};
        short[] row4 = new short[]{5};
        short[] row5 = new short[]{10};
        short[] row6 = new short[]{11};
        short[][] tmp = new short[7][];
        tmp[0] = row0;
        tmp[1] = row1;
        tmp[2] = row2;
        tmp[3] = row3;
        tmp[4] = row4;
        tmp[5] = row5;
        tmp[6] = row6;
        animTable = tmp;
    }

    /**
     * Health in stats[4] and the copy in stats[5] both start from attributes[21].
     */
    public final void init() {
        this.stats = new short[51];
        this.attributes[3] = 0;
        this.stats[19] = this.attributes[22];
        this.stats[20] = this.attributes[23];
        this.stats[21] = this.attributes[24];
        this.stats[23] = this.attributes[26];
        this.stats[22] = this.attributes[25];
        this.stats[4] = this.attributes[21];
        this.stats[5] = this.stats[4];
        int i = 0;
        // Copies pairs, so slotTable[i] and slotTable[i+1] come from attributes[27+i] and
        // attributes[28+i].
        while (i < this.slotTable.length) {
            this.slotTable[i] = this.attributes[i + 27];
            this.slotTable[i + 1] = this.attributes[i + 27 + 1];
            i += 2;
        }
    }

    public final void checkTimers() {
    }

    public final boolean updateState() {
        // Returns false without acting when checkRemoved reports true. Otherwise the shared steps
        // below run before the per-state work.
        if (this.checkRemoved()) return false;

        this.stateTimer++;
        if (this.isFrameDone()) this.doShoot();
        this.move(-1, (short) this.getSequenceLength(), 0);
        this.attackPlayer();

        switch (this.attributes[3]) {
            case 0: {
                // A positive difference passes -stats[19] to move and a negative one passes
                // +stats[19]. An exact match passes nothing.
                int middle = this.attributes[8] - Game.cameraX;
                if (middle > 0) {
                    this.move(-1, -this.stats[19], 0);
                } else if (middle < 0) {
                    this.move(-1, this.stats[19], 0);
                }

                int verticalDiff = this.attributes[9] - Game.player.attributes[9];
                // This is a dead zone of 5 units: a difference of 4 causes no vertical move, while
                // 6 moves by stats[19].
                if (Math.abs(verticalDiff) > 5) {
                    if (verticalDiff > 0) {
                        this.move(-1, 0, -this.stats[19]);
                    } else {
                        this.move(-1, 0, this.stats[19]);
                    }
                }

                // Slots are tried in order and the first successful chancePercent roll wins, so
                // earlier slots get first claim. If all four rolls fail, nothing changes and the
                // roll repeats on a later tick.
                if (this.isNear(Game.player) && Math.abs(middle) < 3) {
                    boolean found = false;
                    for (int i = 0; i < this.slotTable.length; i += 2) {
                        if (Collision.chancePercent(this.slotTable[i + 1])) {
                            found = true;
                            this.attributes[23] = (short) this.slotTable[i];
                            break;
                        }
                    }

                    if (found) {
                        if (this.attributes[23] == -1) {
                            this.stats[42] = 1;
                            this.setState(this.stats[43]);
                        } else {
                            // Each patrol row holds path x, path y, 0, 1 and the path's third
                            // value, which also supplies the frame set just below.
                            this.patrolPath = new short[FlyerDataLoader.pathSets[this.attributes[23]].length][5];
                            for (int i = 0; i < this.patrolPath.length; i++) {
                                for (int j = 0; j < this.patrolPath[0].length; j++) {
                                    this.patrolPath[i][0] = FlyerDataLoader.pathSets[this.attributes[23]][i][0];
                                    this.patrolPath[i][1] = FlyerDataLoader.pathSets[this.attributes[23]][i][1];
                                    this.patrolPath[i][2] = 0;
                                    this.patrolPath[i][3] = 1;
                                    this.patrolPath[i][4] = FlyerDataLoader.pathSets[this.attributes[23]][i][2];
                                }
                            }
                            // The frame is set here because setState skips onStateChanged for
                            // state 3.
                            this.setFrame(this.patrolPath[0][4]);
                            this.stats[42] = 0;
                            this.stats[41] = (short) 0;
                            this.stats[40] = (short) 0;
                            this.setState((short) 3);
                        }
                    }
                }
                break;
            }
            case 1: {
                if (this.isAnimFinished()) {
                    if (Collision.chancePercent(this.stats[20])) {
                        this.setState((short) 3);
                    } else if (Collision.chancePercent(this.stats[22])) {
                        this.setState((short) 4);
                    }
                }
                break;
            }
            case 2:
                break;
            case 3: {
                this.walkPatrol();
                break;
            }
            case 4:
                break;
            case 5: {
                this.onAttack();
                break;
            }
            // Any state outside 0 to 5 returns true instead of false.
            default:
                return true;
        }
        return false;
    }

    public final void setState(short newState) {
        // Only states 0, 2, 3, 5 and 6 are accepted; any other value, including 1 and 4, leaves
        // the state untouched. The previous state goes into savedState and stateTimer restarts at
        // zero.
        switch (newState) {
            case 0:
            case 2:
            case 3:
            case 5:
            case 6: {
                this.savedState = this.attributes[3];
                this.attributes[3] = newState;
                this.stateTimer = 0;
                if (newState != 3) this.onStateChanged();
                break;
            }
        }
    }

    public final boolean takeHit(SpriteActor other, int extraDamage) {
        // Only attackers whose getHitKind is 9 deal damage. Flag 8192, which onHurt sets, makes
        // the monster ignore hits. Both cases return false.
        if (other.getHitKind() != 9) return false;
        if (this.hasFlag(8192)) return false;
        if (this.stats[42] == 0) this.stats[42] = 1;

        // Damage is the attacker's stats[8] plus extraDamage. With 30 health, stats[8] of 10 and
        // extraDamage 20, health reaches 0, the score rises and state 6 is set. At 31 health the
        // monster would go to state 5 instead.
        this.stats[4] -= other.stats[8] + extraDamage;
        if (this.stats[4] <= 0) {
            ++PlayerCharacter.lastScore;
            this.setState((short) 6);
            this.setFlags(16384);
        } else {
            this.setState((short) 5);
        }
        return true;
    }

    public final void onAttack() {
        // Returns to state 0 once the state 5 animation ends.
        if (this.isAnimFinished()) {
            this.setState((short) 0);
        }
    }

    public final void onHurt() {
        ++this.stateTimer;
        // When the animation finishes, flag 8192 blocks further hits. Flag 16 is also cleared, and
        // RenderQueue.drawAll checks that flag before painting a sprite.
        if (this.isAnimFinished()) {
            this.setFlags(8192);
            this.clearFlags(16);
            this.clearFlags(8);
        }
        this.move(this.attributes[15], this.stats[2], this.stats[2]);
    }

    public final void paint(Graphics g, int screenX, int screenY) {
        super.paint(g, screenX, screenY);
    }

    public final boolean canBeHit() {
        if (this.getBodyBox() == null) return false;
        // Hittable only in state 0, and only when a body box exists.
        if (this.attributes[3] == 0) return true;
        return false;
    }

    public final byte[][] getFrames() {
        return null;
    }

    public final short getHeadId() {
        return -1;
    }

    public final void onStateChanged() {
        // State 100 is skipped. A state with no animTable row throws, and the exception is printed
        // instead of propagating.
        if (this.attributes[3] == 100) return;
        try {
            super.setFrame(animTable[this.attributes[3]][0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void attackPlayer() {
        // Damage is dealt only on a finished frame that is also a hit frame. In that case
        // hitOthers runs whether or not the player was struck.
        if (this.isFrameDone() && this.isHitFrame()) {
            if (Game.player != null) {
                if (Game.player.canBeHit()) {
                    if (this.isNear(Game.player) && Collision.rectsIntersect(this.getAttackBox(), Game.player.getBodyBox())) {
                        // The player's direction comes from comparing its x with the monster's.
                        // Its facing is the inverse of the monster's attributes[16], and its state
                        // becomes 23 plus the hit kind.
                        Game.player.direction = SpriteActor.compare(Game.player.attributes[8], this.attributes[8]);
                        Game.player.facing = SpriteActor.invert(this.attributes[16]);
                        Game.player.setState((short) (23 + this.getHitKind()));
                        // Hit strength scales the extra damage as (level - 1) * 20. Level 1 adds
                        // 0; level 3 adds 40 and also shakes the screen.
                        int level = Game.animations[this.attributes[6]].getHitStrength(this.attributes[7], this.animFrames[0]);
                        Game.player.takeHit(this, (level - 1) * 20);
                        if (level > 2) Game.shake(1, 400);
                    }
                }
            }
            this.hitOthers();
        }
    }

    private void hitOthers() {
        // Every listed actor that is near, hittable and overlapping the attack box takes a hit
        // with no extra damage.
        for (int i = 0; i < Game.actorCount; ++i) {
            SpriteActor actor = Game.actors[Game.actorIds[i]];
            if (actor != null && this.isNear(actor) && actor.canBeHit() && Collision.rectsIntersect(this.getAttackBox(), actor.getBodyBox())) {
                actor.takeHit(this, 0);
            }
        }
    }

    public final void attackNearby() {
        SpriteActor actor;
        if (this.isFrameDone() && this.isHitFrame()) {
            for (int i = 0; i < Game.enemyCount; ++i) {
                actor = Game.actors[Game.enemyIds[i]];
                // Skips empty slots, the monster itself, and any enemy that is not busy, not
                // hittable, not near or not overlapping.
                if (actor == null || actor == this || !this.isNear(actor) || !actor.isBusy() || !actor.canBeHit() || !Collision.rectsIntersect(this.getAttackBox(), actor.getBodyBox())) continue;
                actor.direction = SpriteActor.compare(actor.attributes[8], this.attributes[8]);
                actor.facing = this.attributes[16];
                actor.setState((short) (13 + this.getHitKind()));
                // The extra damage cancels stats[8]. For a target whose takeHit subtracts stats[8]
                // plus extraDamage, as Monster's does, stats[8] of 12 gives 12 + (-7) = 5, and any
                // stats[8] gives 5.
                actor.takeHit(this, -(this.stats[8] - 5));
            }
            this.hitOthers();
        }
    }
}
