/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;

public class ChartPen {
	public void setVisible(boolean visible) {}
	public void setColor(Color color) {}
	public void setWidth(int width) {}
	public void setStyle(DashStyle style) {}
}
