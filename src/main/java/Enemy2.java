/*
 * Runs an enemy through a numbered state machine held in attributes[3]. init copies spawn
 * attributes into stats and enters state 2 or 0. updateState dispatches on the state each tick,
 * and setState switches state, lets onStateChanged set that state's frame, and caches the move
 * step in stats[2]. State 2 walks and randomly enters attack state 3, whose hit frame calls
 * tryAttackHero against the hero and Enemy or Guard actors. takeHit lowers health and chooses a
 * reaction state, with 6 then 7 taking it off screen, while state 100 walks to targetX and
 * targetY.
 */
import javax.microedition.lcdui.Graphics;

public final class Enemy2 extends SpriteActor {
    /**
     * Frame per state 0 to 8, read as typeFrames[state][0], with states 1 and 6 sharing frame 1;
     * setState must therefore get 0 to 8 or 100.
     */
    private static short[][] typeFrames;
    private boolean attacking = false;

    public final byte[][] getFrames() {
        return null;
    }

    static {
        typeFrames = new short[][]{{0}, {1}, {2}, {3}, {4}, {5}, {1}, {6}, {7}};
    }

    public final void init() {
        // stats must exist before setState writes stats[2]. stats[4] is health and is copied to
        // stats[5], stats[8] is added to hits, and stats[18] feeds the state 8 roll in takeHit.
        this.stats = new short[20];
        this.direction = this.attributes[15];
        this.facing = this.attributes[16];
        this.stats[8] = this.attributes[22];
        this.stats[4] = this.attributes[21];
        this.stats[5] = this.stats[4];
        this.stats[18] = this.attributes[23];
        this.stats[19] = this.attributes[24];
        // State 0 has no case in updateState, so a nonzero stats[19] leaves it standing until
        // takeHit moves it to state 1.
        if (this.stats[19] == 0) {
            this.setState((short) 2);
        } else {
            this.setState((short) 0);
        }
    }

    public final void setAttributes(short[] pairs) {
        super.setAttributes(pairs);
    }

    public final void onStateChanged() {
        // State 100 has no row in typeFrames, so walking to a target keeps the current frame.
        if (this.attributes[3] == 100) {
            return;
        }
        super.setFrame(typeFrames[this.attributes[3]][0]);
    }

    public final boolean updateState() {
        if (this.checkRemoved()) {
            return false;
        }
        ++this.stateTimer;
        if (this.isFrameDone()) {
            this.doShoot();
        }
        switch (this.attributes[3]) {
            case 1: {
                Enemy2 self = this;
                if (self.isAnimFinished()) {
                    self.setState((short) 2);
                    break;
                }
                break;
            }
            case 2: {
                this.onMove();
                break;
            }
            case 3: {
                Enemy2 self = this;
                // Damage lands only on a finished hit frame; a hit strength above 1 from the
                // attack animation also shakes the screen.
                if (self.isFrameDone() && self.isHitFrame()) {
                    int hitType;
                    AnimatedSprite attackSprite = Game.animations[self.attributes[6]];
                    if ((hitType = attackSprite.getHitStrength(self.attributes[7], self.animFrames[0])) > 1) {
                        Game.shake(2, 1200);
                    }
                    self.tryAttackHero();
                }
                if (self.isAnimFinished()) {
                    self.setState((short) 2);
                }
                self.move(self.attributes[15], self.stats[2], self.stats[2]);
                break;
            }
            case 4: {
                this.idle();
                break;
            }
            case 5: {
                this.idle();
                break;
            }
            case 6: {
                Enemy2 self = this;
                if (self.isAnimFinished()) {
                    self.setState((short) 7);
                    break;
                }
                break;
            }
            case 7: {
                // Reached after state 6 ends, this state moves it in direction 0 until it is more
                // than 40 pixels past either viewBounds edge. It then sets 8192 and clears 16 and
                // 8, which also makes canBeHit false.
                SpriteActor self = this;
                self.facing = 0;
                self.direction = 0;
                self.applyFacing();
                self.applyDirection();
                self.move(self.attributes[15], self.stats[2], self.stats[2]);
                if (self.attributes[8] < Game.viewBounds[0] - 40 || self.attributes[8] > Game.viewBounds[2] + 40) {
                    self.setFlags(8192);
                    self.clearFlags(16);
                    self.clearFlags(8);
                }
                break;
            }
            case 8: {
                Enemy2 self = this;
                if (self.isAnimFinished()) {
                    self.setState((short) 2);
                    break;
                }
                break;
            }
            case 100: {
                this.walkToTarget();
                break;
            }
            default: {
                break;
            }
        }
        // After a landed hit, attacking stays true until tryAttackHero runs again, so this
        // frame-time step is skipped on those ticks.
        if (this.isFrameDone() && !this.attacking) {
            this.animFrames[1] += this.getFrameTime();
        }
        return false;
    }

