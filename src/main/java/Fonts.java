/*
 * Creates three bold fonts once at class load. From the small font it derives a line height one
 * pixel less than its own, the width of one full-width character, and a vertical offset.
 */
import javax.microedition.lcdui.Font;

public final class Fonts {
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
	public static final int fontHeight = smallFont.getHeight() - 1;
	public static final int charWidth = smallFont.stringWidth("宽");
	private static final int baseline = smallFont.getBaselinePosition();
	/**
	 * This is the baseline minus half the line height: getHeight 15 and baseline 12 give 12 - 7 =
	 * 5.
	 */
	public static final int baselineOffset = baseline - (fontHeight >> 1);

	static {
		String[] menuItems = new String[] { "初入江湖", "再征沙场", "关于", "帮助", "卸甲归田" };
		String[] menuInfos = new String[] { "", "", "", "" };
	}
}
