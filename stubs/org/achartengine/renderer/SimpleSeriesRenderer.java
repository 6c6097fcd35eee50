/*
 * Stand-in for AChartEngine, which Maven Central does not serve: only the members this app calls,
 * written for it. Not the library's code.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	private int mColor;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}
}
