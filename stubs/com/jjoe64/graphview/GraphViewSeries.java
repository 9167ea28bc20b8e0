/*
 * Stand-in for GraphView 3's series (com.jjoe64.graphview), which no registry serves in that API:
 * the points and style of one line; the graphs that show it redraw when its data is reset.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {
	/** The line's colour and its thickness in pixels. */
	public static class GraphViewSeriesStyle {
		final int color;
		final int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final GraphViewSeriesStyle style;
	final List<GraphView> graphViews = new ArrayList<GraphView>();
	GraphViewData[] values;

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.style = style;
		this.values = values;
	}

	public void resetData(GraphViewData[] values) {
		this.values = values;
		for (GraphView g : graphViews)
			g.invalidate();
	}
}
