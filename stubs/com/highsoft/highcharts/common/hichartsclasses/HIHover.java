/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the hover state.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIHover {
    private Number lineWidth;

    public void setLineWidth(Number lineWidth) { this.lineWidth = lineWidth; }
    public Number getLineWidth() { return lineWidth; }
}
