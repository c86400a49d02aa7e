package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import com.veltarel.model.Event;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the events of a history result in route order: each row shows whether the vehicle stopped
 * or moved, from when to when, and for how long.
 */
public class EventSummaryAdapter extends RecyclerView.Adapter<EventSummaryAdapter.EventViewHolder> {

    private Context context;
    /**
     * The constructor overwrites this initial list, so events may end up null. getItemCount treats
     * null as empty.
     */
    private List<Event> events = new ArrayList<>();

    public EventSummaryAdapter(Context context, List<Event> events) {
        this.context = context;
        // The caller's list is held, not copied. Later changes appear only after the caller
        // notifies the adapter.
        this.events = events;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_summary_row, parent, false);
        return new EventViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        Event event = events.get(position);

        // A "stop" event carries the stop_* fields; any other event is a drive with the move_* ones.
        if ("stop".equals(event.getEvent())) {
            holder.eventView.setText(context.getResources().getString(R.string.stopped));
            holder.eventView.setTextColor(context.getResources().getColor(R.color.material_red_400));
            holder.timeView.setText(formatTime(event.getStop_start()) + " - " + formatTime(event.getStop_end()));
            // Durations are shown as the server's text, with no formatting here.
            holder.durationView.setText(event.getStop_duration());
        } else {
            holder.eventView.setText(context.getResources().getString(R.string.moving));
            holder.eventView.setTextColor(context.getResources().getColor(R.color.material_green_500));
            holder.timeView.setText(formatTime(event.getMove_start()) + " - " + formatTime(event.getMove_end()));
            holder.durationView.setText(event.getMoving_duration());
        }
    }

    /**
     * Shows a server timestamp as day, month and time; one that does not parse is shown as given.
     */
    private String formatTime(String timestamp) {
        String formatted = AppHelper.formatDateTime(timestamp, "yyyy-MM-dd HH:mm:ss", "dd MMM HH:mm");
        // Only null falls back to the raw text. The output format drops the year and the seconds.
        return formatted != null ? formatted : timestamp;
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    public class EventViewHolder extends RecyclerView.ViewHolder {

        TextView eventView;
        TextView timeView;
        TextView durationView;

        public EventViewHolder(View view) {
            super(view);
            eventView = (TextView) view.findViewById(R.id.txt_event);
            timeView = (TextView) view.findViewById(R.id.txt_event_time);
            durationView = (TextView) view.findViewById(R.id.txt_event_duration);
        }
    }
}
