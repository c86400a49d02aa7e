/*
 * Stand-in for MPAndroidChart 3.0.x (served by no registry here), written from this app's calls:
 * a data set's label and look.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

public abstract class BaseDataSet<T extends Entry> {
    private final String label;
    private int color;
    private Typeface valueTypeface;
    private float valueTextSize = 17f;
    private float formLineWidth = Float.NaN;
    private float formSize = Float.NaN;

    public BaseDataSet(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setValueTypeface(Typeface typeface) { valueTypeface = typeface; }
    public Typeface getValueTypeface() { return valueTypeface; }
    /**
     * Stores the size as given, while MPAndroidChart converts it from dp to pixels first.
     */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setFormLineWidth(float width) { formLineWidth = width; }
    public float getFormLineWidth() { return formLineWidth; }
    public void setFormSize(float size) { formSize = size; }
    public float getFormSize() { return formSize; }
}
