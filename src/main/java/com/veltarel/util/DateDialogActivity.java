/*
 * Activity that lets the user pick a day, hour and minute, or only an hour and minute when the
 * "isHM" extra is true, and reports the pick through a static listener. The day picker lists the
 * last 180 days as year-month-day labels, with today at the highest index, and the hour and minute
 * pickers start at the current time. Picker listeners copy each new value into dayIndex, hour and
 * minute. The done button turns those fields into a timestamp for dateListener or an hour:minute
 * string for timeListener, then finishes.
 */
package com.veltarel.util;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

import java.util.Calendar;

import app.util.AppHelper;

public class DateDialogActivity extends AppCompatActivity implements View.OnClickListener{

    private int          dayIndex;
    private int          hour;
    private int          minute;
    private Calendar     calendar;
    private String[]     dayLabels;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    private TextView     doneButton;
    private TextView     cancelButton;
    private final        int  dayCount       = 180; // number of selectable days, ending today
    private boolean      hourMinuteMode = false;
    /**
     * Static so a caller can register before the activity exists; onDestroy sets both to null, so
     * each launch needs a new setter call.
     */
    private static DateSelectListener dateListener;
    private static TimeSelectListener timeListener;

    public interface DateSelectListener{
        void onDateSelected(long timestamp);
    }

    public interface TimeSelectListener{
        void onTimeSelected(String time);
    }

    public static void setDateListener(DateSelectListener listener) {
        dateListener = listener;
    }

    public static void setTimeListener(TimeSelectListener listener) {
        timeListener = listener;
    }

    /**
     * Fills the array from its last slot backward, starting with today and stepping back one day
     * per slot: index 179 is today, 178 yesterday and 0 is 179 days ago. Month adds 1 because
     * Calendar.MONTH is zero-based, and no part is zero-padded, so month 3 and day 5 appear as 3
     * and 5.
     */
    private void buildDayLabels(){
        dayLabels = new String[dayCount];
        Calendar calendar = Calendar.getInstance();
        for (int i = dayLabels.length-1; i >= 0; i--){
            dayLabels[i] = calendar.get(Calendar.YEAR) +"-"+ (calendar.get(Calendar.MONTH)+1) +"-"+calendar.get(Calendar.DATE);
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
    }

    private void setPickerListeners(){
        dayPicker.setOnValueChangedListener(new DayPickerListener());
        hourPicker.setOnValueChangedListener(new HourPickerListener());
        minutePicker.setOnValueChangedListener(new MinutePickerListener());
    }

    // Recolors the picker's private selection divider through reflection
    private void setDividerColor(NumberPicker picker) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // The field is found by name; if no field has that name, the loop ends and the default
            // divider stays.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.colorBlack)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                break;
            }
        }

    }

    class DayPickerListener implements android.widget.NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            calendar.add(Calendar.DATE, newVal - oldVal);
            // The picker value indexes dayLabels directly.
            dayIndex = dayPicker.getValue();
        }
    }

    class HourPickerListener implements android.widget.NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            hour = hourPicker.getValue();
        }
    }

    class MinutePickerListener implements android.widget.NumberPicker.OnValueChangeListener {


        @Override
        public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
            minute = minutePicker.getValue();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_done:{
                if (dateListener != null && !hourMinuteMode){
                    // Hour and minute are not padded: with dayIndex 179, hour 9 and minute 5 the
                    // string is today's label followed by " 9:5:00", which
                    // AppHelper.parseTimestamp turns into the reported value.
                    dateListener.onDateSelected(AppHelper.parseTimestamp(dayLabels[dayIndex] + " " + hour + ":" + minute + ":00"));
                }
                // Time mode ignores the day and sends, for example, "9:5" for hour 9 and minute 5.
                if (hourMinuteMode && timeListener != null) timeListener.onTimeSelected(hour + ":" + minute);
                finish();
                break;
            }
            case R.id.tv_undone:{
                finish();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_dialog);
        hourMinuteMode = getIntent().getBooleanExtra("isHM", false);

        doneButton = findViewById(R.id.tv_done);
        cancelButton = findViewById(R.id.tv_undone);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dayPicker = findViewById(R.id.day_picker);
        setDividerColor(dayPicker);
        hourPicker = findViewById(R.id.hour_picker);
        setDividerColor(hourPicker);
        minutePicker = findViewById(R.id.minute_picker);
        setDividerColor(minutePicker);
        if (hourMinuteMode) dayPicker.setVisibility(View.GONE);
        // Keeps the pickers' inner text fields from taking focus, so values change only by
        // scrolling.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        hourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        minutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        buildDayLabels();
        calendar = Calendar.getInstance();
        // 179 is the last index of dayLabels, so the day picker starts on today.
        dayIndex = 179;
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        dayPicker.setMaxValue(dayLabels.length-1);
        dayPicker.setMinValue(0);
        // Labels are set after the range, so the array length matches maxValue - minValue + 1 =
        // 180.
        dayPicker.setDisplayedValues(dayLabels);
        dayPicker.setValue(dayIndex);

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setValue(hour);

        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(minute);

        setPickerListeners();

        String title = getIntent().getStringExtra("title");
        // The title replaces the tv_time text only when it is not empty.
        if (!AppHelper.isEmpty(title)) ((TextView)findViewById(R.id.tv_time)).setText(title);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dateListener = null;
        timeListener = null;
    }
}
