/*
 * Stand-in for AChartEngine, which Maven Central does not serve: only the members this app calls,
 * written for it. Not the library's code.
 */
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws each value as a bar in its series colour, placed on the renderer's X range and scaled to
 * its Y range. Stacked series start where the one before ended.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint();

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		double xRange = mRenderer.getXAxisMax() - mRenderer.getXAxisMin();
		double yRange = mRenderer.getYAxisMax() - mRenderer.getYAxisMin();
		float barWidth = (float) (width / xRange / (1 + mRenderer.getBarSpacing()));
		double[] base = new double[mDataset.getSeriesCount() == 0 ? 0 : mDataset.getSeriesAt(0).getItemCount()];
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			mPaint.setColor(mRenderer.getSeriesRendererAt(s).getColor());
			for (int i = 0; i < series.getItemCount(); i++) {
				double start = i < base.length ? base[i] : 0;
				double end = start + series.getY(i);
				if (i < base.length) {
					base[i] = end;
				}
				float centre = (float) ((series.getX(i) - mRenderer.getXAxisMin()) / xRange * width);
				float top = (float) (height - (end - mRenderer.getYAxisMin()) / yRange * height);
				float bottom = (float) (height - (start - mRenderer.getYAxisMin()) / yRange * height);
				canvas.drawRect(centre - barWidth / 2, top, centre + barWidth / 2, bottom, mPaint);
			}
		}
	}
}
