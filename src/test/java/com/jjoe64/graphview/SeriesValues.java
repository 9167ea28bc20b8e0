package com.jjoe64.graphview;

/** Test helper: the Y values that a series of the GraphView stand-in holds. */
public class SeriesValues {
    public static double[] of(GraphViewSeries series) {
        double[] y = new double[series.values.length];
        for (int i = 0; i < y.length; i++)
            y[i] = series.values[i].valueY;
        return y;
    }
}
