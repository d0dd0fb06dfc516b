/*
 * Holds one multi-part sprite animation and draws any frame by placing pieces from a shared table
 * of sprite sheets. read() fills the packed tables from a binary stream in a fixed order; setParts
 * must have supplied the sheet table before any draw. Each frame of an animation is a pair of
 * shorts in slotData: the first names a cell and its tick count, the second packs event nibbles. A
 * cell is a run of packed entries, each giving a sheet frame, a transform and an offset.
 * drawWithPalette picks the sheet for each part slot and then calls drawParts, which draws using
 * those picks. advance, totalCount and countBefore step through or sum the per-frame tick counts.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final public class AnimatedSprite
{
    /**
     * Shared by every sprite: getBox returns this array itself, so its contents are replaced by
     * the next kind-2 call on any sprite.
     */
    private static short[] scratchA     = new short[4];
    private static short[] scratchB     = new short[4];
    /**
     * Indexed by the part ids in basePartIds, activePartIds and altPalettes.
     */
    private static SpriteSheet[] partSet      = null;
    public short            frameCount;

    /**
     * Sheet chosen per part slot by the last drawWithPalette; drawParts reads these, so a direct
     * drawParts call reuses the previous choice.
     */
    private short[]         activePartIds;
    /**
     * read() allocates this as all zeros, selecting the base part and palette 0 for every slot.
     */
    private short[]         defaultPalette;
    private short           partCount;
    private short[]         basePartIds;
    private short[][]       partPalettes;
    private short[][]       altPalettes;
    private short           packedCount;
    /**
     * High 16 bits are a base part id, low 16 bits a frame index within that part's sheet.
     */
    private int[]           packedRefs;
    private short           cellCount;
    /**
     * Two bytes per cell: the first indexes pairsA and the second pairsB, each in groups of four
     * shorts.
     */
    private byte[]          cellPalettes;
    private byte[]          cellPartCounts;
    /**
     * Holds cellCount + 1 values; cell c's entries begin at cellStarts[c].
     */
    private short[]         cellStarts;
    private short           entryCount;
    private int[]           entries;
    private byte[]          frameDataIndex;
    private byte[]          frameSlotCounts;
    /**
     * Start of each animation's frame pairs in slotData; frameCount, despite its name, counts
     * animations here.
     */
    private short[]         frameOffsets;
    private short           slotCount;
    /**
     * Two shorts per frame; the first keeps the cell in bits 0-9 and the tick count in bits 10-14,
     * the second packs four event nibbles.
     */
    private short[]         slotData;
    private short           pairCountA;
    private short           pairCountB;
    private short[]         pairsA;
    private short[]         pairsB;
    private short           frameInfoCount;
    private byte[]          frameInfo;

    public static void setParts(SpriteSheet[] parts)
    {
        partSet = parts;
    }

    public final void drawWithPalette(Graphics g, int animIndex, int frameIndex, int x, int y,
            boolean flip, short[] palette)
    {
        short[] palette0 = palette == null ? defaultPalette : palette;
        for (int i = 0; i < partCount; i++)
        {
            // high byte selects an alternative part, low byte the palette
            int altIndex = (palette0[i] >> 8) & 0xFF;
            int paletteIndex = palette0[i] & 0xFF;
            activePartIds[i] = (short) (altIndex == 0 ? basePartIds[i] : altPalettes[i][altIndex - 1]);
            // The base sheet is passed alongside, so the chosen sheet is recoloured with reference
            // to the slot's base part.
            partSet[activePartIds[i]].applyPalette(partSet[basePartIds[i]], paletteIndex);
        }
        // Must come after the loop, because drawParts resolves every part through activePartIds.
        drawParts(g, animIndex, frameIndex, x, y, flip);
    }

    public final void draw(Graphics g, int animIndex, int frameIndex, int x, int y, boolean flip)
    {
        drawWithPalette(g, animIndex, frameIndex, x, y, flip, defaultPalette);
    }

    public final void drawParts(Graphics g, int animIndex, int frameIndex, int x, int y,
            boolean flip)
    {
        int cell = -1;
        try
        {
            // frameIndex is doubled because each frame takes two shorts; only the low 10 bits name
            // the cell.
            cell = slotData[frameOffsets[animIndex] + (frameIndex << 1)] & 0x3FF;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        for (int i = 0; i < cellPartCounts[cell]; i++)
        {
            // entry layout: transform(3) | ref(10) | dx(9, signed) | dy(9, signed)
            int entryIndex = cellStarts[cell] + i;
            int refIndex = (entries[entryIndex] >> 18) & 0x3FF;
            int dx = (entries[entryIndex] >> 9) & 0x1FF;
            int dy = entries[entryIndex] & 0x1FF;
            int transform = (entries[entryIndex] >> 28) & 0x7;
            // Sign-extends the 9-bit offsets: a raw dx of 0x1F6 has bit 8 set and becomes -10.
            if ((dx & 0x100) != 0) dx |= 0xFFFFFE00;
            if ((dy & 0x100) != 0) dy |= 0xFFFFFE00;
            int partId = (packedRefs[refIndex] >> 16) & 0xFFFF;
            int frame = packedRefs[refIndex] & 0xFFFF;
            int key = partId;
            int slot;
            // Matches the entry's part id against the base ids, so a slot swapped to an
            // alternative sheet is still found.
            for (slot = 0; slot < partCount; slot++)
                if (basePartIds[slot] == key) break;
            SpriteSheet part = partSet[activePartIds[slot]];
            if (flip)
            {
                // mirror the transform horizontally and the offset around the part's width
                transform = transform == 0 ? 4 : transform == 4 ? 0 : transform == 2 ? 5 : transform == 5 ? 2 : transform == 1 ? 6 : transform == 3 ? 7 : transform;
                // Transforms 6 and 7 use the frame height as the width that gets mirrored; an
                // entry at dx 5 on a 16-wide frame lands at -21.
                if (transform == 6 || transform == 7) dx = -dx - part.getFrameHeight(frame);
                else dx = -dx - part.getFrameWidth(frame);
            }
            // 20 is Graphics.TOP | Graphics.LEFT, so x + dx, y + dy is the part's top-left corner.
            part.draw(g, frame, x + dx, y + dy, 20, transform);
        }
    }

    public final short[] getBox(byte kind, int animIndex, int frameIndex)
    {
        // Only the cell index of the frame is used; the box comes from the cell, not from the
        // frame.
        int idx = slotData[frameOffsets[animIndex] + (frameIndex << 1)] & 0x3FF;
        int count = 0;
        switch (kind)
        {
        case 1:
            // A stored byte of 3 gives offset 12, so pairsA[12..15] are copied.
            count = (cellPalettes[idx << 1] & 0xFF) << 2;
            System.arraycopy(pairsA, count, scratchB, 0, 4);
            return scratchB;
        case 2:
            count = (cellPalettes[(idx << 1) + 1] & 0xFF) << 2;
            System.arraycopy(pairsB, count, scratchA, 0, 4);
            return scratchA;
        }
        // Any kind other than 1 or 2 gives null.
        return null;
    }

    public final boolean hasEvent(int animIndex, int frameIndex)
    {
        // True when any of the four nibbles read by the getters below is set.
        return slotData[frameOffsets[animIndex] + (frameIndex << 1) + 1] != 0;
    }

    public final int getHitKind(int animIndex, int frameIndex)
    {
        return slotData[frameOffsets[animIndex] + (frameIndex << 1) + 1] & 0xF;
    }

    public final int getFrameTime(int animIndex, int frameIndex)
    {
        return (slotData[frameOffsets[animIndex] + (frameIndex << 1) + 1] & 0xF0) >> 4;
    }

    public final int getFrameSpeed(int animIndex, int frameIndex)
    {
        return (slotData[frameOffsets[animIndex] + (frameIndex << 1) + 1] & 0xF00) >> 8;
    }

    public final int getHitStrength(int animIndex, int frameIndex)
    {
        // Masking after the short is widened keeps the top nibble in 0..15 even when the short is
        // negative.
        return (slotData[frameOffsets[animIndex] + (frameIndex << 1) + 1] & 0xF000) >> 12;
    }

    public final int getSpanCount(int animIndex)
    {
        return frameSlotCounts[animIndex];
    }

    public final int getCountAt(int animIndex, int spanIndex)
    {
        // The frame's tick count, 0..31; spanIndex is a frame index within the animation.
        return (slotData[frameOffsets[animIndex] + (spanIndex << 1)] >> 10) & 0x1F;
    }

    // frameState[0] is the frame, frameState[1] the ticks spent on it; wraps to the start
    public final void advance(short anim, short[] frameState)
    {
        frameState[1]++;
        // With a tick count of 3 the counter goes 1, 2, then at 3 resets and moves on, so that
        // frame lasts three calls; a count of 0 or 1 moves on every call.
        if (frameState[1] < (((slotData[frameOffsets[anim] + (frameState[0] << 1)]) >> 10) & 0x1F)) return;
        frameState[1] = 0;
        frameState[0]++;
        if (frameState[0] < frameSlotCounts[anim]) return;
        frameState[0] = 0;
    }

    public static AnimatedSprite read(DataInputStream dis) throws IOException
    {
        // Sections are read strictly in this order, so a change to any earlier section shifts
        // every later read.
        AnimatedSprite sprite = new AnimatedSprite();
        sprite.partCount = dis.readShort();
        sprite.basePartIds = new short[sprite.partCount];
        sprite.activePartIds = new short[sprite.partCount];
        sprite.partPalettes = new short[sprite.partCount][];
        sprite.altPalettes = new short[sprite.partCount][];
        for (int i = 0; i < sprite.partCount; i++)
        {
            sprite.basePartIds[i] = dis.readShort();
            sprite.activePartIds[i] = sprite.basePartIds[i];
        }
        for (int i = 0; i < sprite.partCount; i++)
        {
            short len = dis.readShort();
            sprite.partPalettes[i] = new short[len];
            for (int j = 0; j < len; j++)
                sprite.partPalettes[i][j] = dis.readShort();
        }
        for (int i = 0; i < sprite.partCount; i++)
        {
            byte b = dis.readByte();
            sprite.altPalettes[i] = new short[b];
            for (int j = 0; j < b; j++)
                sprite.altPalettes[i][j] = dis.readShort();
        }
        sprite.packedCount = dis.readShort();
        sprite.packedRefs = new int[sprite.packedCount];
        for (int i = 0; i < sprite.packedCount; i++)
            sprite.packedRefs[i] = dis.readInt();
        sprite.cellCount = dis.readShort();
        sprite.cellPalettes = new byte[sprite.cellCount << 1];
        dis.readFully(sprite.cellPalettes);
        sprite.cellPartCounts = new byte[sprite.cellCount];
        dis.readFully(sprite.cellPartCounts);
        // One value more than there are cells, as an end marker, and the same holds for
        // frameOffsets.
        sprite.cellStarts = new short[sprite.cellCount + 1];
        for (int i = 0; i < sprite.cellStarts.length; i++)
            sprite.cellStarts[i] = dis.readShort();
        sprite.entryCount = dis.readShort();
        sprite.entries = new int[sprite.entryCount];
        for (int i = 0; i < sprite.entryCount; i++)
            sprite.entries[i] = dis.readInt();
        sprite.frameCount = dis.readShort();
        sprite.frameDataIndex = new byte[sprite.frameCount];
        dis.readFully(sprite.frameDataIndex);
        sprite.frameSlotCounts = new byte[sprite.frameCount];
        dis.readFully(sprite.frameSlotCounts);
        sprite.frameOffsets = new short[sprite.frameCount + 1];
        for (int i = 0; i < sprite.frameOffsets.length; i++)
            sprite.frameOffsets[i] = dis.readShort();
        sprite.slotCount = dis.readShort();
        sprite.slotData = new short[sprite.slotCount << 1];
        for (int i = 0; i < sprite.slotData.length; i++)
            sprite.slotData[i] = dis.readShort();
        sprite.pairCountA = dis.readShort();
        sprite.pairCountB = dis.readShort();
        sprite.pairsA = new short[sprite.pairCountA << 2];
        sprite.pairsB = new short[sprite.pairCountB << 2];
        for (int i = 0; i < sprite.pairsA.length; i++)
            sprite.pairsA[i] = dis.readShort();
        for (int i = 0; i < sprite.pairsB.length; i++)
            sprite.pairsB[i] = dis.readShort();
        sprite.frameInfoCount = dis.readShort();
        // Five bytes per record; getDuration and getOffset read the first two.
        sprite.frameInfo = new byte[sprite.frameInfoCount * 5];
        dis.readFully(sprite.frameInfo);
        // A new sprite has no palette yet, so every loaded sprite gets an all-zero default.
        if (sprite.defaultPalette == null)
        {
            sprite.defaultPalette = new short[sprite.partCount];
        }
        return sprite;
    }

    public final void markBits(long[] bits)
    {
        for (int i = 0; i < basePartIds.length; i++)
        {
            // Sets one bit per part id, base or alternative, so id 70 sets bit 6 of bits[1]; the
            // array must have a word for the largest id.
            bits[basePartIds[i] / 64] |= 1L << basePartIds[i] % 64;
            for (int j = 0; j < altPalettes[i].length; j++)
                bits[altPalettes[i][j] / 64] |= 1L << altPalettes[i][j] % 64;
        }
    }

    public final void clear()
    {
        // Frees the frame tables; part ids, palettes, cellStarts and frameOffsets stay, and the
        // methods that read the freed arrays need a new read() afterwards.
        packedRefs = null;
        cellPalettes = null;
        cellPartCounts = null;
        entries = null;
        frameDataIndex = null;
        frameSlotCounts = null;
        slotData = null;
        pairsA = null;
        pairsB = null;
        frameInfo = null;
    }

    public final int getDuration(int i)
    {
        // frameDataIndex maps an animation to its five-byte frameInfo record; the byte is returned
        // signed.
        return frameInfo[frameDataIndex[i] * 5];
    }

    public final int getOffset(int i)
    {
        return frameInfo[frameDataIndex[i] * 5 + 1];
    }

    public final int totalCount(int animIndex)
    {
        int sum = 0;
        for (int i = 0; i < frameSlotCounts[animIndex]; i++)
        {
            // Sums every frame's tick count; frames of 2, 3 and 4 ticks give 9.
            sum += (slotData[frameOffsets[animIndex] + (i << 1)] >> 10) & 0x1F;
        }
        return sum;
    }

    public final int countBefore(int animIndex, short[] frameState)
    {
        int sum = 0;
        for (int i = 0; i < frameState[0]; i++)
        {
            sum += (slotData[frameOffsets[animIndex] + (i << 1)] >> 10) & 0x1F;
        }
        // Ticks elapsed so far: with frames of 2 and 3 ticks and state {1, 2}, this gives 2 + 2 =
        // 4.
        return sum + frameState[1];
    }
}
