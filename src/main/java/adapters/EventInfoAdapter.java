/*
 * Fills a list of event rows from an EventInfo array, reusing each row's view holder. For every
 * row it decides from eventType whether the event is a trip, an overspeed or neither. From that it
 * shows or hides the speed and distance lines and picks which address to show. Times are
 * reformatted where they parse, and missing values become a dash.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.EventInfo;
import com.ktrackingandroid.R;

import app.util.AppHelper;

/**
 * List of overspeed, stoppage or trip summary events. eventType (compared without case) picks
 * which of the row's fields are shown.
 */
public class EventInfoAdapter extends ArrayAdapter<EventInfo> {

    Context context;
    int resource;
    String eventType;

    public EventInfoAdapter(Context context, int resource, EventInfo[] events, String eventType) {
        // A null array becomes an empty one, so the list shows no rows instead of failing. A null
        // eventType becomes empty, which matches neither trip nor overspeed, so its rows show as
        // stoppages.
        super(context, resource, events != null ? events : new EventInfo[0]);
        this.context = context;
        this.resource = resource;
        this.eventType = eventType != null ? eventType : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EventViewHolder holder;
        // A fresh row is inflated from the given layout, and its five text views are looked up
        // once and kept in a holder tag; a recycled row takes its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);

            holder = new EventViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.duration = (TextView) convertView.findViewById(R.id.txt_duration);
            holder.speed = (TextView) convertView.findViewById(R.id.txt_speed);
            holder.distance = (TextView) convertView.findViewById(R.id.txt_distance);
            holder.address = (TextView) convertView.findViewById(R.id.txt_address);

            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }

        EventInfo item = getItem(position);
        // The type is matched against localized strings, so eventType must carry the same text as
        // the current language's trip summary and overspeed strings.
        boolean trip = eventType.equalsIgnoreCase(context.getString(R.string.trip_summary));
        boolean overspeed = eventType.equalsIgnoreCase(context.getString(R.string.overspeed));

        holder.time.setText(formatTime(item.getStart()) + " - " + formatTime(item.getEnd()));
        holder.duration.setText("Duration : " + valueOf(item.getDuration()));

        // Speeds belong to overspeed events and trips; a stoppage has none.
        if (trip || overspeed) {
            holder.speed.setVisibility(View.VISIBLE);
            holder.speed.setText(context.getString(R.string.max_speed) + " : " + valueOf(item.getTop_speed()) + " "
                    + context.getString(R.string.km_alash_hr) + "   " + context.getString(R.string.avg_speed) + " : "
                    + valueOf(item.getAvg_speed()) + " " + context.getString(R.string.km_alash_hr));
        } else {
            holder.speed.setVisibility(View.GONE);
        }

        // A trip shows its length and runs from the start address to the end address; other events
        // show the one address they happened at.
        if (trip) {
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(context.getString(R.string.distance_travelled) + " : " + valueOf(item.getRoute_length())
                    + " " + context.getString(R.string.km));
            holder.address.setText(valueOf(item.getStart_address()) + "\n" + valueOf(item.getEnd_address()));
        } else {
            holder.distance.setVisibility(View.GONE);
            String address = item.getAddress();
            // A blank address, including whitespace only, falls back to the start address; if that
            // is null too the row shows a dash.
            if (address == null || address.trim().length() == 0) {
                address = item.getStart_address();
            }
            holder.address.setText(valueOf(address));
        }

        return convertView;
    }

    /**
     * Shows "yyyy-MM-dd HH:mm:ss" times as "MMM dd HH:mm:ss"; any other text is shown as it came.
     */
    private String formatTime(String time) {
        String formatted = AppHelper.formatDateTime(time, "yyyy-MM-dd HH:mm:ss", "MMM dd HH:mm:ss");
        // A time that does not parse gives null or empty and is shown unchanged, and a null time
        // shows as a dash, so a row with start "x" and no end reads "x - -".
        return (formatted == null || formatted.length() == 0) ? valueOf(time) : formatted;
    }

    private String valueOf(String value) {
        return value == null ? "-" : value;
    }

    static class EventViewHolder {
        TextView time;
        TextView duration;
        TextView speed;
        TextView distance;
        TextView address;
    }
}
