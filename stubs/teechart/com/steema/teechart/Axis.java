/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

public class Axis {
	private final TextShape title = new TextShape();
	private final TextShape labels = new TextShape();
	private final ChartPen axisPen = new ChartPen();
	private final ChartPen grid = new ChartPen();
	private final ChartPen ticks = new ChartPen();
	private double minimum, maximum, increment;

	public TextShape getTitle() { return title; }
	public TextShape getLabels() { return labels; }
	public ChartPen getAxisPen() { return axisPen; }
	public ChartPen getGrid() { return grid; }
	public ChartPen getTicks() { return ticks; }

	public void setMinMax(double min, double max) {
		minimum = min;
		maximum = max;
	}

	public void setIncrement(double value) { increment = value; }
	public double getMinimum() { return minimum; }
	public double getMaximum() { return maximum; }
	public double getIncrement() { return increment; }
}
