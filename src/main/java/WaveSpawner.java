/*
 * Groups up to 127 unit ids given to addUnit and runs them as one encounter. Unless flag 8 or 8192
 * is set, spawnWave reloads two countdowns and passes its bounds and edge flags to
 * Game.setPlayerArea. It also picks a Game.setCameraLock mode, calls setBlockFlags on itself and
 * on units whose attributes[17] is 0, and becomes Game.activeSpawner. While flag 8 is set,
 * updateState ticks the countdowns, lets checkTriggers call setBlockFlags on other units, and
 * chooses a finish state. A finish starts a delay in stats[28], after which clearBlockFlags runs
 * and flag 8192 is set.
 */
import javax.microedition.lcdui.Graphics;

public final class WaveSpawner extends SpriteActor {
    private short count = 0;
    private short[] units = new short[127];
    public byte state;

    public final byte[][] getFrames() {
        return null;
    }

    public final void setAttributes(short[] D) {
        super.setAttributes(D);
    }

    public final void addUnit(SpriteActor unit) {
        short id = unit.attributes[1];
        if (count < 127) {
            units[count++] = id;
        }
    }

    public final void spawnWave() {
        if (this.hasFlag(8) || this.hasFlag(8192)) {
            return;
        }
        this.stateTimer = 0;
        // stats[25] and stats[26] are the running countdowns, reloaded from the limits that init
        // converted. stateTimer restarts so that trigger kind 3 counts from this call.
        this.stats[25] = this.stats[22];
        this.stats[26] = this.stats[23];
        // Each of attributes 23 to 26 that equals 1 adds one bit, 8, 4, 1 and 2 in that order, so
        // all four together give 15.
        int edgeFlags = 0;
        if (this.attributes[23] == 1) {
            edgeFlags |= 8;
        }
        if (this.attributes[24] == 1) {
            edgeFlags |= 4;
        }
        if (this.attributes[25] == 1) {
            edgeFlags |= 1;
        }
        if (this.attributes[26] == 1) {
            edgeFlags |= 2;
        }
        Game.setPlayerArea(this.getBounds(), edgeFlags);
        // When stats[20] is 1 the mode stays 15. Otherwise attributes[22] of 0 to 3 clears one bit
        // of 15, giving 14, 13, 11 or 7, and any other value keeps 15.
        int mode = 15;
        if (this.stats[20] != 1) {
            switch (this.attributes[22]) {
                case 0:
                    mode = 14;
                    break;
                case 1:
                    mode = 13;
                    break;
                case 2:
                    mode = 11;
                    break;
                case 3:
                    mode = 7;
            }
        }
        Game.setCameraLock(mode);
        for (int i = 0; i < count; ++i) {
            SpriteActor unit = Game.getActor(units[i]);
            // Only units with trigger kind 0 start with the wave; the rest wait for checkTriggers.
            if (unit == null || unit.hasFlag(8192) || unit.attributes[17] != 0) continue;
            unit.setBlockFlags();
        }
        this.setBlockFlags();
        Game.activeSpawner = this;
    }

    public final void init() {
        this.stats = new short[29];
        this.stats[19] = this.attributes[15];
        this.stats[20] = this.attributes[16];
        this.stats[21] = this.attributes[17];
        // The value is attributes[18] times 1000 divided by Game.timeScale, which must be nonzero:
        // 3 with timeScale 100 gives 30.
        this.stats[22] = (short) (this.attributes[18] * 1000 / Game.timeScale);
        this.stats[23] = (short) (this.attributes[19] * 1000 / Game.timeScale);
        this.stats[24] = this.attributes[20];
        this.stats[27] = (short) (this.attributes[21] * 1000 / Game.timeScale);
    }

    public final boolean canBeHit() {
        return false;
    }

    public final void paint(Graphics g, int x, int y) {
    }

    public final void onStateChanged() {
    }

