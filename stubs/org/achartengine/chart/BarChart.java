/*
 * Stand-in for AChartEngine, which Maven Central does not serve: only the members this app calls,
 * written for it. Not the library's code.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
