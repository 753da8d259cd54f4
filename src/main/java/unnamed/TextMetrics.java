package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text size methods
 */
public final class TextMetrics {

	public static int getFontHeight()
	{
		return Font.getDefaultFont().getHeight();
	}

	/**
	 * Get width of the first characters of the text in pixels
	 */
	public static int getTextWidth(String s, int start, int end) {
		// Only end is used: the width of the first end characters. An end beyond the string length
		// throws StringIndexOutOfBoundsException.
		s = s.substring(0, end);
		return Font.getDefaultFont()
				.charsWidth(s.toCharArray(), 0, s.length());
	}

	/**
	 * Get width of text in pixels
	 */
	public final int measureText(String s) {
		return getTextWidth(s, 0, s.length());
	}

}
