/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the options of all series of a type.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIPlotOptions {
    private HIArea area;

    public void setArea(HIArea area) { this.area = area; }
    public HIArea getArea() { return area; }
}
