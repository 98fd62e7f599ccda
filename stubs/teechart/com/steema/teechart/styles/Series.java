/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart.styles;

import com.steema.teechart.Axis;
import com.steema.teechart.Chart;
import com.steema.teechart.drawing.Color;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class Series {
	private final Chart chart;
	private final List<double[]> points = new ArrayList<>();

	public Series(Chart chart) {
		this.chart = chart;
	}

	/** Makes a series of the given type on the chart; tool is not used. */
	public static Series createNewSeries(Chart chart, Class<? extends Series> type, Class<?> tool)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		try {
			return type.getConstructor(Chart.class).newInstance(chart);
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Axis getHorizAxis() { return chart.getAxes().getBottom(); }
	public Axis getVertAxis() { return chart.getAxes().getLeft(); }
	public void setTitle(String value) {}
	public void clear() { points.clear(); }

	public void add(double x, double y, Color color) {
		points.add(new double[]{x, y});
	}

	public int getCount() { return points.size(); }
	public double getXValue(int index) { return points.get(index)[0]; }
	public double getYValue(int index) { return points.get(index)[1]; }
}
