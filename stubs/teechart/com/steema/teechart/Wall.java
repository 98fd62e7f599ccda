/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;

public class Wall {
	private final ChartPen pen = new ChartPen();
	private final Gradient gradient = new Gradient();

	public ChartPen getPen() { return pen; }
	public Gradient getGradient() { return gradient; }
	public void setColor(Color color) {}
	public void setApplyDark(boolean applyDark) {}
	public void setVisible(boolean visible) {}
}
