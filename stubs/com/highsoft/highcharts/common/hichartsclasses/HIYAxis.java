/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * a y axis.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIYAxis {
    private HITitle title;

    public void setTitle(HITitle title) { this.title = title; }
    public HITitle getTitle() { return title; }
}
