/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the legend settings.
 */
package com.highsoft.highcharts.common.hichartsclasses;

public class HILegend {
    private Boolean enabled;

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }
    public Boolean getEnabled() { return enabled; }
}
