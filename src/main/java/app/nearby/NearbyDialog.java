/*
 * Builds a new Dialog from dialog_nearby on every show and fills its list from the fixed PLACES
 * array. A tap turns the chosen entry's title into a search phrase, starts the maps intent for lat
 * and lng, and then closes the dialog. dismiss acts on the dialog from the latest show and does
 * nothing before the first one.
 */
package app.nearby;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ktrackingandroid.R;
import com.veltarel.model.NearBy;

import adapters.NearByAdapter;

/**
 * Lists the nearby place types (NearByAdapter); a tap searches the maps app for that place type
 * around the given point.
 */
public class NearbyDialog {
    /**
     * The click handler indexes this array directly by row position, so the adapter must show
     * these entries in this order with no added rows; titles use underscores, turned into spaces
     * before searching, e.g. "car_repair" becomes "car repair".
     */
    private static final NearBy[] PLACES = {
            new NearBy(R.drawable.ic_fuel_green, "gas_station"),
            new NearBy(R.drawable.ic_tow, "car_repair"),
            new NearBy(R.drawable.ic_parking_on, "parking"),
            new NearBy(android.R.drawable.ic_dialog_map, "atm"),
            new NearBy(android.R.drawable.ic_dialog_map, "hospital"),
            new NearBy(android.R.drawable.ic_dialog_map, "police"),
            new NearBy(android.R.drawable.ic_dialog_map, "restaurant"),
            new NearBy(android.R.drawable.ic_dialog_map, "lodging"),
    };

    private Context context;
    private double lat;
    private double lng;
    private Dialog dialog;

    /**
     * context must be an Activity: NearByAdapter inflates its rows through it.
     */
    public NearbyDialog(Context context, double lat, double lng) {
        this.context = context;
        this.lat = lat;
        this.lng = lng;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        dialog = new Dialog(context, R.style.CustomDialogTheme);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_nearby);

        ListView list = dialog.findViewById(R.id.list);
        list.setAdapter(new NearByAdapter(context, R.layout.nearby_list_item, PLACES));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPlaces(PLACES[position].title.replace("_", " "));
                dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens a maps search for the place type centred on the point, e.g. geo:12.9,77.6?q=gas station.
     */
    private void openPlaces(String type) {
        // Uri.encode escapes the space in the phrase, and lat and lng are written in Java's
        // default double form.
        Uri uri = Uri.parse("geo:" + lat + "," + lng + "?q=" + Uri.encode(type));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No maps app found", Toast.LENGTH_SHORT).show();
        }
    }
}
