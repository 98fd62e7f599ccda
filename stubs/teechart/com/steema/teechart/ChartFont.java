/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import com.steema.teechart.drawing.Color;

public class ChartFont {
	public void setSize(int size) {}
	public void setColor(Color color) {}
}
