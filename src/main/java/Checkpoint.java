/**
 * Once Collision.pointInRectLimit accepts the hero's point from attributes 8 and 9, or trigger()
 * has been called, updateState activates this checkpoint unless it is already Game.lastCheckpoint.
 * On that update it does four things and returns true: it sets flag 8192 on the previous
 * checkpoint, clears that checkpoint's flags 8 and 16 and sets its sequenceStart to -1; it takes
 * Game.respawnPoint from Game.lookupPoint(attributes[1]); and it becomes lastCheckpoint. canBeHit
 * is always false.
 */
public final class Checkpoint extends SpriteActor {
    private boolean triggered = false;

    public final byte[][] getFrames() {
        return new byte[][]{SpriteActor.specialCodes, new byte[0]};
    }

    public final void init() {
    }

    public final void onStateChanged() {
    }

    public final boolean canBeHit() {
        return false;
    }

    public final void trigger() {
        this.triggered = true;
    }

    public final boolean updateState() {
        if (Game.lastCheckpoint != this) {
            SpriteActor hero = Game.player;
            short[] bounds = this.getBounds();
            if (this.triggered || Collision.pointInRectLimit(hero.attributes[8], hero.attributes[9], bounds)) {
                if (Game.lastCheckpoint != null && Game.lastCheckpoint != this) {
                    Game.lastCheckpoint.sequenceStart = -1;
                    Game.lastCheckpoint.setFlags(8192);
                    Game.lastCheckpoint.clearFlags(8);
                    Game.lastCheckpoint.clearFlags(16);
                }
                Game.respawnPoint = Game.lookupPoint(this.attributes[1]);
                Game.lastCheckpoint = this;
                return true;
            }
            return false;
        }
        return false;
    }
}
