/*
 * Opens the chart tab and takes the single chart view inside llChart. It lays the view out at
 * exactly 1200 by 960, draws it onto a recording canvas and checks each recorded rectangle against
 * eight fixed values. Each bar must be yellow, sit on the bottom edge, have a height proportional
 * to its value on a 0 to 24000 scale, and be centred in one of twelve equal slots.
 */
package com.pelvevia.goal.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.pelvevia.goal.Fixtures;
import com.pelvevia.goal.R;
import com.pelvevia.goal.activity.main.ActMainFragment;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActFragmentChartTest {

	/** Keeps the bars a view draws, with their colours. */
	private static class BarCanvas extends Canvas {
		final List<RectF> bars = new ArrayList<RectF>();
		final List<Integer> colors = new ArrayList<Integer>();

		@Override
		public void drawRect(float left, float top, float right, float bottom, Paint paint) {
			bars.add(new RectF(left, top, right, bottom));
			colors.add(paint.getColor());
		}
	}

	@Test
	public void chartTabDrawsTheValuesAsBars() {
		Fixtures.reset();
		ActMainFragment main = Robolectric.buildActivity(ActMainFragment.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(2));
		Fixtures.idle();
		View chart = main.getSupportFragmentManager().findFragmentByTag("chart").getView();
		ViewGroup llChart = (ViewGroup) chart.findViewById(R.id.llChart);
		assertEquals(1, llChart.getChildCount());
		GraphicalView graph = (GraphicalView) llChart.getChildAt(0);

		// EXACTLY specs fix the chart's size, so every expected pixel position can be worked out
		// below.
		graph.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 1200, 960);
		BarCanvas canvas = new BarCanvas();
		graph.draw(canvas);

		// No goals are seeded, so these are the values the chart is expected to draw by itself.
		double[] values = { 14230, 12300, 1000, 2000, 3000, 4000, 5000, 5060 };
		assertEquals(values.length, canvas.bars.size());
		for (int i = 0; i < values.length; i++) {
			RectF r = canvas.bars.get(i);
			assertEquals(Color.YELLOW, (int) canvas.colors.get(i));
			assertEquals(960, r.bottom, 0.5);
			// For example, the first bar is 14230 / 24000 × 960 = 569.2 px tall, within half a
			// pixel.
			assertEquals(values[i] / 24000 * 960, r.height(), 0.5);
			// Bar 0 is centred at 0.5 / 12 × 1200 = 50 and bar 7 at 7.5 / 12 × 1200 = 750. There
			// are twelve slots but only eight bars.
			assertEquals((i + 0.5) / 12 * 1200, r.centerX(), 0.5);
			assertTrue(r.width() > 0);
		}
	}
}
