/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * a series: its name and points.
 */
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

public class HISeries {
    private String name;
    private ArrayList data;

    public void setName(String name) { this.name = name; }
    public String getName() { return name; }

    public void setData(ArrayList data) { this.data = data; }
    public ArrayList getData() { return data; }
}
