/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the chart settings.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIChart {
    private String zoomType;

    public void setZoomType(String zoomType) { this.zoomType = zoomType; }
    public String getZoomType() { return zoomType; }
}
