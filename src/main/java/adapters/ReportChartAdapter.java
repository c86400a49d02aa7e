/*
 * Binds a list of reports to cards, each drawing one chart from the same shared list of daily
 * Analytics rows. onBindViewHolder matches the report title against six localized strings to pick
 * the metric. It then builds date labels and float entries indexed by each row's position and
 * passes them to drawLineChart or drawBarChart; idle time is drawn as bars and the other five
 * metrics as filled lines. Both draw methods apply the same hidden-axis, no-grid, no-legend
 * styling, and set data only when labels and entries are non-empty and equal in count.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;
import com.github.mikephil.charting.data.BaseDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

public class ReportChartAdapter extends RecyclerView.Adapter<ReportChartAdapter.ReportViewHolder> {

    private Context context;
    /**
     * Replaced by the constructor's list, which getItemCount and onBindViewHolder read directly.
     */
    private List<Report> reports = new ArrayList<>();
    /**
     * One Analytics row per day. Every report reads the whole list, so each chart spans the same
     * days.
     */
    private List<Analytics> analytics;
    Typeface fontRegular,fontSemiBold;

    public ReportChartAdapter(Context context,List<Report> reports,List<Analytics> analytics) {
        this.context = context;
        this.reports = reports;
        this.analytics = analytics;
        // Both fonts are loaded from the app's assets once per adapter and shared by every bound
        // chart, instead of on each bind.
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Regular.ttf"); //use this.getAssets if you are calling from an Activity
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf"); //use this.getAssets if you are calling from an Activity

    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card inflates both charts; onBindViewHolder decides which one is visible.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_list_view, parent, false);
        return new ReportViewHolder(v);

    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        Report report = reports.get(position);

        holder.titleView.setText(report.getTitle());
        // Fresh lists are built on each bind. Labels are added with add(i, ...) in index order,
        // which acts as a plain append.
        ArrayList<Entry> lineEntries = new ArrayList<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<String>();

        // Titles are matched case-insensitively against localized strings; both charts are hidden
        // first, so a report whose title matches none of the six shows neither.
        holder.lineChart.setVisibility(View.GONE);
        holder.barChart.setVisibility(View.GONE);
        // Example: 7 rows where the fourth has a null distance give 7 labels but only 6 entries,
        // so drawLineChart skips its setup and sets no data.
        if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.distance_travelled))){
            for (int i = 0; i < analytics.size(); i++) {
                // A null date adds an empty label, so labels stay indexed like the entries.
                if (analytics.get(i).getDate()!= null && analytics.get(i).getDate()!= null)
                    labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),
                            "yyyy-MM-dd",
                            "MMM-dd"));
                else
                    labels.add(i, "");
                // Distance values become BarEntry objects, a subclass of Entry, so they fit the
                // line list. Float.parseFloat throws NumberFormatException on a non-numeric value,
                // and that exception escapes onBindViewHolder.
                if(analytics.get(i).getDistance_travelled() != null && analytics.get(i).getDistance_travelled() != null)
                lineEntries.add(new BarEntry(i,Float.parseFloat(analytics.get(i).getDistance_travelled())));
            }
            // Only the chart in use is made visible.
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart,labels,lineEntries,R.color.material_orange_300,R.drawable.gradient_fade_orange);
        }else if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.stoppage_time))){
            for (int i = 0; i < analytics.size(); i++) {
                // Stoppage time follows the same label and entry rules as distance and is drawn as
                // a yellow line.
                if (analytics.get(i).getDate()!= null && analytics.get(i).getDate()!= null)
                    labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),
                        "yyyy-MM-dd",
                        "MMM-dd"));
                else
                    labels.add(i, "");
                // The star drawable is attached to each point as its icon, which the data set
                // draws since icons are on by default.
                if(analytics.get(i).getStoppage_time() != null && analytics.get(i).getStoppage_time() != null)
                lineEntries.add(new Entry(i,Float.parseFloat(analytics.get(i).getStoppage_time()),
                        context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart,labels,lineEntries,R.color.material_yellow_500,R.drawable.gradient_fade_yellow);
        }else if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.idle_time))){
            for (int i = 0; i < analytics.size(); i++) {
                if (analytics.get(i).getDate()!= null && analytics.get(i).getDate()!= null)
                    labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),
                            "yyyy-MM-dd",
                            "MMM-dd"));
                else
                    labels.add(i, "");
                // Idle time is the only metric collected as bar entries; it is drawn by
                // drawBarChart in blue.
                if(analytics.get(i).getIdle_time() != null && analytics.get(i).getIdle_time() != null)
                barEntries.add(new BarEntry(i, Float.parseFloat(analytics.get(i).getIdle_time())));
            }
            holder.barChart.setVisibility(View.VISIBLE);
            drawBarChart(holder.barChart,labels,barEntries,R.color.material_blue_400);
        }else if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.moving_time))){
            for (int i = 0; i < analytics.size(); i++) {
                if (analytics.get(i).getDate()!= null && analytics.get(i).getDate()!= null)
                labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),
                        "yyyy-MM-dd",
                        "MMM-dd"));
                else
                    labels.add(i, "");
                // Moving time, like max and average speed below, attaches the star drawable to
                // each point as its icon.
                if(analytics.get(i).getMoving_time() != null && analytics.get(i).getMoving_time() != null)
                lineEntries.add(new Entry(i,Float.parseFloat(analytics.get(i).getMoving_time()),
                        context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart,labels,lineEntries,R.color.material_teal_500,R.drawable.gradient_fade_teal);
        }else if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.max_speed))){
            for (int i = 0; i < analytics.size(); i++) {
                if (analytics.get(i).getDate()!= null && analytics.get(i).getDate()!= null)
                labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),
                        "yyyy-MM-dd",
                        "MMM-dd"));
                else
                    labels.add(i, "");
                if(analytics.get(i).getMax_speed() != null && analytics.get(i).getMax_speed() != null)
                lineEntries.add(new Entry(i,Float.parseFloat(analytics.get(i).getMax_speed()),
                        context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart,labels,lineEntries,R.color.material_teal_300,R.drawable.gradient_fade_teal1);
        }else if(report.title.equalsIgnoreCase(context.getResources().getString(R.string.avg_speed))){
            for (int i = 0; i < analytics.size(); i++) {
                // Average speed labels follow the same rule, checked with a single null test.
                if (analytics.get(i).getDate()!= null)
                    labels.add(i,AppHelper.formatDateTime(analytics.get(i).getDate(),"yyyy-MM-dd","MMM-dd"));
                else
                    labels.add(i, "");
                if(analytics.get(i).getAvg_speed() != null && analytics.get(i).getAvg_speed() != null)
                    lineEntries.add(new Entry(i,Float.parseFloat(analytics.get(i).getAvg_speed()),
                        context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart,labels,lineEntries,R.color.material_green_500,R.drawable.gradient_fade_green);
        }
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    /**
     * The id is the position itself, e.g. the third card has id 2.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a card's title and both chart views; onBindViewHolder shows at most one of the charts.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LineChart lineChart;
        BarChart barChart;

        public ReportViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.txt_title);
            lineChart = (LineChart)view.findViewById(R.id.line_chart);
            barChart = (BarChart)view.findViewById(R.id.bar_chart);
        }
    }

    /**
     * Draw bar chart
     */
    public void drawBarChart(BarChart mChart,final ArrayList<String> labels,ArrayList<BarEntry> barEntries, int color) {
        // only draw when every entry has a matching label
        if (labels.size() > 0 && barEntries.size() > 0 && labels.size() == barEntries.size()) {

            // no description text
            mChart.getDescription().setEnabled(false);

            mChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            mChart.setDrawGridBackground(false);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getLegend().setEnabled(false);
            // The Y animation runs for 2500 ms on every bind, so a card scrolled back into view
            // animates again.
            mChart.animateY(2500);
            // Negative extra offsets of 10 on the left, right and bottom pull the plotting area
            // outward, trimming the chart's default padding.
            mChart.setExtraOffsets(-10.f, 0.f, -10.f, -10.f);

            XAxis xAxis = mChart.getXAxis();

            xAxis.setTypeface(fontSemiBold);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            // With the axis starting at 0 and a granularity of 1, each whole x value maps to one
            // analytics index.
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The modulo wraps any value past the last label, e.g. with 7 labels, a value
                    // of 8 shows labels.get(1).
                    return labels.get((int)value%labels.size());

                }

            });

            // The left axis is disabled for display but still sets the value range, with
            // setAxisMinValue(0f) fixing its lower end at zero.
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setAxisMinValue(0f);
            YAxis rightAxis = mChart.getAxisRight();
            // Both Y axes are hidden, so magnitudes are read only from the bars and their value
            // text.
            rightAxis.setEnabled(false);

            mChart.getLegend().setForm(Legend.LegendForm.LINE);
            Paint barPaint = mChart.getRenderer().getPaintRender();

            // Both ends of the gradient use the same colour, so the renderer paint gets one flat
            // colour over the chart's current height.
            barPaint.setShader(new LinearGradient(0, 0, 0, mChart.getHeight(), context.getResources().getColor(color),context.getResources().getColor(color), Shader.TileMode.REPEAT));

            ArrayList<String> xVals = new ArrayList<String>();

            ArrayList<BarEntry> yVals = new ArrayList<>();

            yVals.addAll(barEntries);
            xVals.addAll(labels);

            BaseDataSet<BarEntry> set1;

            // The set label DataSet 1 is never displayed, because the legend is disabled above.
            set1 = new BarDataSet(yVals, "DataSet 1");
            set1.setColor(context.getResources().getColor(color));
            set1.setValueTypeface(fontRegular);
            set1.setValueTextSize(9f);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15f);

            ArrayList dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData barChartData = new BarData(dataSets);
            barChartData.setValueTextSize(10f);
            barChartData.setValueTypeface(fontRegular);
            // Each bar takes 0.4 of the one-unit gap between neighbouring indices.
            barChartData.setBarWidth(0.4f);
            // Places the view's pivot at its top-left corner for any scaling or rotation of the
            // chart view.
            mChart.setPivotX(0);
            mChart.setPivotY(0);

            // set data
            mChart.setData(barChartData);

        }
    }


    /**
     * Draws the same axis setup as drawBarChart with a filled line; fillDrawableId is the drawable
     * resource for the fill.
     */
    public void drawLineChart(LineChart mChart, final ArrayList<String> labels, ArrayList<Entry> lineEntries, int color, int fillDrawableId) {
        // only draw when every entry has a matching label
        if (labels.size() > 0 && lineEntries.size() > 0 && labels.size() == lineEntries.size()) {

            // no description text
            mChart.getDescription().setEnabled(false);

            mChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
            mChart.setDrawGridBackground(false);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getLegend().setEnabled(false);
            mChart.animateY(2500);
            mChart.setExtraOffsets(-10.f, 0.f, -10.f, -10.f);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setTypeface(fontSemiBold);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(false);
            xAxis.setAxisMinimum(0f);
            xAxis.setGranularity(1f);
            // Same wrapping label lookup as in drawBarChart: the value modulo the label count
            // picks the label.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return labels.get((int)value%labels.size());
                }

            });

            // Unlike the bar chart, no axis minimum is fixed here, so the line's vertical range
            // follows the data.
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setEnabled(false);
            leftAxis.setDrawZeroLine(false);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            mChart.getLegend().setForm(Legend.LegendForm.LINE);
            Paint linePaint = mChart.getRenderer().getPaintRender();

            // As in drawBarChart, equal gradient colours give a flat paint in the metric's colour.
            linePaint.setShader(new LinearGradient(0, 0, 0, mChart.getHeight(), context.getResources().getColor(color),context.getResources().getColor(color), Shader.TileMode.REPEAT));

            ArrayList<String> xVals = new ArrayList<>();

            ArrayList<Entry> yVals = new ArrayList<>();

            yVals.addAll(lineEntries);
            xVals.addAll(labels);

            LineDataSet set1;


            // create a dataset and give it a type
            set1 = new LineDataSet(yVals, "DataSet 1");
            // The line and its point circles share the metric colour, with circles of radius 3
            // marking each entry.
            set1.setColor(context.getResources().getColor(color));
            set1.setCircleColor(context.getResources().getColor(color));
            set1.setLineWidth(1f);
            set1.setValueTypeface(fontRegular);
            set1.setCircleRadius(3f);
            set1.setDrawCircles(true);
            set1.setValueTextSize(9f);
            // Filling is on; the fill source set below depends on the platform version.
            set1.setDrawFilled(true);
            set1.setFormLineWidth(1f);
            set1.setFormSize(15f);

            // A drawable fill is used from API level 18 (JELLY_BEAN_MR2) upward; older devices get
            // a plain blue fill instead of the metric's drawable.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(context, fillDrawableId);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLUE);
            }


            // create a data object with the datasets
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // The chart holds this single data set, so it shows one series.
            LineData data = new LineData(dataSets);

            // set data
            mChart.setData(data);

        }
    }
}
