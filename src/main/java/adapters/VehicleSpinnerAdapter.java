package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

/**
 * Lists vehicles by name, one row per vehicle in array order, for the vehicle pickers. Rows are
 * inflated with the given context, so a row's getContext() is the activity that built the picker.
 */
public class VehicleSpinnerAdapter extends ArrayAdapter<Vehicle> {
    Context context;

    public VehicleSpinnerAdapter(Context context, Vehicle[] vehicles) {
        // Resource 0 is passed because bindRow inflates its own layout. ArrayAdapter's default row
        // building is never used.
        super(context, 0, vehicles);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The open list uses the same row as the closed picker.
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        Vehicle vehicle = getItem(position);

        View rowView = convertView;
        if (rowView == null) {
            // A recycled row is reused as is; only its name is set again.
            rowView = LayoutInflater.from(context).inflate(R.layout.common_spinner_listview, parent, false);
        }

        TextView nameView = (TextView) rowView.findViewById(R.id.tv_list);
        nameView.setText(vehicle.getName());

        return rowView;
    }
}
