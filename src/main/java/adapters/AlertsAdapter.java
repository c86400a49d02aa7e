/*
 * Builds one row per alert type for a vehicle's alert settings screen. Each display name in the
 * list is paired with the key at the same position in R.array.alerts_values, and with any matching
 * Alerts record that sets the row's checkbox and value. Each row's checkbox gets an
 * AlertToggleListener. Switching overspeed or idle on opens a ValueInputDialog to enter a
 * threshold, and every other change is sent at once through ApiRequests.sendAlertToggle. A saved
 * threshold makes the hosting ConfigAlertsActivity reload the alerts, so the activity passed in
 * must be of that type.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.nearby.ValueInputDialog;
import app.util.ApiRequests;
import app.util.AppHelper;

import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

public class AlertsAdapter extends ArrayAdapter<String> {
    /**
     * Views of the row most recently built by getView. Each call overwrites them, so each listener
     * is given its own valueView instead of reading these fields.
     */
    TextView typeView;
    TextView valueView;
    CheckBox checkBox;

    /**
     * Alert records already stored for the vehicle; getView scans them for the one whose type
     * matches the row's key.
     */
    Alerts[] alerts;
    Activity activity;
    Vehicle vehicle;
    String[] alertKeys;
    /**
     * Cleared whenever an overspeed or idle value dialog is opened.
     */
    boolean enabled=true;

    /**
     * Handles one row's checkbox and carries that row's key, display name and value view, so the
     * dialog or request refers to the right alert.
     */
    public class AlertToggleListener implements CompoundButton.OnCheckedChangeListener {

        String alertKey,alertName;
        TextView valueView;

        public AlertToggleListener(String key, String name, TextView value) {
            alertKey = key;
            alertName = name;
            valueView = value;

        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            // Only switching overspeed or idle on asks for a threshold. Switching them off falls
            // through to the last branch, which sends status 0 with the value currently shown.
            if (alertKey.equalsIgnoreCase("overspeed") && isChecked) {
                enabled = false;


                ValueInputDialog dialog = new ValueInputDialog(activity, vehicle.getId(), alertKey, alertName, "km/h"){
                    @Override
                    protected void onSaved(boolean saved) {
                        // On cancel, the box is unchecked while its listener is detached, so the
                        // reset does not re-enter onCheckedChanged and send an off request; a
                        // fresh listener is then attached. On save, the activity reloads the
                        // alerts, which rebuilds the rows with the stored value.
                        if (!saved){
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(saved);
                            buttonView.setOnCheckedChangeListener(getAdapter().new AlertToggleListener(alertKey, alertName, valueView));
                        }else {
                            ((ConfigAlertsActivity) activity).loadAlerts(vehicle);
                        }

                    }
                };
                dialog.show();
            }
            else if (alertKey.equalsIgnoreCase("idle") && isChecked) {
                enabled = false;
                ValueInputDialog dialog = new ValueInputDialog(activity, vehicle.getId(), alertKey, alertName, "min"){
                    @Override
                    protected void onSaved(boolean saved) {
                        if (!saved){
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(saved);
                            buttonView.setOnCheckedChangeListener(getAdapter().new AlertToggleListener(alertKey, alertName, valueView));
                        }else {
                            ((ConfigAlertsActivity) activity).loadAlerts(vehicle);
                        }

                    }
                };
                dialog.show();
            }
            else {
                int status = isChecked?1:0;
                if (alertKey.equalsIgnoreCase("overspeed")){

                }else if (alertKey.equalsIgnoreCase("idle")){

                }

                // The current text of the value view, without its unit suffix, is sent as the alert
                // value; status is 1 when checked and 0 otherwise.
                ApiRequests.sendAlertToggle(getContext(), "Bearer " + AppHelper.getApiToken(getContext()), vehicle.getId(), alertKey, alertName, valueView.getText().toString().replace(" km/h", "").replace(" Min", ""), status);

            }


        }



        /**
         * Lets the anonymous dialog subclasses reach the enclosing adapter so they can create a
         * new AlertToggleListener.
         */
        final AlertsAdapter getAdapter(){
            return AlertsAdapter.this;
        }
    }


    public AlertsAdapter(Activity activity, String[] list, Alerts[] existingAlerts, Vehicle vehicle) {
        super(activity, 0, list);
        this.alerts = existingAlerts;
          this.activity=activity;
        this.vehicle = vehicle;
        // These keys must line up with the list by position and be at least as many, since getView
        // indexes both arrays with the same position.
        alertKeys = activity.getResources().getStringArray(R.array.alerts_values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String itemName = getItem(position);
        String alertKey = alertKeys[position];

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused, so each row gets its
        // own views and its own listener.
        View listView = inflater.inflate(R.layout.device_alert_list_view, parent, false);

         typeView = (TextView)listView.findViewById(R.id.txt_alert_type);
         valueView = (TextView)listView.findViewById(R.id.txt_value);
         checkBox = (CheckBox) listView.findViewById(R.id.chck_alert_type);

        // Underscores become spaces before title-casing, e.g. battery_disconnection is passed to
        // AppHelper.toTitleCase as battery disconnection.
        String displayName = itemName.replace("_"," ");
        ImageView alertImage = (ImageView)listView.findViewById(R.id.alert_image);
        typeView.setText(AppHelper.toTitleCase(displayName));

        // The icon is chosen by key; any key not listed here keeps whatever background the layout
        // gives.
        if (alertKey.equals("vibration")){
            alertImage.setBackgroundResource(R.drawable.ic_vibration);
        }else if (alertKey.equals("towing")){
            alertImage.setBackgroundResource(R.drawable.ic_tow);

        }else if (alertKey.equals("battery_disconnection")){
            alertImage.setBackgroundResource(R.drawable.ic_battery_discharge);

        }else if (alertKey.equals("ignition")){
            alertImage.setBackgroundResource(R.drawable.ic_ignition);

        }else if (alertKey.equals("low_battery")){
            alertImage.setBackgroundResource(R.drawable.ic_low_battery);

        }else if (alertKey.equals("idle")){
            alertImage.setBackgroundResource(R.drawable.ic_idle);
        }
        else if (alertKey.equals("overspeed")){
            alertImage.setBackgroundResource(R.drawable.overspeed);

        }else if (alertKey.equals("sos")){
            // For SOS, the title-cased text is replaced with all capitals.
            typeView.setText(displayName.toUpperCase());
            alertImage.setBackgroundResource(R.drawable.ic_sos);
        }


        // The first record whose type equals the key, ignoring case, sets up the row. With no
        // match, the checkbox and value keep the layout defaults.
        for (Alerts alert: alerts) {
            if (alert.getType().toLowerCase().equalsIgnoreCase(alertKey)) {

                // Boolean.parseBoolean yields true only for the text true, in any case; null or
                // any other text leaves the box unchecked.
                checkBox.setChecked(Boolean.parseBoolean(alert.getIs_active()));
                // A unit is added only to non-blank values, e.g. 80 shows as 80 km/h. The listener
                // strips these same suffixes before sending the value.
                if (alertKey.equalsIgnoreCase("overspeed") && alert.getValue() != null && alert.getValue().trim().length() > 0){
                    valueView.setText(alert.getValue() + " km/h");
                } else if (alertKey.equalsIgnoreCase("idle") && alert.getValue() != null && alert.getValue().trim().length() > 0){
                    valueView.setText(alert.getValue() + " Min");

                } else {
                    valueView.setText(alert.getValue());
                }

                break;
            }

        }

        // The listener is attached after setChecked, so restoring the stored state does not send a
        // toggle request.
        checkBox.setOnCheckedChangeListener(new AlertToggleListener(alertKey, itemName, valueView));


        return listView;
    }
}
