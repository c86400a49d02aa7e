/*
 * Stand-in for MPAndroidChart 3.0.x (served by no registry here), written from this app's calls:
 * the legend settings.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) { this.form = form; }
    public LegendForm getForm() { return form; }
}
