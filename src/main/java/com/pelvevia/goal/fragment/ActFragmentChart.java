/*
 * Builds a bar chart from a fixed set of values with AChartEngine and places it in the fragment's
 * layout when the view is created. onCreateView inflates the layout, initLayout looks up the
 * container, and drawChart then builds a renderer and a dataset, turns them into a chart view and
 * adds it to that container. initLayout must run before drawChart, because drawChart adds the
 * chart to llChart.
 */
package com.pelvevia.goal.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.pelvevia.goal.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ActFragmentChart extends SherlockFragment {

	/**
	 * Container that receives the chart view; it stays null until initLayout runs.
	 */
	private LinearLayout llChart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chart, container, false);

		initLayout(view);
		// Must come after initLayout, since drawChart adds the chart to llChart and would fail on
		// a null container.
		drawChart();
		return view;
	}

	private void drawChart() {

		// Holds one value array per series, in the same order as titles; series i reads
		// values.get(i).
		List<double[]> values = new ArrayList<double[]>();
		values.add(new double[] { 14230, 12300, 1000, 2000, 3000, 4000, 5000,
				5060 });

		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setChartTitle("테스트 표");
		renderer.setChartTitleTextSize(20);
		String[] titles = new String[] { "월별 판매량" };
		int[] colors = new int[] { Color.YELLOW };
		renderer.setLegendTextSize(15);
		// Adds one series renderer per color; the dataset below gets one series per title, so
		// colors and titles must stay the same length.
		for (int i = 0; i < colors.length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}

		renderer.setXTitle("월");
		renderer.setYTitle("판매량");
		renderer.setAxisTitleTextSize(12);
		renderer.setLabelsTextSize(10);
		// The X range of 0.5 to 12.5 leaves half a unit of margin around twelve whole-number
		// slots, matching the twelve X labels set below.
		renderer.setXAxisMin(0.5);
		renderer.setXAxisMax(12.5);
		renderer.setYAxisMin(0);
		renderer.setYAxisMax(24000);
		renderer.setAxesColor(Color.WHITE);
		renderer.setLabelsColor(Color.CYAN);
		renderer.setXLabels(12);
		renderer.setYLabels(5);
		renderer.setXLabelsAlign(Paint.Align.LEFT);
		renderer.setYLabelsAlign(Paint.Align.LEFT);
		// Pan and zoom are turned off, so the fixed axis ranges set above are always the ones
		// shown.
		renderer.setPanEnabled(false);
		renderer.setZoomEnabled(false);
		renderer.setZoomRate(1.0f);
		renderer.setBarSpacing(0.5);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		for (int i = 0; i < titles.length; i++) {

			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			// Adds each value to the category series in array order, so the eight values take the
			// first eight category positions.
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		// STACKED stacks the bars of several series at each X slot; with the single series here
		// each slot shows one plain bar.
		GraphicalView chartView = ChartFactory.getBarChartView(getActivity(), dataset,
				renderer, BarChart.Type.STACKED);
		llChart.addView(chartView);

	}

	/**
	 * Layout 초기화
	 */
	private void initLayout(View view) {

		llChart = (LinearLayout) view.findViewById(R.id.llChart);
	}
}