    public final boolean updateState() {
        if (this.hasFlag(8)) {
            if (this.checkRemoved()) {
                return false;
            }
            ++this.stateTimer;
            this.checkTriggers(false);
            // Once a finish has begun, only this delay counts down and the checks below are
            // skipped. Reaching 0 releases the units and returns true on that tick only.
            if (this.stats[28] > 0) {
                --this.stats[28];
                if (this.stats[28] == 0) {
                    this.clearBlockFlags();
                    this.setFlags(8192);
                    return true;
                }
                return false;
            }
            if (this.stats[25] > 0) {
                --this.stats[25];
            }
            if (this.stats[26] > 0) {
                --this.stats[26];
            }
            this.state = -1;
            // the wave is over once no unit still carries flag 512
            boolean post;
            // An empty unit list never sets post, so then only the countdowns can finish the wave.
            if (this.count != 0) {
                post = true;
                for (int i = 0; i < this.count; ++i) {
                    SpriteActor unit = Game.getActor(this.units[i]);
                    if (unit == null || unit.hasFlag(8192) || !unit.hasFlag(512)) continue;
                    post = false;
                    break;
                }
            } else {
                post = false;
            }
            if (post) {
                this.state = 0;
            } else if (this.stats[22] > 0 && this.stats[25] == 0) {
                this.state = 1;
            } else if (this.stats[23] > 0 && this.stats[26] == 0) {
                this.state = 2;
            }
            boolean trigger = this.state != -1;
            if (trigger) {
                SpriteActor unit;
                // When stats[21] is 1, surviving Enemy units go to state 12 and Enemy2 units go to
                // state 7, the state in which Enemy2 moves off screen.
                if (this.stats[21] == 1) {
                    for (int i = 0; i < count; ++i) {
                        unit = Game.getActor(this.units[i]);
                        if (unit == null || unit.hasFlag(8192)) continue;
                        if (unit instanceof Enemy) {
                            unit.setState((short) 12);
                        }
                        if (!(unit instanceof Enemy2)) continue;
                        unit.setState((short) 7);
                    }
                }
                // A delay of 0 or less becomes 1, so the release happens on the next update.
                if (this.stats[27] <= 0) {
                    this.stats[28] = 1;
                } else {
                    this.stats[28] = this.stats[27];
                }
                this.setFlags(16384);
            }
        }
        return false;
    }

    public final void checkTriggers(boolean forwardOnly) {
        for (int i = 0; i < count; ++i) {
            SpriteActor unit;
            // Skipped here are missing units, units that already have 8192, 8 or 16, and, when
            // forwardOnly is set, every unit whose trigger kind is not 1.
            if ((unit = Game.getActor(units[i])) == null || unit.hasFlag(8192) || unit.hasFlag(8) || unit.hasFlag(16) || forwardOnly && unit.attributes[17] != 1) continue;
            // Kind 1 fires once the unit's bounds overlap viewBounds. Kind 2 fires once the actor
            // with id attributes[19] has flag 8192, and kind 4 once that actor's health falls
            // below attributes[18]. Kind 3 fires when stateTimer reaches attributes[18], scaled
            // the same way init scales times.
            switch (unit.attributes[17]) {
                case 1:
                    if (Collision.rectsIntersect(Game.viewBounds, unit.getBounds())) {
                        unit.setBlockFlags();
                    }
                    break;
                case 2:
                    SpriteActor target = Game.getActor(unit.attributes[19]);
                    if (target != null && target.hasFlag(8192)) {
                        unit.setBlockFlags();
                    }
                    break;
                case 3:
                    if (this.stateTimer >= unit.attributes[18] * 1000 / Game.timeScale) {
                        unit.setBlockFlags();
                    }
                    break;
                case 4:
                    SpriteActor target2 = Game.getActor(unit.attributes[19]);
                    if (target2 != null && target2.stats[4] < unit.attributes[18]) {
                        unit.setBlockFlags();
                    }
            }
        }
    }
}
