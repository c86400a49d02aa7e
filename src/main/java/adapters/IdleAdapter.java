package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.IdleVehicleList;
import com.ktrackingandroid.R;

/**
 * Rows of the idle report: each time the vehicle stood idle, from when to when, for how long and
 * where.
 */
public class IdleAdapter extends RecyclerView.Adapter<IdleAdapter.IdleViewHolder> {

    private Context context;
    /**
     * Starts as an empty array rather than null, so the list works before setIdles is called.
     */
    private IdleVehicleList.Idle[] idles = new IdleVehicleList.Idle[0];

    public IdleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces every row; a null array empties the list.
     */
    public void setIdles(IdleVehicleList.Idle[] idles) {
        this.idles = idles != null ? idles : new IdleVehicleList.Idle[0];
        // The whole array is swapped, so every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public IdleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.idle_list_item, parent, false);
        return new IdleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IdleViewHolder holder, int position) {
        IdleVehicleList.Idle idle = idles[position];

        // The times in the user's time zone are preferred; the plain ones stand in when absent.
        String start = idle.getStart_time_tz() != null ? idle.getStart_time_tz() : idle.getStart_time();
        String end = idle.getEnd_time_tz() != null ? idle.getEnd_time_tz() : idle.getEnd_time();

        // A missing end time leaves that half blank, e.g. "10:00 - ".
        holder.timeView.setText(valueOf(start) + " - " + valueOf(end));
        holder.durationView.setText(valueOf(idle.getFormatted_time()));
        holder.addressView.setText(valueOf(idle.getAddress()));
    }

    private String valueOf(String value) {
        // A missing value shows as blank text.
        return value == null ? "" : value;
    }

    @Override
    public int getItemCount() {
        return idles.length;
    }

    public class IdleViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView durationView;
        TextView addressView;

        public IdleViewHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.txt_time);
            durationView = (TextView) view.findViewById(R.id.txt_duration);
            addressView = (TextView) view.findViewById(R.id.txt_address);
        }
    }
}
