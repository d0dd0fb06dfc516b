/**
 * Runs a guard whose state in attributes[3] picks its frame from typeFrames, which has non-empty
 * rows only for states 0, 6 and 8. init loads health, a linked actor id and a chance into stats,
 * then enters state 0. takeHit subtracts the attacker's getDamage plus the bonus and enters state
 * 6 unless it is already in 6 or 8, both of which canBeHit also refuses. On a hit frame, onHurt
 * strikes the hero with bonus 100 and Enemy or Guard actors with 200. With health at zero or below
 * it may spawn from a linked Turret at its position, and when its animation ends it sets flag
 * 8192.
 */
public final class Guard extends SpriteActor {
    private static short[][] typeFrames;

    public final byte[][] getFrames() {
        return null;
    }

    static {
        typeFrames = new short[][]{{0}, {}, {}, {}, {}, {}, {1}, {}, {2}};
    }

    public final void init() {
        this.stats = new short[21];
        this.stats[5] = this.stats[4] = this.attributes[23];
        this.stats[19] = this.attributes[21];
        this.stats[20] = this.attributes[22];
        this.setState((short) 0);
    }

    public final boolean updateState() {
        if (this.checkRemoved()) {
            return false;
        }
        super.updateState();
        return false;
    }

    public final void onStateChanged() {
        super.setFrame(typeFrames[this.attributes[3]][0]);
    }

    public final boolean takeHit(SpriteActor attacker, int damageBonus) {
        if (this.attributes[3] != 6 && this.attributes[3] != 8) {
            this.addHealth(-(attacker.getDamage() + damageBonus));
            this.setState((short) 6);
            return true;
        }
        return false;
    }

    public final void onIdle() {
    }

    public final void onAttack() {
        if (this.isAnimFinished()) {
            if (this.stats[4] <= 0) {
                this.setState((short) 8);
            } else {
                this.setState((short) 0);
            }
        }
    }

    public final void onHurt() {
        if (this.isFrameDone() && this.isHitFrame()) {
            boolean hit = false;
            short[] attackBox = this.getAttackBox();
            if (Game.player != null && !Game.player.hasFlag(8192) && Game.player.canBeHit() && this.isNear(Game.player) && Collision.rectsIntersect(attackBox, Game.player.getBodyBox())) {
                Game.player.direction = SpriteActor.compare(Game.player.attributes[8], this.attributes[8]);
                Game.player.setState((short) (23 + this.getHitKind()));
                Game.player.takeHit(this, 100);
                hit = true;
            }

            for (int i = 0; i < Game.actorCount; ++i) {
                SpriteActor actor = Game.getActor(Game.actorIds[i]);
                if (actor != null && !actor.hasFlag(8192) && actor.canBeHit() && this.isNear(actor) && Collision.rectsIntersect(attackBox, actor.getBodyBox())) {
                    if (actor instanceof Enemy) {
                        actor.direction = SpriteActor.compare(actor.attributes[8], this.attributes[8]);
                        actor.setState((short) (13 + this.getHitKind()));
                        actor.takeHit(this, 200);
                        hit = true;
                    }
                    if (actor instanceof Guard) {
                        actor.direction = SpriteActor.compare(actor.attributes[8], this.attributes[8]);
                        actor.takeHit(this, 200);
                        hit = true;
                    }
                }
            }
        }
        if (this.isFrameDone() && this.getFrameSpeed() == 1 && this.stats[4] <= 0 && Collision.chancePercent(this.stats[20])) {
            SpriteActor linked = Game.getActor(this.stats[19]);
            if (linked instanceof Turret) {
                SpriteActor turretOwner = Game.spawn(linked, false);
                ((Turret) turretOwner).setPosition(this.attributes[8], this.attributes[9]);
            }
        }
        if (this.isAnimFinished()) {
            this.clearFlags(16);
            this.clearFlags(8);
            this.setFlags(8192);
        }
    }

    public final boolean canBeHit() {
        return !(this.attributes[3] == 6 || this.attributes[3] == 8 || this.hasFlag(8192) || this.getBodyBox() == null);
    }
}
