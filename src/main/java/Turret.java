/*
 * Implements a pickup that either applies an effect once or becomes the player's carried weapon.
 * init copies spawn attributes into stats, and setPosition places the pickup on a free cell near
 * the view and puts it in state 1. updateState then moves it to idle state 0, counts down its
 * lifetime and fades it in state 2. On pickup, applyEffect either changes player stats and hides a
 * consumable, or attaches a mount that follows its owner in state 3. A mount's fire spends ammo in
 * stats[15], and release detaches it again.
 */
import javax.microedition.lcdui.Graphics;

public final class Turret extends SpriteActor {
    /**
     * Indexed by stats[11]: -1 does nothing, 4 heals, 100 adds play time and 19 toggles
     * player.stats[19]. Any other code adds stats[12] to player.stats[code].
     */
    private static byte[] actionCodes = new byte[]{-1, 20, 4, 5, 100, 19};
    /**
     * Set while mounted; this field and owner.mount are cleared together.
     */
    private PlayerCharacter owner;

    public final boolean canBeHit() {
        return false;
    }

    public final byte[][] getFrames() {
        return null;
    }

    public final void init() {
        this.stats = new short[17];
        this.stats[0] = this.attributes[21];
        this.stats[1] = this.attributes[22];
        this.stats[2] = this.attributes[23];
        this.stats[3] = this.attributes[24];
        this.stats[4] = this.attributes[29];
        this.stats[5] = this.attributes[30];
        this.stats[6] = this.attributes[25];
        this.stats[7] = this.attributes[26];
        this.stats[8] = this.attributes[28];
        this.stats[9] = this.attributes[27];
        this.stats[10] = this.attributes[31];
        this.stats[11] = this.attributes[33];
        this.stats[12] = this.attributes[34];
        this.stats[13] = this.attributes[32];
        // Lifetime in ticks: stats[1] of 5 with timeScale 50 gives 5 * 1000 / 50 = 100. A negative
        // stats[1] gives -1, which means no countdown.
        if (this.stats[1] >= 0) {
            this.stats[14] = (short)(this.stats[1] * 1000 / Game.timeScale);
        } else {
            this.stats[14] = -1;
        }
        // Ammo starts at stats[3]; fire treats -1 as unlimited.
        this.stats[15] = this.stats[3];
        this.resetCounter((short) 0);
        this.addShot(Game.shotKind, (short) 31, 210, 35, 0, 0, false, (byte) 0, 100);
        // Hero types other than 0 and 1 keep the existing attributes[6].
        if (Game.heroType == 0) {
            this.attributes[6] = Game.spawnTable[this.attributes[35]];
        } else if (Game.heroType == 1) {
            this.attributes[6] = Game.spawnTable[this.attributes[36]];
        }
    }

    public final void setPosition(short x, short y) {
        int offY;
        int offX;
        // Coordinates outside the map are pulled half a tile inside the nearest edge.
        if (x < 0) x = (short)(Game.map.getTileWidth() >> 1);
        if (x > Game.map.getPixelWidth()) x = (short)(Game.map.getPixelWidth() - (Game.map.getTileWidth() >> 1));
        if (y < 0) y = (short)(Game.map.getTileHeight() >> 1);
        if (y > Game.map.getPixelHeight()) y = (short)(Game.map.getPixelHeight() - (Game.map.getTileHeight() >> 1));

        offX = Game.map.getTileWidth();
        offY = Game.map.getTileHeight();

        // Positions within two tiles outside either side of the 240-wide span from cameraX are
        // pulled half a tile inside it. With tile width 16 and cameraX 100, x 80 becomes 108.
        if (x <= Game.cameraX && x > Game.cameraX - (offX << 1)) {
            x = (short)(Game.cameraX + (offX >> 1));
        } else if (x >= Game.cameraX + 240 && x < Game.cameraX + 240 + (offX << 1)) {
            x = (short)(Game.cameraX + 240 - (offX >> 1));
        }

        // Search the surrounding cells for a free spot
        if (Game.map.isBlocked(x, y)) {
            // The search starts one tile right and one below, scans each row right to left and
            // rows bottom to top, skips the centre, and stops at the first unblocked cell. If all
            // eight are blocked, x ends one tile right and y two tiles above the start.
            x += offX;
            y += offY;
            boolean placed = false;
            outer: {
                for (int row = 0; row < 3; ++row) {
                    for (int col = 0; col < 3; ++col) {
                        if (row == 1 && col == 1) {
                            x = (short)(x - offX);
                            continue;
                        }
                        if (!Game.map.isBlocked(x, y)) { placed = true; break outer; }
                        x = (short)(x - offX);
                    }
                    x = (short)(x + 3 * offX);
                    y = (short)(y - offY);
                }
            }
        }

        super.setPosition(x, y);
        this.setFlags(8);
        this.setFlags(16);
        // release leaves the turret unowned, visible and in state 1.
        this.release();
    }

