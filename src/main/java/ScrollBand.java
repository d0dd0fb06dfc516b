/*
 * Keeps a static list of scrolling bands, each built by register from a short[] of spawn data and
 * kept in priority order. For a given lane, drawLane draws each band that has a sprite as a row of
 * tiles spaced step apart over a 240-pixel width, then advances the band's animation. It then
 * moves scrollX: mode 1 by period on every call, mode 2 by the movement of the hero, the camera or
 * an actor. scroll wraps scrollX by whole steps so the row keeps covering the width. clearAll
 * empties the list.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollBand {
    private static Vector instances = new Vector();

    private int kind, period, step, offset, baseY, sprite, frame, priority, mode, lane, scrollX, tileCount, lastValue, accumulator;
    private short[] lastPos = new short[2];

    private ScrollBand() {
        lastValue = -1;
    }

    public static void register(short[] D) {
        ScrollBand b = new ScrollBand();
        b.period = D[18];
        b.step = D[19];
        b.offset = 0;
        b.baseY = D[9];
        b.sprite = D[6];
        b.frame = D[7];
        b.mode = D[16];
        b.lane = D[17];
        b.priority = D[15];
        b.kind = D[21];

        // keep the list sorted by ascending priority
        int idx = 0;
        // A band goes before the first band with a strictly higher priority, so bands with equal
        // priority keep their registration order.
        boolean foundPlace = false;
        Enumeration it = instances.elements();
        while (it.hasMoreElements()) {
            ScrollBand existing = (ScrollBand) it.nextElement();
            if (b.priority < existing.priority) {
                instances.insertElementAt(b, idx);
                foundPlace = true;
                break;
            }
            idx++;
        }
        if (!foundPlace) {
            instances.addElement(b);
        }
    }

    public static void clearAll() {
        instances.removeAllElements();
    }

    public static void drawLane(Graphics g, int lane_) {
        Enumeration it = instances.elements();
        while (it.hasMoreElements()) {
            ScrollBand b = (ScrollBand) it.nextElement();
            if (b.lane == lane_ && b.sprite >= 0) {
                AnimatedSprite spr = Game.animations[b.sprite];
                // This is enough tiles to cover 240 pixels, plus one spare for the shifted edge,
                // and step must be nonzero. For example, step 50 gives 4, plus 1 for the remainder
                // 40, plus 1 = 6.
                b.tileCount = 240 / b.step + (240 % b.step > 0 ? 1 : 0) + 1;

                for (int i = 0; i < b.tileCount; i++) {
                    int x = b.step * i + b.scrollX + Game.camOffset[0];
                    int y = b.baseY + Game.camOffset[1];

                    spr.drawParts(g, b.frame, b.lastPos[0], x, y, false);
                }
                // All tiles of a band share lastPos, so they animate together.
                spr.advance((short) b.frame, b.lastPos);

                boolean isScrollPos = false;

                SpriteActor ref;
                switch (b.mode) {
                    case 1:
                        b.scroll(b.period);
                        break;
                    case 2:
                        // follow the horizontal movement of the hero, another actor or the scroll position
                        ref = null;

                        if (b.kind == 0) {
                            ref = Game.player;
                        }
                        if (b.kind == 1) {
                            isScrollPos = true;
                        } else if (b.kind > 1) {
                            ref = Game.actors[b.kind];
                        }

                        if (ref != null || isScrollPos) {
                            // lastValue starts at -1, so the first call only records the position.
                            // Later calls accumulate movement and scroll against it once a full
                            // period has built up. For example, with period 4, moves of 3 and 3
                            // give 6, scroll by -1 and leave 2.
                            if (b.lastValue < 0) {
                                b.lastValue = isScrollPos ? Game.cameraX : (int) ref.attributes[8];
                            } else {
                                int cur = isScrollPos ? Game.cameraX : (int) ref.attributes[8];
                                int dx = cur - b.lastValue;
                                b.lastValue = cur;
                                b.accumulator += dx;
                                if (Math.abs(b.accumulator) >= b.period) {
                                    b.scroll(-b.accumulator / b.period);
                                    b.accumulator %= b.period;
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    private void scroll(int dx) {
        scrollX += dx;
        // Moving right, a positive scrollX is pulled back into [-step, 0): step 50 and scrollX 10
        // give 10 - 50 = -40.
        if (dx >= 0) {
            if (scrollX > 0) {
                scrollX = scrollX % step - step;
            }
        } else {
            // Moving left, this uses the tileCount from the current drawLane pass to restart the
            // row so it again reaches past 240. For example, step 50, 6 tiles and scrollX -70 give
            // end 230, and 240 - 10 + 50 - 300 = -20.
            int end = scrollX + tileCount * step;
            if (end < 240) {
                scrollX = 240 - (240 - end) % step + step - tileCount * step;
            }
        }
    }
}
