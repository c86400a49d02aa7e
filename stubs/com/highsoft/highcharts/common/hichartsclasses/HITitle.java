/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * a title.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HITitle {
    private String text;

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
