/*
 * Plays one animation from Game.animations a set number of times, drawn either at a world position
 * offset by the camera or at a caller-given point plus an offset. drawAndTick advances the frame
 * state before drawing, and counts one repeat each time the state wraps back to frame 0, tick 0.
 * Only a phase of 100 advances or draws; any other phase leaves the effect frozen and returns
 * false.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteEffect
{
    private short[] frameState;
    short           spriteIndex;
    short           animIndex;
    int             posX;
    int             posY;
    boolean         absolute;
    public int      remainingRepeats;
    private int     phase;
    private int     offsetX;
    private int     offsetY;

    public SpriteEffect(short spriteIndex, short animIndex, int posX, int posY, int offsetX, int offsetY,
            boolean absolute, int remainingRepeats, int phase)
    {
        // The field defaults are set first and then overwritten by the arguments below.
        this.frameState = new short[2];
        this.spriteIndex = 0;
        this.animIndex = 0;
        this.posX = -100;
        this.posY = -100;
        this.remainingRepeats = 0;
        this.phase = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.spriteIndex = spriteIndex;
        this.animIndex = animIndex;
        resetState();
        this.posX = posX;
        this.posY = posY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.absolute = absolute;
        this.remainingRepeats = remainingRepeats;
        this.phase = phase;
    }

    // Returns true when the last repeat has just finished (or none are left).
    public final boolean drawAndTick(Graphics g, int x, int y, int reserved)
    {
        // A negative count never reaches zero here, so such an effect keeps playing.
        if (this.remainingRepeats == 0) return true;
        boolean onComplete = false;
        if (this.phase == 100)
        {
            // Advancing before the draw means the first frame drawn is already one tick in.
            Game.animations[this.spriteIndex].advance(this.animIndex, this.frameState);
            try
            {
                AnimatedSprite sp = Game.animations[this.spriteIndex];
                // absolute effects are placed in world coordinates, relative to the camera
                if (this.absolute) sp.drawParts(g, this.animIndex, this.frameState[0], this.posX
                        - Game.cameraX, this.posY - Game.cameraY, false);
                else sp.drawParts(g, this.animIndex, this.frameState[0], x + this.offsetX, y
                        + this.offsetY, false);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Advance sets both values to 0 only when the last frame of the animation ends, which
            // marks one full play.
            if (this.frameState[0] == 0 && this.frameState[1] == 0)
            {
                this.remainingRepeats--;
                if (this.remainingRepeats == 0) onComplete = true;
            }
        }
        return onComplete;
    }

    public final void resetState()
    {
        this.frameState[0] = 0;
        this.frameState[1] = 0;
    }
}
