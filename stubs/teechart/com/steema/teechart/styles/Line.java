/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.ChartPen;
import com.steema.teechart.Chart;

public class Line extends Series {
	private final ChartPen linePen = new ChartPen();

	public Line(Chart chart) {
		super(chart);
	}

	public ChartPen getLinePen() { return linePen; }
	public void setSmoothed(boolean smoothed) {}
	public void setStacked(Object stack) {}
}
