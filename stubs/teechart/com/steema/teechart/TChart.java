/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

import android.content.Context;
import android.view.View;

import com.steema.teechart.drawing.Color;
import com.steema.teechart.styles.Series;

public class TChart extends View {
	private final Chart chart = new Chart();
	private final TextShape panel = new TextShape();
	private final TextShape header = new TextShape();
	private final TextShape legend = new TextShape();
	private final Walls walls = new Walls();
	private final Aspect aspect = new Aspect();
	private final Zoom zoom = new Zoom();

	public TChart(Context context) {
		super(context);
	}

	public Chart getChart() { return chart; }
	public Axes getAxes() { return chart.getAxes(); }
	public TextShape getPanel() { return panel; }
	public TextShape getHeader() { return header; }
	public TextShape getLegend() { return legend; }
	public Walls getWalls() { return walls; }
	public Aspect getAspect() { return aspect; }
	public Zoom getZoom() { return zoom; }
	public void setBackground(Color color) {}

	public void addSeries(Series series) {
		chart.addSeries(series);
	}
}
