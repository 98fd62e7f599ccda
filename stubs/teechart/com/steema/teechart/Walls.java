/* Stand-in for the TeeChart charting library, which no registry serves: only the members that
 * the app calls. It keeps the series points and the axis ranges and draws nothing. */
package com.steema.teechart;

public class Walls {
	private final Wall left = new Wall(), right = new Wall(), back = new Wall(), bottom = new Wall();

	public Wall getLeft() { return left; }
	public Wall getRight() { return right; }
	public Wall getBack() { return back; }
	public Wall getBottom() { return bottom; }
}
