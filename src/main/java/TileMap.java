/*
 * Loads one map from map.bin and renders it for a 240x320 screen. loadMap walks several
 * offset-indexed sections in order: the map record, its ground tile set, its overlay set, and then
 * only the sprite sheets those sets reference. It also sizes a shared off-screen buffer that wraps
 * in both directions, so each map cell has a fixed slot in it. updateViewport and redrawRegion
 * paint ground tiles into that buffer as the view scrolls. draw copies the visible window out of
 * the buffer in up to four pieces and queues overlay tiles for RenderQueue. isBlocked combines the
 * block and overlay layers with actor state to decide collision.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	
	/**
	 * Five member slots per group, so the member of group g at position m sits at groupMembers[g *
	 * 5 + m]; 121 groups times 5 gives 605.
	 */
	private static byte[] groupCounts = new byte[121];
	private static short[] groupMembers = new short[605];
	/**
	 * Shared by all maps; loadMap fills only the entries whose sheets the current map references,
	 * so other entries may be null or left from an earlier map.
	 */
	public static SpriteSheet[] sprites;
	private short mapColumns;
	private short mapRows;
	private byte tileWidth;
	private byte tileHeight;
	private short pixelWidth;
	private short pixelHeight;
	private byte[] groundLayer;
	private byte[] overlayLayer;
	private byte[] blockLayer;
	private byte[] extraLayer;
    private byte groundSection;
    private short[] groundIds;
    private short[][] groundMappings;
    private byte[] spriteRefs;
    private byte[] tileRefs;
    private byte groundCount;
    private byte overlaySection;
    private short[] overlayIds;
    private short[][] overlayMappings;
    private byte[] overlayRefs;
    private byte[][] overlayDraws;
    private byte overlayCount;
    private static int startCol;
    private static int startRow;
    private static int endCol;
    private static int endRow;
	private static byte viewTilesX;
	private static byte viewTilesY;
	private static int bufferWidth;
	private static int bufferHeight;
	private static Image buffer;
	private static Graphics bufferGraphics;
	/**
	 * Cell range already painted into the buffer, kept across calls so updateViewport repaints
	 * only newly exposed columns and rows.
	 */
	private static int cachedStartCol;
	private static int cachedEndCol;
	private static int cachedStartRow;
	private static int cachedEndRow; 
	/**
	 * Set by loadMap, so the next draw paints the whole visible range into the buffer once.
	 */
	private static boolean firstFrame;
	
	public final void drawOverlay(Graphics g, int x, int y, int drawIndex) {
		// Each entry holds four bytes: ref index, transform, x offset, y offset
		int count = overlayDraws[drawIndex].length >> 2;
		for (int entry = 0; entry < count; entry++) {
			int pos = entry << 2;
			byte refIndex = overlayDraws[drawIndex][pos++];
			byte transform = overlayDraws[drawIndex][pos++];
			byte offsetX = overlayDraws[drawIndex][pos++];
			byte offsetY = overlayDraws[drawIndex][pos];
			int refPos = refIndex << 1;
			byte sheetIdx = overlayRefs[refPos++];
			byte frameIdx = overlayRefs[refPos];
			sprites[sheetIdx].draw(g, frameIdx, x + offsetX, y + offsetY, 20, transform);
		}
	}
	
	/**
	 * Returns null on any read error after printing the stack trace. Sections must be read in file
	 * order, since the stream is only skipped forward by readFully into throwaway arrays.
	 */
	public static TileMap loadMap(int mapIndex) {
		try {
			// One bit per sprite sheet; an id of 70 sets bit 6 of word 1.
			long[] groupBitmap = new long[Game.sheetCount / 64 + 1];
			DataInputStream stream = Game.openStream("map.bin");
			int[] offsets1 = new int[stream.readByte() + 1];
			for (int idx = 0; idx < offsets1.length; idx++) {
				offsets1[idx] = stream.readInt();
			}
			byte groupCount;
			int[] offsets2 = new int[(groupCount = stream.readByte()) + 1];
			for (int idx = 0; idx < offsets2.length; idx++) {
				offsets2[idx] = stream.readInt();
			}
			// Skips to the start of the chosen map record.
			stream.readFully(new byte[offsets2[mapIndex]]);
			TileMap map = new TileMap();
			map.mapColumns = (short) (stream.readByte() & 0xFF);
			map.mapRows = (short) (stream.readByte() & 0xFF);
			map.tileWidth = stream.readByte();
			map.tileHeight = stream.readByte();
			map.pixelWidth = (short) (map.mapColumns * map.tileWidth);
			map.pixelHeight = (short) (map.mapRows * map.tileHeight);
			map.groundSection = stream.readByte();
			map.overlaySection = stream.readByte();
			map.groundLayer = new byte[map.mapColumns * map.mapRows];
			stream.readFully(map.groundLayer);
			map.overlayLayer = new byte[map.mapColumns * map.mapRows];
			stream.readFully(map.overlayLayer);
			map.blockLayer = new byte[map.mapColumns * map.mapRows];
			stream.readFully(map.blockLayer);
			map.extraLayer = new byte[map.blockLayer.length];

			// Skip the remaining map entries
			stream.readFully(new byte[offsets2[groupCount] - offsets2[mapIndex + 1]]);

			// The section count is masked, so it is read as 0..255 rather than a signed byte.
			int[] offsets3 = new int[(stream.readByte() & 255) + 1];
			for (int idx = 0; idx < offsets3.length; idx++) {
				offsets3[idx] = stream.readInt();
			}
			stream.readFully(new byte[offsets3[map.groundSection]]);

			map.groundCount = stream.readByte();
			map.groundIds = new short[map.groundCount];
			map.groundMappings = new short[map.groundCount][];
			for (int idx = 0; idx < map.groundCount; idx++) {
				map.groundIds[idx] = stream.readShort();
				groupBitmap[map.groundIds[idx] / 64] |= 1L << map.groundIds[idx] % 64;
			}
			for (int idx = 0; idx < map.groundCount; idx++) {
				short length = stream.readShort();
				map.groundMappings[idx] = new short[length];
				for (int pos = 0; pos < length; pos++) {
					map.groundMappings[idx][pos] = stream.readShort();
				}
			}
			// Stored as pairs, so a count of n gives 2n bytes.
			map.spriteRefs = new byte[(stream.readByte() & 255) << 1];
			stream.readFully(map.spriteRefs);
			map.tileRefs = new byte[(stream.readByte() & 255) << 1];
			stream.readFully(map.tileRefs);

			stream.readFully(new byte[offsets3[offsets3.length - 1] - offsets3[map.groundSection + 1]]);

			int[] offsets4 = new int[stream.readByte() + 1];
			for (int idx = 0; idx < offsets4.length; idx++) {
				offsets4[idx] = stream.readInt();
			}
			stream.readFully(new byte[offsets4[map.overlaySection]]);

			map.overlayCount = stream.readByte();
			map.overlayIds = new short[map.overlayCount];
			map.overlayMappings = new short[map.overlayCount][];
			for (int idx = 0; idx < map.overlayCount; idx++) {
				map.overlayIds[idx] = stream.readShort();
				groupBitmap[map.overlayIds[idx] / 64] |= 1L << map.overlayIds[idx] % 64;
			}
			for (int idx = 0; idx < map.overlayCount; idx++) {
				short length = stream.readShort();
				map.overlayMappings[idx] = new short[length];
				for (int pos = 0; pos < length; pos++) {
					map.overlayMappings[idx][pos] = stream.readShort();
				}
			}
			map.overlayRefs = new byte[(stream.readByte() & 255) << 1];
			stream.readFully(map.overlayRefs);
			byte drawCount = stream.readByte();
			map.overlayDraws = new byte[drawCount][];
			for (int idx = 0; idx < drawCount; idx++) {
				byte entryCount = stream.readByte();
				// Four bytes per entry, as drawOverlay reads them.
				map.overlayDraws[idx] = new byte[entryCount << 2];
				stream.readFully(map.overlayDraws[idx]);
			}

			stream.readFully(new byte[offsets4[offsets4.length - 1] - offsets4[map.overlaySection + 1]]);

			// Load only the sprite sheets referenced by this map
			int[] sheetOffsets = new int[Game.sheetCount + 1];
			for (int idx = 0; idx < sheetOffsets.length; idx++) {
				sheetOffsets[idx] = stream.readInt();
			}
			// Sheets not marked in the bitmap are skipped by their offset length, so the stream
			// stays aligned for the next sheet.
			for (int idx = 0; idx < Game.sheetCount; idx++) {
				if ((groupBitmap[idx / 64] & 1L << idx % 64) != 0L) {
					sprites[idx] = SpriteSheet.load(stream);
				} else {
					stream.readFully(new byte[sheetOffsets[idx + 1] - sheetOffsets[idx]]);
				}
			}
			stream.close();

			// Visible tiles per axis, rounded up and plus one for a partial tile; a 16-pixel tile
			// gives 240/16 = 15, which becomes 16.
			viewTilesX = (byte) (240 / map.tileWidth);
			viewTilesY = (byte) (320 / map.tileHeight);
			if (240 % map.tileWidth != 0) ++viewTilesX;
			if (320 % map.tileHeight != 0) ++viewTilesY;
			++viewTilesX;
			++viewTilesY;
			firstFrame = true;

			int width;
			// Both branches make the width a whole multiple of the tile width, so wrapped cell
			// slots never straddle the edge. A 16-pixel tile gives 256, and a 36-pixel tile gives
			// (6 + 2) * 36 = 288.
			if (240 % map.tileWidth == 0) {
				width = 240 + map.tileWidth;
			} else {
				width = (240 / map.tileWidth + 2) * map.tileWidth;
			}
			int height;
			// A 16-pixel tile gives 320 + 32 = 352.
			if (320 % map.tileHeight == 0) {
				height = 320 + 2 * map.tileHeight;
			} else {
				height = (320 / map.tileHeight + 2) * map.tileHeight;
			}
			// The image is rebuilt and cleared to black only when its size changes; otherwise its
			// old content stays until updateViewport repaints it.
			if (width != bufferWidth || height != bufferHeight) {
				bufferWidth = width;
				bufferHeight = height;
				(bufferGraphics = (buffer = Image.createImage(
						bufferWidth, bufferHeight)).getGraphics())
						.setColor(0);
				bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
			}
			return map;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
  public final int getTile(byte layer, int x, int y) {
	  // The cell index is row * mapColumns + column. Ground values are masked to 0..255, other
	  // layers are returned signed, and an unknown layer gives -1.
	  int i3 = (y / tileWidth) *  mapColumns + (x 
			  / tileHeight);
	  switch(layer) {
	  case 0:
		  return groundLayer[i3] & 0xFF;
	  case 1:
	      return overlayLayer[i3];
	  case 2:
		  return blockLayer[i3];
	  case 3:
	      return extraLayer[i3];
	  }
	  return -1;
  }
  
  /**
   * Nothing checks bounds, so coordinates outside the map throw or hit the wrong cell; the
   * returned short is the flat cell index.
   */
  public final short setTileAtPixel(byte iLayer, int iXPx, int iYPx, 
		  byte iCellType) {
	  
	  int iIndex =  ((iYPx / this.tileWidth) * this.mapColumns) + 
			  (iXPx / this.tileHeight);
      
	  setLayerValue(iLayer, iCellType, iIndex);
      return (short)iIndex;
	  
  }
  
  public final short setTileAtCell(byte iLayer, int iXCell, 
		  int iYCell, byte iCellType) {
      int iIndex = ((iYCell * this.mapColumns) + iXCell);
      
      setLayerValue(iLayer, iCellType, iIndex);
      return (short)iIndex;
  }
  
  private void setLayerValue(byte iLayer, byte iCellType, 
		  int iIndex) {
      // Unknown layer numbers are ignored.
      switch(iLayer)
      {
          case 0:
          {
              this.groundLayer[iIndex] = iCellType;
              break;
          }
          case 1:
          {
              this.overlayLayer[iIndex] = iCellType;
              break;
          }
          case 2:
          {
              this.blockLayer[iIndex] = iCellType;
              break;
          }
          case 3:
          {
              this.extraLayer[iIndex] = iCellType;
              break;
          }
          default:
          {
              break;
          }
      }
  }
  
  /**
   * Cells outside the layer array count as blocked, and a block value of 1 blocks outright. An
   * overlay value of -1 is free, and values from -122 to -2 name a group. Any other overlay value
   * blocks.
   */
  public final boolean isBlocked(int x, int y) {
	  
	  int cellIndex = (y / tileWidth) * mapColumns + x / 
			  tileHeight;
	  if(cellIndex < 0 || cellIndex >= groundLayer.length) return true;
	  
	    byte b;
        if ((b = blockLayer[cellIndex]) == 1) return true; 
        if ((b = overlayLayer[cellIndex]) == -1) return false; 
        if (b <= -2 && -123 < b) { 
        	// For example, b = -7 gives group 5, whose members sit at groupMembers[25..29].
        	int group = -b - 2;
        	
        	// A full group of five blocks without checking its members.
        	if (groupCounts[group] == 5) return true;
        	SpriteActor actor = null;
			for (int member = 0; member < 
					groupCounts[group]; 
					member++) {
				int i2;
				// Ids below 120 go through Game.actorIds into Game.actors; higher ids index
				// Game.extraActors starting from 0.
				if ((i2 = (int) groupMembers[group * 5 + member]) < 120) {
					actor = Game.actors[Game.actorIds[i2]];
				} else {
					actor = Game.extraActors[i2 - 120];
				}
				// A missing actor frees the cell at once, even if later members would block.
				if (actor == null) {
					return false;
				}
				// A member blocks unless its attributes[4] is 0 or 100.
				if (actor.attributes[4] != 0 && actor.attributes[4] != 100) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
  }

  /**
   * After this, getTile, isBlocked, draw and redrawRegion would fail on the null arrays, so call
   * it only when the map is finished.
   */
  public final void release() {
    groundLayer = null;
    overlayLayer = null;
    blockLayer =  null;
    extraLayer = null;
    groundIds = null;
    groundMappings = null;
    spriteRefs = null;
    tileRefs = null;
    overlayIds = null;
    overlayMappings =  null;
    overlayRefs = null;
    overlayDraws = null;
  }
  
    public final void draw(Graphics graphics, int iLeftPx, 
    		int iTopPx)
    {
    	startRow = iTopPx / tileHeight;
    	startCol = iLeftPx / tileWidth;
    	endRow = startRow + viewTilesY;
    	endCol = startCol + viewTilesX;
    	// offsetX is where the screen's left edge sits in the wrapped buffer, and srcOffsetX is
    	// where its right edge sits. When srcOffsetX is not greater, the span wraps. For example,
    	// with width 256 and left 100, offsetX is 100 and srcOffsetX is 84, so 156 pixels come
    	// from buffer x 100 and 84 pixels from buffer x 0.
    	int offsetX = iLeftPx % bufferWidth;
    	int offsetY = iTopPx % bufferHeight;
    	int srcOffsetX = (iLeftPx + 240) % bufferWidth;
    	int srcOffsetY = (iTopPx + 320) % bufferHeight;
    	// Only the first frame paints the buffer here; on later frames the buffer changes only
    	// through updateViewport or clearBuffer.
    	if (firstFrame) {
    		updateViewport(iLeftPx, iTopPx, firstFrame);
    		firstFrame = !firstFrame;
    	}
    	// The buffer wraps around, so the screen may need up to four pieces of it
    	if (srcOffsetX > offsetX) {
    		if (srcOffsetY > offsetY) {
    			drawBufferRegion(graphics, offsetX, offsetY, 
    					240, 320, 0, 0);
    		} else {
    			drawBufferRegion(graphics, offsetX, offsetY, 
    					240, 320 - srcOffsetY, 0, 0);
    			drawBufferRegion(graphics, offsetX, 0, 
    					240, srcOffsetY, 0, 320 - srcOffsetY);
    		} 
    	} else if (srcOffsetY > offsetY) {
    		drawBufferRegion(graphics, offsetX, offsetY, 
    				240 - srcOffsetX, 320, 0, 0);
    		drawBufferRegion(graphics, 0, offsetY, srcOffsetX, 
    				320, 240 - srcOffsetX, 0);
    	} else {
    		drawBufferRegion(graphics, offsetX, offsetY, 
    				240 - srcOffsetX, 320 - srcOffsetY, 0, 0);
    		drawBufferRegion(graphics, offsetX, 0, 
    				240 - srcOffsetX, srcOffsetY, 0, 
    				320 - srcOffsetY);
    		drawBufferRegion(graphics, 0, offsetY, srcOffsetX, 
                           	320 - srcOffsetY, 240 - srcOffsetX, 0);
    	        drawBufferRegion(graphics, 0, 0, srcOffsetX, 
    		srcOffsetY, 240 - srcOffsetX, 320 - srcOffsetY);
    	}
    	
    	// Each of these three flags fills the whole screen over the blitted ground; the last two
    	// fill only on even values of Game.frameCounter.
    	if(SpriteActor.showGrid) {
    		graphics.setColor(0);
    		graphics.setClip(0, 0, 240, 320);
    		graphics.fillRect(0, 0, 240, 320);
    	}
    	
    	if(SpriteActor.showLabels && Game.frameCounter % 2 == 0) {
    		graphics.setColor(0xff0000);
    		graphics.setClip(0, 0, 240, 320);
    		graphics.fillRect(0, 0, 240, 320);
    	}
    	
    	if(SpriteActor.showInfo && Game.frameCounter % 2 == 0) {
    		graphics.setColor(0xffffff);
    		graphics.setClip(0, 0, 240, 320);
    		graphics.fillRect(0, 0, 240, 320);
    	}
    	
         // Overlay tiles are gathered four cells beyond the visible range on each side, and the
         // range is clamped to the map.
         int iYStart = startRow - 4;
         int iYEnd = endRow + 4;
         int iXStart = startCol - 4;
         
         int iXEnd = endCol + 4;
         int iYCount = iYStart;
         
         while (iYCount < iYEnd) {
        	if (iYCount >= 0) {
        		if (iYCount >= mapRows) {
        			break;
        		}
        		int iOffset = iYCount * mapColumns;
        		int iXCount = iXStart;
        		while (iXCount < iXEnd) {
        			if (iXCount >= 0) {
        				if (iXCount >= mapColumns) {
        					break;
        				}
        				byte b;
                    	// Only non-negative overlay values are drawn; negative ones are group
                    	// markers that isBlocked uses.
                    	if ((b = overlayLayer[iOffset + iXCount]) != -1 && b > -1) {
                    		RenderQueue.insert((short)b, (byte)1, (short)(iXCount * Game.map.tileWidth), 
                    				(short)(iYCount * Game.map.tileHeight), 
                    				(short)0);   	
                       	}
        			}
        			iXCount++;
        		}
        	}
        iYCount++;
         }
    // Overlay tiles are drawn from the queue after the ground, so they appear on top.
    RenderQueue.drawAll(graphics);
    }

	/**
	 * Requires loadMap to have created the buffer first.
	 */
	public static void clearBuffer() {
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
	}

	public final void updateViewport(int iLeftPx, int iTopPx, boolean redrawAll) {
		int iLeftCell;
	    // Computes the visible cell range, with columns rounded up: a 16-pixel tile at left 32
	    // gives columns 2 to 17.
	    int iRightCell = (iLeftCell = iLeftPx / tileWidth) + 
	    		(240 + tileWidth - 1) / tileWidth;
	    int iTopCell;
	    int iBottomCell = (iTopCell = iTopPx / tileHeight) + 
	    		320 / tileHeight + 1;

	    if (redrawAll) {
	    	redrawRegion(iLeftCell, iTopCell, iRightCell, iBottomCell);
	    	cachedStartCol = iLeftCell;
	    	cachedStartRow = iTopCell;
	    	cachedEndCol = iRightCell;
	    	cachedEndRow = iBottomCell;
	    }
	    
	    // Redraw only the columns that scrolled into view
	    if (cachedStartCol != iLeftCell || cachedEndCol != iRightCell) {
	    	int fromCol = 0;
	    	int toCol = 0;
	    	if (cachedStartCol < iLeftCell) {
	    		fromCol = cachedEndCol + 1;
	    		toCol = iRightCell;
	    	} else {
	    		fromCol = iLeftCell;
	    		toCol = cachedStartCol - 1;
	    	}
	    	redrawRegion(fromCol, iTopCell, toCol, iBottomCell);
	    	cachedStartCol = iLeftCell;
	    	cachedEndCol = iRightCell;
	    }
	    
	    // Redraw only the rows that scrolled into view
	    if (cachedStartRow != iTopCell || cachedEndRow != iBottomCell) {
	    	int fromRow = 0;
	    	int toRow = 0;
	    	if (cachedStartRow < iTopCell) {
	    		fromRow = cachedEndRow + 1;
	    		toRow = iBottomCell;
	    	} else {
	    		fromRow = iTopCell;
	    		toRow = cachedStartRow - 1;
	    	}
	    	redrawRegion(iLeftCell, fromRow, iRightCell, toRow);
	    	cachedStartRow = iTopCell;
	    	cachedEndRow = iBottomCell;
	    }
	}

	/**
	 * Ends are inclusive and clamped to the map. Each cell is painted at its column and row pixel
	 * position modulo the buffer size, stepping and wrapping as it goes.
	 */
	private void redrawRegion(int startX, int startY, int endX, int endY) {
		if (startX < 0) startX = 0;
		if (startY < 0) startY = 0;
		if (endX >= mapColumns) endX = mapColumns - 1;
		if (endY >= mapRows) endY = mapRows - 1;
		int pixelY = startY * tileHeight % bufferHeight;
		for (int row = startY; row <= endY; row++) {
			int pixelX = startX * tileWidth % bufferWidth;
			for (int col = startX; col <= endX; col++) {
				int tileId;
				if ((tileId = groundLayer[(mapColumns * row) 
						+ col] 
				    	& 0xFF) != 255) {
					int refA = tileRefs[tileId << 1] & 0xFF;
					int refB = tileRefs[(tileId << 1) + 1] & 0xFF;
					int refIdx = refA << 1;
					int spriteIdx = spriteRefs[refIdx++] & 0xFF;
					int frameIdx = spriteRefs[refIdx] & 0xFF;
					sprites[spriteIdx].draw(bufferGraphics, frameIdx, 
					pixelX, 
							pixelY, 
							20, refB);
				}
				pixelX += tileWidth;
				if (pixelX >= bufferWidth) {
					pixelX -= bufferWidth;
				}
			}
			pixelY += tileHeight;
			if (pixelY >= bufferHeight) {
				pixelY -= bufferHeight;
			}
		}
	}

	private static void drawBufferRegion(Graphics graphics, 
			int srcX, int srcY, int width, int height, 
			int dstX, int dstY) {
		// The whole buffer is drawn shifted by (dstX - srcX, dstY - srcY), and the clip keeps only
		// the destination rectangle. The clip is then reset to the full screen.
		graphics.setClip(dstX, dstY, width, height);
		graphics.drawImage(buffer, dstX - srcX, dstY - srcY, 20);
		graphics.setClip(0, 0, 240, 320);
	}
	
	public final int getPixelWidth() {
		return this.pixelWidth;
	}
	
	public final int getPixelHeight() {
		return this.pixelHeight;
	}
	
	public final int getTileWidth() {
		return this.tileWidth;
	}
	
	public final int getTileHeight() {
		return this.tileHeight;
	}
}
