/*
 * Stand-in for Highcharts for Android (served by no registry here), written from this app's calls:
 * the chart view keeps the options it is given and draws only a plain box.
 */
package com.highsoft.highcharts.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.highsoft.highcharts.common.hichartsclasses.HIOptions;

public class HIChartView extends View {
    private final Paint boxPaint = new Paint();
    private HIOptions options;
    private int reloads;

    public HIChartView(Context context) {
        super(context);
    }

    public HIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(HIOptions options) {
        this.options = options;
    }

    public HIOptions getOptions() {
        return options;
    }

    /** Redraws with the current options. */
    public void reload() {
        reloads++;
        invalidate();
    }

    public int getReloadCount() {
        return reloads;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.LTGRAY);
        // Draws only an outline; Highcharts renders the chart itself.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, boxPaint);
    }
}
