/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * one stop of a gradient.
 */
package com.highsoft.highcharts.common;

public class HIStop {
    public final float stop;
    public final HIColor color;

    public HIStop(float stop, HIColor color) {
        this.stop = stop;
        this.color = color;
    }
}
