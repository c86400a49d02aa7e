/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * an x axis.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HIXAxis {
    private String type;

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
}
