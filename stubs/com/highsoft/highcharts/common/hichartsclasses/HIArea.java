/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * an area series and its look.
 */
package com.highsoft.highcharts.common.hichartsclasses;

import com.highsoft.highcharts.common.HIColor;

public class HIArea extends HISeries {
    private HIColor fillColor;
    private HIMarker marker;
    private Number lineWidth;
    private HIStates states;

    public void setFillColor(HIColor fillColor) { this.fillColor = fillColor; }
    public HIColor getFillColor() { return fillColor; }

    public void setMarker(HIMarker marker) { this.marker = marker; }
    public HIMarker getMarker() { return marker; }

    public void setLineWidth(Number lineWidth) { this.lineWidth = lineWidth; }
    public Number getLineWidth() { return lineWidth; }

    public void setStates(HIStates states) { this.states = states; }
    public HIStates getStates() { return states; }
}
