package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import com.veltarel.activities.AcReportActivity;
import com.veltarel.model.AcHour;
import com.ktrackingandroid.R;

/**
 * Rows of the AC report: each span the AC was on, from when to when and for how long.
 */
public class AcHourAdapter extends RecyclerView.Adapter<AcHourAdapter.AcHourViewHolder> {

    /**
     * The context is kept but never read here; rows inflate from the parent's context.
     */
    private Context context;
    /**
     * Starts as an empty array rather than null, so getItemCount and binding work before setItems
     * is first called.
     */
    private AcHour.Hours[] items = new AcHour.Hours[0];

    public AcHourAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces every row; a null array empties the list.
     */
    public void setItems(AcHour.Hours[] items) {
        this.items = items != null ? items : new AcHour.Hours[0];
        // The whole array is swapped with no per-row diff, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public AcHourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ac_hour_list_item, parent, false);
        return new AcHourViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AcHourViewHolder holder, int position) {
        AcHour.Hours hours = items[position];
        holder.startView.setText(formatTime(hours.getStart()));
        holder.endView.setText(formatTime(hours.getEnd()));
        // The duration arrives in seconds and is turned into text by the report screen's
        // formatter.
        holder.durationView.setText(AcReportActivity.formatDuration(hours.getDuration_seconds()));
    }

    /**
     * Shows a server timestamp as day, month and time; one that does not parse is shown as given.
     */
    private String formatTime(String timestamp) {
        String formatted = AppHelper.formatDateTime(timestamp, "yyyy-MM-dd HH:mm:ss", "MMM dd HH:mm:ss");
        // An empty result is treated like null, so a timestamp that does not parse falls back to
        // its raw text.
        return (formatted == null || formatted.length() == 0) ? timestamp : formatted;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public class AcHourViewHolder extends RecyclerView.ViewHolder {
        TextView startView;
        TextView endView;
        TextView durationView;

        public AcHourViewHolder(View view) {
            super(view);
            startView = (TextView) view.findViewById(R.id.txt_start_at);
            endView = (TextView) view.findViewById(R.id.txt_end_at);
            durationView = (TextView) view.findViewById(R.id.txt_duration);
        }
    }
}
