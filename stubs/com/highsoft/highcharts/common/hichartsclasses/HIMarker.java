/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the point markers.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIMarker {
    private Number radius;

    public void setRadius(Number radius) { this.radius = radius; }
    public Number getRadius() { return radius; }
}
