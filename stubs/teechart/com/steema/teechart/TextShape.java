/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;

public class TextShape {
	private final ChartFont font = new ChartFont();
	private final Gradient gradient = new Gradient();
	private String text = "";

	public ChartFont getFont() { return font; }
	public Gradient getGradient() { return gradient; }
	public void setText(String value) { text = value; }
	public String getText() { return text; }
	public void setVisible(boolean visible) {}
	public void setColor(Color color) {}
	public void setBorderRound(int round) {}
	public void setAngle(int angle) {}
	public void setLeft(int left) {}
	public void setBottom(int bottom) {}
}
