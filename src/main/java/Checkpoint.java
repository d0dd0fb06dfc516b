public final class Checkpoint extends SpriteActor {
    private boolean triggered = false;

    public final byte[][] getFrames() {
        return new byte[][]{SpriteActor.validTypes, new byte[0]};
    }

    public final void init() {
    }

    public final void onStateChanged() {
    }

    public final boolean canRemove() {
        return false;
    }

    public final void trigger() {
        this.triggered = true;
    }

    public final boolean updateState() {
        if (World.lastCheckpoint != this) {
            SpriteActor hero = World.hero;
            short[] bounds = this.getBounds();
            if (this.triggered || Collision.pointInBox(hero.attributes[8], hero.attributes[9], bounds)) {
                if (World.lastCheckpoint != null && World.lastCheckpoint != this) {
                    World.lastCheckpoint.sequenceStart = -1;
                    World.lastCheckpoint.setFlags(8192);
                    World.lastCheckpoint.clearFlags(8);
                    World.lastCheckpoint.clearFlags(16);
                }
                World.respawnPoint = World.lookupPoint(this.attributes[1]);
                World.lastCheckpoint = this;
                return true;
            }
            return false;
        }
        return false;
    }
}
