/*
 * Stand-in for MPAndroidChart 3.0.x (served by no registry here), written from this app's calls:
 * the bars of a bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
