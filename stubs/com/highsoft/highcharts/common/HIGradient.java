/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the direction of a linear gradient (top to bottom).
 */
package com.highsoft.highcharts.common;

public class HIGradient {
    public final float x1 = 0, y1 = 0, x2 = 0, y2 = 1;
}
