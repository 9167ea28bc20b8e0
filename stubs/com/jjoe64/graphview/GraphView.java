/*
 * Stand-in for GraphView 3 (com.jjoe64.graphview), which no registry serves in that API: a plain
 * View with only the members that StatsAChartEngine calls. It draws the labels and hands each
 * series, scaled to the Y bounds, to the subclass to draw.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {
	/** One point of a series. */
	public static class GraphViewData {
		final double valueX;
		final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final float TEXT_SIZE = 20;
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] verticalLabels = {};
	private String[] horizontalLabels = {};
	private boolean manualYAxis;
	private double maxY, minY;
	private GraphViewStyle style = new GraphViewStyle();

	public GraphView(Context context, String title) {
		super(context);
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		s.graphViews.add(this);
		invalidate();
	}

	/** Drawn top to bottom along the left side. */
	public void setVerticalLabels(String[] labels) {
		verticalLabels = labels;
		invalidate();
	}

	/** Drawn left to right along the bottom. */
	public void setHorizontalLabels(String[] labels) {
		horizontalLabels = labels;
		invalidate();
	}

	/** With false, the Y bounds follow the data. */
	public void setManualYAxis(boolean manual) {
		manualYAxis = manual;
		invalidate();
	}

	public void setManualYAxisBounds(double max, double min) {
		maxY = max;
		minY = min;
		invalidate();
	}

	public GraphViewStyle getGraphViewStyle() {
		return style;
	}

	public void setGraphViewStyle(GraphViewStyle style) {
		this.style = style;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 2 * TEXT_SIZE, top = TEXT_SIZE;
		float width = getWidth() - left - TEXT_SIZE, height = getHeight() - top - 2 * TEXT_SIZE;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(style.verticalLabelsColor);
		for (int i = 0; i < verticalLabels.length; i++)
			canvas.drawText(verticalLabels[i], 0, top + step(height, i, verticalLabels.length) + TEXT_SIZE / 3, paint);
		paint.setColor(style.horizontalLabelsColor);
		for (int i = 0; i < horizontalLabels.length; i++)
			canvas.drawText(horizontalLabels[i], left + step(width, i, horizontalLabels.length), getHeight() - TEXT_SIZE / 2, paint);

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double lo = manualYAxis ? minY : Double.MAX_VALUE, hi = manualYAxis ? maxY : -Double.MAX_VALUE;
		for (GraphViewSeries s : series)
			for (GraphViewData d : s.values) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				if (!manualYAxis) {
					lo = Math.min(lo, d.valueY);
					hi = Math.max(hi, d.valueY);
				}
			}
		for (GraphViewSeries s : series) {
			float[] xy = new float[s.values.length * 2];
			for (int i = 0; i < s.values.length; i++) {
				// A single X value or a flat Y range is drawn in the middle.
				xy[2 * i] = left + (float) (maxX > minX ? (s.values[i].valueX - minX) / (maxX - minX) : 0.5) * width;
				xy[2 * i + 1] = top + (float) (hi > lo ? (hi - s.values[i].valueY) / (hi - lo) : 0.5) * height;
			}
			paint.setColor(s.style.color);
			paint.setStrokeWidth(s.style.thickness);
			drawSeries(canvas, xy, paint);
		}
	}

	private static float step(float length, int i, int n) {
		return n > 1 ? length * i / (n - 1) : 0;
	}

	/** Draws one series given as x, y pairs in pixels, with the paint set to its style. */
	abstract void drawSeries(Canvas canvas, float[] xy, Paint paint);
}
