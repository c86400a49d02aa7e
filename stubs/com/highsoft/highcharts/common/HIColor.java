/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * a colour: plain RGB(A) or a linear gradient of stops.
 */
package com.highsoft.highcharts.common;

import java.util.LinkedList;

public class HIColor {
    private int[] rgb;
    private double alpha = 1;
    private HIGradient gradient;
    private LinkedList<HIStop> stops;

    public static HIColor initWithRGB(int red, int green, int blue) {
        return initWithRGBA(red, green, blue, 1);
    }

    public static HIColor initWithRGBA(int red, int green, int blue, double alpha) {
        HIColor color = new HIColor();
        color.rgb = new int[]{red, green, blue};
        color.alpha = alpha;
        return color;
    }

    public static HIColor initWithLinearGradient(HIGradient gradient, LinkedList<HIStop> stops) {
        HIColor color = new HIColor();
        color.gradient = gradient;
        color.stops = stops;
        return color;
    }

    public int[] getRgb() { return rgb; }
    public double getAlpha() { return alpha; }
    public HIGradient getGradient() { return gradient; }
    public LinkedList<HIStop> getStops() { return stops; }
}
