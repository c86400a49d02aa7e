/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the series states.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIStates {
    private HIHover hover;

    public void setHover(HIHover hover) { this.hover = hover; }
    public HIHover getHover() { return hover; }
}
