/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart.drawing;

public class Color {
	public static final Color EMPTY = new Color(0);

	private final int argb;

	private Color(int argb) {
		this.argb = argb;
	}

	public static Color fromArgb(int red, int green, int blue) {
		return new Color(0xFF000000 | (red << 16) | (green << 8) | blue);
	}
}