    public final void onMove() {
        if (this.isFrameDone() && this.isHitFrame()) {
            this.tryAttackHero();
        }
        if (this.stateTimer > 3) {
            this.move(this.attributes[15], this.stats[2], this.stats[2]);
        }
        // The hero box is 10 wide and 20 tall above the hero's feet, and the attack box is 30 by
        // 20 around this actor. For example, a hero at (100, 80) gives the box (95, 60, 105, 80).
        short[] heroBounds = new short[]{(short)(Game.player.attributes[8] - 5), (short)(Game.player.attributes[9] - 20), (short)(Game.player.attributes[8] + 5), Game.player.attributes[9]};
        short[] attackBox = new short[]{(short)(this.attributes[8] - 15), (short)(this.attributes[9] - 10), (short)(this.attributes[8] + 15), (short)(this.attributes[9] + 10)};
        // Because && binds tighter than ||, a second chance(10, 100) roll can start an attack
        // without any overlap. The first roll is made only when the boxes overlap.
        if (Collision.rectsIntersect(heroBounds, attackBox) && Collision.chance(10, 100) || Collision.chance(10, 100)) {
            this.setState((short) 3);
        }
        // wrap around when walking off the visible area
        if (this.stats[2] > 0) {
            // Direction 1 increases x, as walkToTarget shows, so leaving past the left edge turns
            // it right and leaving past the right edge turns it left. In both cases y snaps to the
            // hero's y.
            if (this.attributes[8] < Game.viewBounds[0] - 20) {
                this.facing = 1;
                this.direction = 1;
                this.applyFacing();
                this.applyDirection();
                this.attributes[9] = Game.player.attributes[9];
                return;
            }
            if (this.attributes[8] > Game.viewBounds[2] + 20) {
                this.facing = 0;
                this.direction = 0;
                this.applyFacing();
                this.applyDirection();
                this.attributes[9] = Game.player.attributes[9];
            }
        }
    }

    private void idle() {
        if (this.isAnimFinished()) {
            this.setState((short) 2);
        }
        this.move(this.attributes[15], this.stats[2], this.stats[2]);
    }

    public final void walkToTarget() {
        // head for (targetX, targetY), giving up after four blocked moves
        int dir = 1;
        // x is matched before y; when both already match, dir stays 1.
        if (this.attributes[8] < this.targetX) {
            dir = 1;
        } else if (this.attributes[8] > this.targetX) {
            dir = 0;
        } else if (this.attributes[9] < this.targetY) {
            dir = 3;
        } else if (this.attributes[9] > this.targetY) {
            dir = 2;
        }
        if (dir != this.attributes[15]) {
            this.setDirection((short) dir);
            this.facing = SpriteActor.toIndex((short) dir);
            this.applyFacing();
        }
        // Each refused move counts toward the limit, and blockedMoves is never reset in this
        // class.
        if (!this.move(this.attributes[15], 0, 0)) {
            this.blockedMoves++;
        }

        // If the position has passed the target along the travel direction, the coordinate is set
        // to the target so the arrival test below can match. For example, heading in direction 0
        // to targetX 50 with posX 48 sets x to 50.
        switch (this.attributes[15]) {
            case 0: {
                if (this.posX >= this.targetX) break;
                this.attributes[8] = this.targetX;
                break;
            }
            case 1: {
                if (this.posX <= this.targetX) break;
                this.attributes[8] = this.targetX;
                break;
            }
            case 2: {
                if (this.posY >= this.targetY) break;
                this.attributes[9] = this.targetY;
                break;
            }
            case 3: {
                if (this.posY <= this.targetY) break;
                this.attributes[9] = this.targetY;
            }
        }

        // On arrival or at the limit it rests in state 0 facing targetDirection. If flag 2048 is
        // set, it is cleared and SpriteActor.walkers is decremented once.
        if (this.blockedMoves >= 4 || this.attributes[8] == this.targetX && this.attributes[9] == this.targetY) {
            this.setState((short) 0);
            this.setDirection(this.targetDirection);
            this.facing = SpriteActor.toIndex(this.targetDirection);
            this.applyFacing();
            if (this.hasFlag(2048)) {
                this.clearFlags(2048);
                --SpriteActor.walkers;
            }
        }
    }