    public final void onStateChanged() {
        int f;
        switch (this.attributes[3]) {
            case 0: {
                f = 0;
                break;
            }
            case 1: {
                f = 1;
                break;
            }
            case 2: {
                f = 2;
                break;
            }
            default: {
                return;
            }
        }
        if (3 != this.attributes[3]) {
            this.setFrame((short) f);
        }
    }

    public final void setState(short state) {
        super.setState(state);
    }

    public final void applyEffect(PlayerCharacter player) {
        // stats[2] counts remaining uses, with -1 meaning unlimited. Any other value of 0 or less
        // ignores the pickup.
        if (this.stats[2] != -1 && this.stats[2] <= 0) return;
        if (this.stats[2] > 0) {
            --this.stats[2];
        }
        // stats[0] of 0 marks a consumable.
        if (this.stats[0] == 0) {
            byte code;
            switch (code = actionCodes[this.stats[11]]) {
                case -1: {
                    break;
                }
                case 4: {
                    // At full health (stats[4] not below stats[5]), healing turns into ten times
                    // as much play time, so an amount of 3 adds 30.
                    if (player.stats[4] >= player.stats[5]) {
                        PlayerCharacter.playTime += this.stats[12] * 10;
                        Game.showMessage(0, new StringBuffer().append(":").append(this.stats[12] * 10).toString(), 16579514, 6369797);
                        break;
                    }
                    player.addHealth(this.stats[12]);
                    Game.showMessage(3, new StringBuffer().append(":").append(this.stats[12]).toString(), 16579514, 6369797);
                    break;
                }
                case 100: {
                    PlayerCharacter.playTime += this.stats[12];
                    Game.showMessage(0, new StringBuffer().append(":").append(this.stats[12]).toString(), 16579514, 6369797);
                    break;
                }
                case 19: {
                    // When the player holds a mount whose stats[8] is 1, code 19 resets
                    // player.stats[19] and refills the mount's ammo. Otherwise it sets
                    // player.stats[19] to 1.
                    if (player.mount != null && player.mount.stats[8] == 1) {
                        player.stats[19] = 0;
                        player.mount.stats[15] = player.mount.stats[3];
                        break;
                    }
                    player.stats[19] = 1;
                    break;
                }
                default: {
                    player.stats[code] += this.stats[12];
                    break;
                }
            }
            // These are the same flag changes Monster.onHurt makes: RenderQueue stops drawing it
            // and flag 8192 is set.
            this.clearFlags(16);
            this.clearFlags(8);
            this.setFlags(8192);
            return;
        }
        // Any previously carried mount is released first, so a player carries at most one.
        if (player.mount != null) {
            player.mount.release();
        }
        player.mount = this;
        this.owner = player;
        // The lifetime countdown stops while the turret is carried.
        this.stats[14] = -1;
        // player.mount is this turret here, so the check reads its own stats[8]. Ammo refills from
        // stats[3] when player.stats[19] was positive.
        if (player.mount != null && player.mount.stats[8] == 1 && player.stats[19] > 0) {
            player.stats[19] = 0;
            player.mount.stats[15] = player.mount.stats[3];
        }
        this.clearFlags(16);
        super.setState((short) 3);
    }

    private void release() {
        if (this.owner != null) {
            this.owner.mount = null;
            this.owner = null;
        }
        this.setFlags(16);
        // From state 1, updateState moves to state 0, or to state 2 when no uses are left.
        super.setState((short) 1);
    }

