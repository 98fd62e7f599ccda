/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import com.steema.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

public class Chart {
	private final Axes axes = new Axes();
	private final List<Series> series = new ArrayList<>();

	public Axes getAxes() { return axes; }

	public void addSeries(Series added) {
		if (!series.contains(added)) series.add(added);
	}
}
