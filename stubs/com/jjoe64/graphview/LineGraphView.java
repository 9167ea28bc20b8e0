/*
 * Stand-in for GraphView 3's line graph (com.jjoe64.graphview), which no registry serves in that
 * API: each series is drawn as a line through its points, a lone point as a dot.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	void drawSeries(Canvas canvas, float[] xy, Paint paint) {
		if (xy.length == 2)
			canvas.drawCircle(xy[0], xy[1], 2 * paint.getStrokeWidth(), paint);
		for (int i = 2; i < xy.length; i += 2)
			canvas.drawLine(xy[i - 2], xy[i - 1], xy[i], xy[i + 1], paint);
	}
}