    public final void paint(Graphics g, int x, int y) {
        AnimatedSprite spr = this.getAnimation();
        if (spr == null) {
            return;
        }
        // The final argument mirrors the drawing when facing, attributes[16], is 1.
        spr.drawParts(g, this.attributes[7], this.animFrames[0], x, y, this.attributes[16] == 1);
        if (!this.hasFlag(8192)) {
            this.drawPopups(g, x, y);
            this.drawPending(g, x, y - 50);
            this.drawMessages(g, x, y - 55);
        }
    }

    public final boolean canBeHit() {
        // A health of -1 blocks every hit; takeHit likewise subtracts nothing while health is
        // negative.
        if (this.stats != null && this.stats[4] == -1) {
            return false;
        }
        // States 4 and 5 are hittable only while fewer than 3 ticks remain. With 10 sequence ticks
        // and 8 elapsed, 2 remain and it is hittable; with 6 elapsed, 4 remain and it is not.
        return !(!this.hasFlag(16) || !this.hasFlag(8) || this.hasFlag(8192) || this.attributes[3] == 1 || this.attributes[3] == 6 || this.attributes[3] == 7 || this.attributes[3] == 4 && this.getSequenceTicks() - this.getElapsedTicks() >= 3 || this.attributes[3] == 5 && this.getSequenceTicks() - this.getElapsedTicks() >= 3);
    }

    public final void setState(short state) {
        this.savedState = this.attributes[3];
        this.attributes[3] = state;
        this.stateTimer = 0;
        this.applyFacing();
        this.applyDirection();
        this.onStateChanged();
        // This is set after onStateChanged has picked the new frame, and move uses it as both
        // speeds.
        this.stats[2] = (short) this.getSequenceLength();
    }

    private boolean tryAttackHero() {
        this.attacking = false;
        short[] attackBox = this.getAttackBox();
        // The hero's direction comes from comparing the two x positions. The hero is then put into
        // state 23 plus getHitKind and damaged with stats[8] as the bonus.
        if (Game.player != null && !Game.player.hasFlag(8192) && Game.player.canBeHit() && this.isNear(Game.player) && Collision.rectsIntersect(attackBox, Game.player.getBodyBox())) {
            Game.player.direction = SpriteActor.compare(Game.player.attributes[8], this.attributes[8]);
            Game.player.setState((short) (23 + this.getHitKind()));
            Game.player.takeHit(this, this.stats[8]);
            this.attacking = true;
        }
        for (int i = 0; i < Game.actorCount; ++i) {
            SpriteActor actor = Game.getActor(Game.actorIds[i]);
            if (actor == null || actor.hasFlag(8192) || !actor.canBeHit() || !this.isNear(actor) || !Collision.rectsIntersect(attackBox, actor.getBodyBox())) continue;
            // Enemy targets also get state 13 plus the hit kind. Guard targets only get a
            // direction and takeHit, since Guard.takeHit sets state 6 itself.
            if (actor instanceof Enemy) {
                actor.direction = SpriteActor.compare(actor.attributes[8], this.attributes[8]);
                actor.setState((short) (13 + this.getHitKind()));
                actor.takeHit(this, this.stats[8]);
                this.attacking = true;
            }
            if (!(actor instanceof Guard)) continue;
            actor.direction = SpriteActor.compare(actor.attributes[8], this.attributes[8]);
            actor.takeHit(this, this.stats[8]);
            this.attacking = true;
        }
        return this.attacking;
    }

    public final boolean takeHit(SpriteActor attacker, int hitBonus) {
        if (this.hasFlag(8192)) {
            return false;
        }
        // Negative health takes no damage but still returns true. Damage is the attacker's
        // stats[8] plus hitBonus: health 50 with stats[8] 10 and bonus 5 leaves 35.
        if (this.stats[4] >= 0) {
            this.stats[4] = (short) (this.stats[4] - (attacker.stats[8] + hitBonus));
            if (this.stats[4] <= 0) {
                this.setState((short) 6);
            } else if (this.attributes[3] == 0) {
                // From idle state 0, a surviving hit only switches to state 1, with no reaction
                // roll.
                this.setState((short) 1);
            } else {
                this.direction = SpriteActor.compare(this.attributes[8], attacker.attributes[8]);
                this.applyDirection();
                // chance(stats[18], 100) picks state 8. Failing that, a hit kind below 2 gives
                // state 4, and any other gives state 5.
                if (Collision.chance(this.stats[18], 100)) {
                    this.setState((short) 8);
                } else if (attacker.getHitKind() < 2) {
                    this.setState((short) 4);
                } else {
                    this.setState((short) 5);
                }
            }
        }
        return true;
    }
}