    public final void fire(boolean direction, int srcX, int srcY, int layer) {
        int n;
        // Ammo above 0, or -1 for unlimited, fires a projectile of kind stats[13] when that kind
        // is not negative.
        if (this.stats[15] > 0 || this.stats[15] == -1) {
            if (this.stats[13] >= 0) {
                Projectile.spawn("bulletName", this.stats[13], direction, srcX, srcY, layer, this.owner);
            }
            // When the last round is fired, stats[7] of 1 removes the remaining uses and stats[6]
            // of 1 drops the turret. With no uses left, it also enters state 2 to fade out.
            if (this.stats[15] > 0) {
                --this.stats[15];
                if (this.stats[15] <= 0) {
                    if (this.stats[7] == 1) {
                        this.stats[2] = 0;
                    }
                    if (this.stats[6] == 1) {
                        if (this.stats[2] == 0) {
                            this.release();
                            super.setState((short) 2);
                            return;
                        }
                        this.release();
                    }
                }
            }
            return;
        }
        // With exactly zero ammo and stats[9] of 1, the turret itself is launched. stats[10] of 0
        // spawns a selfBullet with speed 10 or -10 by direction; otherwise a grenade gets -7 or 7
        // and stats[12]. Afterwards the turret is detached and hidden.
        if (this.stats[15] != 0) return;
        if (this.stats[9] != 1) return;
        if (this.stats[10] == 0) {
            n = direction ? 57 : 25;
            Projectile.spawnRaw("selfBullet", n, this.attributes[6], 3, -1, srcX, srcY, layer, direction ? 10 : -10, 0, 0, -1, this.owner, 100);
        } else {
            n = direction ? 57 : 25;
            Projectile.spawnRaw("grenade", n, this.attributes[6], 3, -1, srcX, srcY, layer, direction ? -7 : 7, 0, 18, this.stats[12], this.owner, 100);
        }
        if (this.owner != null) {
            this.owner.mount = null;
            this.owner = null;
        }
        this.clearFlags(16);
        this.clearFlags(8);
        this.setFlags(8192);
    }

    public final void checkTimers() {
        // Checked on every call: stats[4] of 1 drops the turret, and stats[5] of 1 removes its
        // remaining uses.
        if (this.stats[4] == 1) {
            this.release();
        }
        if (this.stats[5] == 1) {
            this.stats[2] = 0;
        }
    }

    public final boolean canBePickedBy(SpriteActor target) {
        // Only an idle turret whose body box holds the target's point can be picked up.
        if (this.attributes[3] == 0 && Collision.pointInRectLimit(target.attributes[8], target.attributes[9], this.getBodyBox())) {
            return true;
        }
        return false;
    }

    public final boolean updateState() {
        // Counts down the lifetime, and reaching 0 starts the fade in state 2. A value of -1 never
        // counts.
        if (this.stats[14] > 0) {
            --this.stats[14];
            if (this.stats[14] <= 0) {
                super.setState((short) 2);
            }
        }
        switch (this.attributes[3]) {
            case 0: {
                break;
            }
            case 1: {
                if (!this.isAnimFinished()) break;
                if (this.stats[2] == 0) {
                    super.setState((short) 2);
                    break;
                }
                super.setState((short) 0);
                break;
            }
            case 2: {
                // stateTimer is compared before it increases, so the first 11 calls always break
                // here. From the 12th call on, the turret hides once the animation ends.
                if (this.stateTimer++ <= 10 || !this.isAnimFinished()) break;
                this.clearFlags(16);
                this.clearFlags(8);
                this.setFlags(8192);
                break;
            }
            case 3: {
                // While carried, the turret copies its owner's position on every tick.
                this.attributes[8] = this.owner.attributes[8];
                this.attributes[9] = this.owner.attributes[9];
                break;
            }
        }
        // Shot 0 is updated with -1 only on the tick the turret enters a layer 2 tile of value 3,
        // and with 0 on every tick spent outside such tiles.
        if (Game.map.getTile((byte) 2, this.attributes[8], this.attributes[9]) == 3) {
            if (!this.active) {
                this.active = true;
                super.updateShot(0, Game.shotKind, (short) 6, this.attributes[8], this.attributes[9], false, (byte) -1);
                return false;
            }
        } else {
            this.active = false;
            super.updateShot(0, Game.shotKind, (short) 6, this.attributes[8], this.attributes[9], false, (byte) 0);
        }
        return false;
    }

    public final void paint(Graphics g, int sx, int sy) {
        switch (this.attributes[3]) {
            case 0: {
                super.paint(g, sx, sy);
                // The countdown is drawn in seconds in red, 10 pixels above the position; 100
                // ticks at timeScale 50 shows 5. Anchor 33 is BOTTOM | HCENTER.
                if (this.stats[14] < 0) break;
                g.setColor(0xFF0000);
                g.drawString(String.valueOf(this.stats[14] * Game.timeScale / 1000), sx, sy - 10, 33);
                break;
            }
            case 1: {
                super.paint(g, sx, sy);
                break;
            }
            case 2: {
                // A fading turret is drawn only when stateTimer is a multiple of 3, so it blinks.
                if (this.stateTimer % 3 != 0) break;
                super.paint(g, sx, sy);
                break;
            }
        }
        // Shot 0 is drawn and advanced in every state, including state 3, where the sprite itself
        // is not painted.
        this.shots[0].drawAndTick(g, sx, sy, 100);
    }
}
