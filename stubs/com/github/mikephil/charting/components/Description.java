/*
 * Stand-in for MPAndroidChart 3.0.x (served by no registry here), written from this app's calls:
 * the chart's description text settings.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
