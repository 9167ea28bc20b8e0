/*
 * Stand-in for GraphView 3's style (com.jjoe64.graphview), which no registry serves in that API:
 * the colours of the two sets of labels.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	int verticalLabelsColor = Color.WHITE;
	int horizontalLabelsColor = Color.WHITE;

	public void setVerticalLabelsColor(int color) {
		verticalLabelsColor = color;
	}

	public void setHorizontalLabelsColor(int color) {
		horizontalLabelsColor = color;
	}
}
