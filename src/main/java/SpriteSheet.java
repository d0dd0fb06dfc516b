import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Frames cut from one image: the parts of AnimatedSprite and the tiles of TileMap.
// Layout: int size, PNG bytes, byte palette count, each palette (byte n, n RGB ints;
// palette 0 holds the image's own colours), short frame count, x y w h per frame.
public final class SpriteSheet {
	// the engine's transform codes (0 none, 4 mirrored, ...) as MIDP Sprite transforms
	private static final int[] transforms = { 0, 5, 3, 6, 2, 1, 7, 4 };
	private Image source;
	private Image image;
	private int[][] palettes;
	private short[] frames;
	private SpriteSheet paletteBase = this;
	private int paletteIndex;

	public static SpriteSheet load(DataInputStream in) throws IOException {
		SpriteSheet sheet = new SpriteSheet();
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		sheet.image = sheet.source = Image.createImage(png, 0, png.length);
		sheet.palettes = new int[in.readByte()][];
		for (int i = 0; i < sheet.palettes.length; i++) {
			sheet.palettes[i] = new int[in.readByte()];
			for (int j = 0; j < sheet.palettes[i].length; j++) {
				sheet.palettes[i][j] = in.readInt();
			}
		}
		sheet.frames = new short[in.readShort() << 2];
		for (int i = 0; i < sheet.frames.length; i++) {
			sheet.frames[i] = in.readShort();
		}
		return sheet;
	}

	// recolours this sheet: each colour of base's palette 0 becomes the same entry of its palette 'palette'
	public final void applyPalette(SpriteSheet base, int palette) {
		if (base == paletteBase && palette == paletteIndex) {
			return;
		}
		paletteBase = base;
		paletteIndex = palette;
		int w = source.getWidth();
		int h = source.getHeight();
		int[] rgb = new int[w * h];
		source.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			for (int k = 0; k < base.palettes[0].length; k++) {
				if ((rgb[i] & 0xFFFFFF) == base.palettes[0][k]) {
					rgb[i] = rgb[i] & 0xFF000000 | base.palettes[palette][k];
					break;
				}
			}
		}
		image = Image.createRGBImage(rgb, w, h, true);
	}

	public final int getFrameWidth(int frame) {
		return frames[(frame << 2) + 2];
	}

	public final int getFrameHeight(int frame) {
		return frames[(frame << 2) + 3];
	}

	public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
		int i = frame << 2;
		g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], transforms[transform], x, y, anchor);
	}
}
