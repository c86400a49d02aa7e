/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * all options of one chart.
 */
package com.highsoft.highcharts.common.hichartsclasses;

import java.util.ArrayList;

/**
 * Only holds the options it is given, and nothing turns them into a chart, unlike Highcharts for
 * Android, which builds the chart's JavaScript options from them.
 */
public class HIOptions {
    private HIChart chart;
    private HIExporting exporting;
    private HICredits credits;
    private HITitle title;
    private HISubtitle subtitle;
    private ArrayList<HIXAxis> xAxis;
    private ArrayList<HIYAxis> yAxis;
    private HILegend legend;
    private HIPlotOptions plotOptions;
    private ArrayList<HISeries> series;

    public void setChart(HIChart chart) { this.chart = chart; }
    public HIChart getChart() { return chart; }

    public void setExporting(HIExporting exporting) { this.exporting = exporting; }
    public HIExporting getExporting() { return exporting; }

    public void setCredits(HICredits credits) { this.credits = credits; }
    public HICredits getCredits() { return credits; }

    public void setTitle(HITitle title) { this.title = title; }
    public HITitle getTitle() { return title; }

    public void setSubtitle(HISubtitle subtitle) { this.subtitle = subtitle; }
    public HISubtitle getSubtitle() { return subtitle; }

    public void setXAxis(ArrayList<HIXAxis> xAxis) { this.xAxis = xAxis; }
    public ArrayList<HIXAxis> getXAxis() { return xAxis; }

    public void setYAxis(ArrayList<HIYAxis> yAxis) { this.yAxis = yAxis; }
    public ArrayList<HIYAxis> getYAxis() { return yAxis; }

    public void setLegend(HILegend legend) { this.legend = legend; }
    public HILegend getLegend() { return legend; }

    public void setPlotOptions(HIPlotOptions plotOptions) { this.plotOptions = plotOptions; }
    public HIPlotOptions getPlotOptions() { return plotOptions; }

    public void setSeries(ArrayList<HISeries> series) { this.series = series; }
    public ArrayList<HISeries> getSeries() { return series; }
}
