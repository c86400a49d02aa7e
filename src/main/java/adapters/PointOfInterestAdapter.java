/*
 * Binds points of interest for a single device to rows with a name, an address and two switches
 * for entering and leaving the geofence. Each bind first sets the switches from the point's
 * geofence with their listeners off, then attaches one shared listener to both. Any flip writes
 * both switch states back onto the point, creating its geofence if it had none, and calls the
 * abstract onGeofenceChanged, which a subclass supplies.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.PointOfInterest;
import com.ktrackingandroid.R;

import java.util.List;

/**
 * The points of interest of one vehicle, each with its geofence in/out switches. Flipping a switch
 * keeps the new state on the point and reports both flags through onGeofenceChanged.
 */
public abstract class PointOfInterestAdapter extends RecyclerView.Adapter<PointOfInterestAdapter.GeofenceViewHolder> {

    private Context context;
    /**
     * One device id serves the whole list and is passed along with every change.
     */
    private int deviceId;
    private List<PointOfInterest> pois;

    public PointOfInterestAdapter(Context context, int deviceId, List<PointOfInterest> pois) {
        this.context = context;
        this.deviceId = deviceId;
        this.pois = pois;
    }

    /**
     * in and out are 1 when that event is enabled, else 0.
     */
    protected abstract void onGeofenceChanged(int in, int out, int poiId, int deviceId);

    @Override
    public GeofenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.geofence_list_item, parent, false);
        return new GeofenceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GeofenceViewHolder holder, int position) {
        final PointOfInterest poi = pois.get(position);

        holder.nameText.setText(poi.getName());
        holder.addressText.setText(poi.getAddress());

        PointOfInterest.Geofence geofence = poi.getGeofence();
        // Listeners are detached while the switches take the bound state, so binding sends nothing.
        holder.inSwitch.setOnCheckedChangeListener(null);
        holder.outSwitch.setOnCheckedChangeListener(null);
        // A point with no geofence shows both switches off.
        holder.inSwitch.setChecked(geofence != null && geofence.getIn() == 1);
        holder.outSwitch.setChecked(geofence != null && geofence.getOut() == 1);

        // Both switches share one listener that reads both of them, so each call carries the full
        // pair: turning in on while out stays off gives onGeofenceChanged(1, 0, poi id, deviceId).
        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PointOfInterest.Geofence changed = poi.getGeofence();
                if (changed == null) {
                    // The new geofence is set on the point, so later binds of this row show the
                    // state just chosen.
                    changed = new PointOfInterest.Geofence();
                    poi.setGeofence(changed);
                }
                changed.setIn(holder.inSwitch.isChecked() ? 1 : 0);
                changed.setOut(holder.outSwitch.isChecked() ? 1 : 0);
                onGeofenceChanged(changed.getIn(), changed.getOut(), poi.getId(), deviceId);
            }
        };
        // Setting new listeners on each bind replaces those left by the previous point a recycled
        // holder showed.
        holder.inSwitch.setOnCheckedChangeListener(switchListener);
        holder.outSwitch.setOnCheckedChangeListener(switchListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return pois == null ? 0 : pois.size();
    }

    public class GeofenceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        SwitchCompat inSwitch;
        SwitchCompat outSwitch;

        public GeofenceViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            addressText = (TextView) view.findViewById(R.id.txt_address);
            inSwitch = (SwitchCompat) view.findViewById(R.id.switch_in);
            outSwitch = (SwitchCompat) view.findViewById(R.id.switch_out);
        }
    }
}
