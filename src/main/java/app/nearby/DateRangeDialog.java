package app.nearby;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Asks a from and a to date ("yyyy-MM-dd"), starting from the range it is given. Each date opens a
 * date picker (no day after today; the to date not before the from date). The apply button hands
 * both dates to onRangeSelected and closes the dialog; back or a tap outside closes it without a
 * call.
 */
public abstract class DateRangeDialog extends Dialog {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    private String fromDate;
    private String toDate;
    private TextView fromDateView;
    private TextView toDateView;

    public DateRangeDialog(Context context, String fromDate, String toDate) {
        super(context, R.style.CustomDialogTheme);
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    protected abstract void onRangeSelected(String fromDate, String toDate);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_range);

        fromDateView = findViewById(R.id.txt_from_date);
        toDateView = findViewById(R.id.txt_to_date);
        Button applyButton = findViewById(R.id.btn_apply);

        fromDateView.setText(fromDate);
        toDateView.setText(toDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields already hold the latest picks; dismissing first closes the dialog
                // before the subclass reacts.
                dismiss();
                onRangeSelected(fromDate, toDate);
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, which calls onCreate the first time, so the width is applied to
        // the window with its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Opens a picker on the from or the to date. A from date after the to date moves the to date
     * along with it.
     */
    private void pickDate(final boolean from) {
        // The picker opens on the current value, or on today when that is missing or does not
        // parse.
        Calendar calendar = toCalendar(from ? fromDate : toDate);
        DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is 0-based, as Calendar's is; only the date part reaches the
                // string.
                picked.set(year, month, dayOfMonth);
                String date = dateFormat.format(picked.getTime());
                if (from) {
                    fromDate = date;
                    // A new from date later than the to date drags the to date up to it, so the
                    // range never runs backwards.
                    if (toDate == null || toDate.compareTo(fromDate) < 0) {
                        toDate = fromDate;
                    }
                } else {
                    // No check is needed here: the to picker's minimum is the from date.
                    toDate = date;
                }
                fromDateView.setText(fromDate);
                toDateView.setText(toDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Neither date may be after today.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        if (!from) {
            // Midnight of the from date, so the from day itself can still be picked as the to
            // date.
            picker.getDatePicker().setMinDate(toCalendar(fromDate).getTimeInMillis());
        }
        picker.setTitle(getContext().getString(from ? R.string.from_date : R.string.to_date));
        picker.show();
    }

    /**
     * The given date at midnight; today when it is missing or does not parse.
     */
    private Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (date != null) {
                calendar.setTime(dateFormat.parse(date));
            }
        } catch (ParseException e) {
            // keeps today
        }
        // Cleared to midnight so minimum dates include the whole day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
