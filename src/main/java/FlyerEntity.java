/*
 * Drives an actor that waits in state 0 until the player's position falls inside its bounds, then
 * faces the player and enters state 1. State 1 sets stats[2] from the sequence length, calls move
 * with attributes[15], and adds getFrameHeight to yOffset on every tick, which paint adds to the
 * drawn y. When its own position leaves Game.viewBounds it clears flags 8 and 16.
 */
import javax.microedition.lcdui.Graphics;

public final class FlyerEntity extends Actor
{

    /**
     * One row per state value in attributes[3]; the first value of the row is passed to setFrame.
     */
    private static short[][] actionTable = { { 0 }, { 1 } };
    /**
     * Grows on every tick of state 1; nothing here resets it.
     */
    private int             yOffset;

    public final boolean updateState()
    {
        // Applied before the removal check, so it still happens on the tick the actor is removed.
        if (isFrameDone() && getFrameSpeed() != 0) stats[2] = (short) getFrameSpeed();
        if (checkRemoved()) return false;
        switch (attributes[3])
        {
        case 0:
        {
            // wait until the player enters the trigger area, then face and start flying
            short[] bounds = getBounds();
            short px = Game.player.attributes[8];
            short py = Game.player.attributes[9];
            if (Collision.pointInRectLimit(px, py, bounds))
            {
                // Direction 1 when the player is to the left of this actor, 0 otherwise.
                if (px < attributes[8]) setDirection((short) 1);
                else setDirection((short) 0);
                // paint mirrors the sprite when attributes[16] is 1.
                attributes[16] = attributes[15];
                setState((short) 1);
            }
            return false;
        }
        case 1:
            int frameDuration = getSequenceLength();
            stats[2] = (short) frameDuration;
            move(this.attributes[15], -1, -1);
            yOffset += getFrameHeight();
            if (!Collision.pointInRectLimit(attributes[8], attributes[9], Game.viewBounds))
            {
                clearFlags(8);
                clearFlags(16);
            }
            return false;
        }
        // Only states other than 0 and 1 reach here.
        return true;
    }

    public final void onStateChanged()
    {
        super.setFrame(actionTable[attributes[3]][0]);
    }

    public final void paint(Graphics g, int x, int y)
    {
        AnimatedSprite anim = getAnimation();
        if (anim == null) return;
        anim.drawParts(g, attributes[7], animFrames[0], x, y + yOffset, attributes[16] == 1);
    }
}
