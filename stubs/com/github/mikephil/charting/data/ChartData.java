/*
 * Stand-in for MPAndroidChart 3.0.x (served by no registry here), written from this app's calls:
 * the data sets a chart shows and their value text settings.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public abstract class ChartData<T> {
    private final List<T> dataSets;
    private float valueTextSize;
    private Typeface valueTypeface;

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
    }

    public List<T> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    /**
     * This is stored only, whereas MPAndroidChart passes it to every data set.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTypeface(Typeface typeface) { valueTypeface = typeface; }
    public Typeface getValueTypeface() { return valueTypeface; }
}
