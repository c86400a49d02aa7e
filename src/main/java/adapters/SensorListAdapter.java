/*
 * Fills a RecyclerView with one row per entry of a sensor map, pairing each entry's display name
 * with a reading and icon taken from the vehicle's Sensors object or odometer. The constructor
 * reads the map, the Sensors object and the odometer string from its arguments. On each bind the
 * row position is turned into a map key, and that key, matched without case, chooses which reading
 * and icon set apply. Two-state sensors map "1" and "0" to On and Off icons and other values to
 * grey ones. Measured readings are shown as received.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;

import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SensorListAdapter extends RecyclerView.Adapter<SensorListAdapter.SensorViewHolder>{
    private Context context;
    /**
     * Maps each sensor key, the id the bind step switches on, to the name shown for it; its size
     * is the row count and its key order is the row order.
     */
    private Map<String, String> sensorValues;
    /**
     * Taken from the vehicle once in the constructor; the bind step reads it without a null check
     * for every known key except odometer, so it must be non-null whenever such a key is in the
     * map.
     */
    Vehicle.Sensors sensors;
    /**
     * Odometer reading as the vehicle gives it; it must parse as a double whenever an "odometer"
     * key is in the map, or binding that row throws NumberFormatException.
     */
    String odometer;

    public SensorListAdapter(Context context, Vehicle vehicle, Map<String, String> sensorValues){
        this.context = context;
        this.sensorValues = sensorValues;
        this.sensors = vehicle.getSensors();
        this.odometer = vehicle.getOdometer();
    }

    @Override
    public void onBindViewHolder(SensorViewHolder holder, int position) {
        // The key list is rebuilt from the key set on every bind, so a row keeps its key only
        // while the map is unchanged; a key's position is its index in the set's iteration order,
        // e.g. iterating {ignition, fuel} puts fuel at position 1.
        Set<String> keys = sensorValues.keySet();
        List<String> keyList = new ArrayList<String>(keys);
        String key = keyList.get(position);
        String sensorName = sensorValues.get(key);

        // The name is set before the branch so every row gets one; the ac branch below replaces it
        // with the name as given, without capitalizing.
        holder.nameText.setText(AppHelper.capitalize(sensorName));
        // Cleared first, so a sensor with no or an unknown value shows no value left by a recycled row.
        holder.valueText.setText("");
        // Keys are matched ignoring case; a key that matches no branch gets only its name and the
        // cleared value, and no icon is set for it here.
        if(key.equalsIgnoreCase("odometer")){
            // The raw reading goes through the app's distance conversion, which uses the context;
            // the icon then follows the unit label, the km milestone for "km" and the mile icon
            // for any other label.
            double distance = AppHelper.convertDistance(context, Double.parseDouble(this.odometer));
            holder.valueText.setText(Double.toString(distance));
            if(AppHelper.getDistanceUnitLabel(context).equalsIgnoreCase("km")){
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_milestone));
            }else{
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_milestone_mile));
            }
        }else if(key.equalsIgnoreCase("ignition")){
            // Two-state pattern, repeated for ac, charging and parking: "1" gives "On", "0" gives
            // "Off", any other string keeps the empty value with a grey icon, and null also gives
            // the grey icon.
            if(sensors.getIgnition() != null ){
                if(this.sensors.getIgnition().equalsIgnoreCase("1")){
                    holder.valueText.setText("On");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_on));
                }else if(this.sensors.getIgnition().equalsIgnoreCase("0")){
                    holder.valueText.setText("Off");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_off));
                }else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_grey));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_iginition_grey));
            }
        }else if(key.equalsIgnoreCase("ac")){
            holder.nameText.setText(sensorName);
            if(sensors.getAc() != null){
                if(this.sensors.getAc().equalsIgnoreCase("1")){
                    holder.valueText.setText("On");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_on));
                }else if(this.sensors.getAc().equalsIgnoreCase("0")){
                    holder.valueText.setText("Off");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_off));
                }
                else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_grey));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ac_grey));
            }
        } else if (key.equalsIgnoreCase("battery")) {
            // Measured readings, battery here and fuel and temp below, are shown as the raw string
            // next to a coloured icon; nothing is parsed, so any text is displayed as it is.
            if(sensors.getBattery() != null){
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_green));
                holder.valueText.setText(this.sensors.getBattery());
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_battery_grey));
            }
        }else if(key.equalsIgnoreCase("charging")){
            if(sensors.getCharging() != null){
                if(this.sensors.getCharging().equalsIgnoreCase("1")){
                    holder.valueText.setText("On");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chargin_on));
                }else if(this.sensors.getCharging().equalsIgnoreCase("0")){
                    holder.valueText.setText("Off");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_chargin_off));
                }
                else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_charging_grey));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_charging_grey));
            }
        }else if (key.equalsIgnoreCase("door")) {
            if(sensors.getDoor() != null) {
                // The capitalized raw value is written first, so a value other than "1" or "0",
                // e.g. "unknown", still shows as "Unknown" beside the grey icon; "1" and "0"
                // overwrite it with "Opened " or "Closed".
                holder.valueText.setText(AppHelper.capitalize(sensors.getDoor()));
                if (this.sensors.getDoor().equalsIgnoreCase("1")) {
                    holder.valueText.setText("Opened ");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_opened));
                } else if (this.sensors.getDoor().equalsIgnoreCase("0")) {
                    holder.valueText.setText("Closed");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_closed));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_grey));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_car_door_grey));
            }
        } else if(key.equalsIgnoreCase("fuel")){
            if(sensors.getFuel() != null) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fuel_green));
                holder.valueText.setText(this.sensors.getFuel());
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fuel_grey));
            }
        } else if (key.equalsIgnoreCase("network")) {
            // Network rows never show text; levels "1" to "5" pick the matching bars icon, any
            // other non-null value the disconnected icon, and null the grey one.
            holder.valueText.setText("");
            if(sensors.getNetwork() != null) {
                if(this.sensors.getNetwork().equalsIgnoreCase("1")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_1));
                }else if(this.sensors.getNetwork().equalsIgnoreCase("2")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_2));
                }else if(this.sensors.getNetwork().equalsIgnoreCase("3")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_3));
                }else if(this.sensors.getNetwork().equalsIgnoreCase("4")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_4));
                }else if(this.sensors.getNetwork().equalsIgnoreCase("5")) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_connected_5));
                }else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_disconnected));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_network_grey));
            }
        } else if(key.equalsIgnoreCase("temp")){
            if(sensors.getTemperature() != null) {
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_temparature));
                holder.valueText.setText(this.sensors.getTemperature());
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_temparature_grey));
            }
        }else if(key.equalsIgnoreCase("parking")){
            if(sensors.getParking() != null){
                if (this.sensors.getParking().equalsIgnoreCase("1")) {
                    holder.valueText.setText("On");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_on));
                }
                else if (this.sensors.getParking().equalsIgnoreCase("0")) {
                    holder.valueText.setText("Off");
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_off));
                }
                else{
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_grey));
                }
            }else{
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_parking_grey));
            }
        }
    }

    @Override
    public SensorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent gives the row its RecyclerView layout params, and
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sesnor_list_view, parent, false);
        return new SensorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // One row per map entry; the bind step indexes the map's keys by position, so this count
        // must match that key list.
        return sensorValues.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever a row moves.
        return position;
    }

    /**
     * Looks up the three row views once per inflated layout, so each bind only sets their content.
     */
    public class SensorViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView valueText;
        TextView nameText;

        public SensorViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_sensor);
            valueText = view.findViewById(R.id.txt_sensor_value);
            nameText = view.findViewById(R.id.txt_sensor_name);
        }
    }
}
