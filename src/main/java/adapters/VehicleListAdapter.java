/*
 * Shows each vehicle as a card with its icon, name, status, address, speed, sensor badges and
 * renewal state, and opens the tracking screen when a card is tapped. Binding a vehicle whose
 * address is empty and whose latitude is non-zero starts a reverse-geocode lookup through
 * resolveAddress. When a name comes back, it is written onto the same Vehicle object, a non-empty
 * one is handed to the fragment's cache, and the row is redrawn on the main thread so the next
 * bind shows it. The list is kept by reference and can be swapped with setVehicles. Each holder
 * keeps its pending remote icon load so the next bind can cancel it.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.VehicleListFragment;
import app.util.AppHelper;
import app.util.GeocoderClient;

import com.bugsnag.android.Bugsnag;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Address;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {
    private Context context;
    private List<Vehicle> vehicles = new ArrayList<>();
    /**
     * Receives each non-empty resolved address through cacheAddress, keyed by vehicle id.
     */
    private VehicleListFragment addressStore;
    HashMap<Integer, Address> addresses = new HashMap<>();
    /**
     * A single client, created in the constructor and reused for every lookup this adapter starts.
     */
    GeocoderClient geocoder;

    public VehicleListAdapter(Context context, VehicleListFragment addressStore, List<Vehicle> vehicles) {
        this.context = context;
        this.addressStore = addressStore;
        this.vehicles = vehicles;
        geocoder = new GeocoderClient(context);
    }
    /**
     * Starts an asynchronous reverse geocode for one vehicle; a usable result is stored on the
     * vehicle and in the fragment's cache, then the row at the given position is redrawn, using
     * the position captured when the lookup began.
     */
    public void resolveAddress(Context context,double lat, double lng ,Vehicle vehicle, int position){
        // The one-element array lets the anonymous callback assign the result, since captured
        // locals must be effectively final.
        String[] resolved = {""};

        geocoder.geocode(context, lat, lng, new GeocoderClient.GeocodeCallback() {
            @Override
            public void onAddress(String locationName) {
                // A null result ends the callback with nothing cached and no redraw.
                if(locationName != null){
                    resolved[0] = locationName;
                    // The pattern matches a literal backslash followed by n and turns it into a
                    // real line break; the next line strips one leading and one trailing double
                    // quote, so the text "\"A\\nB\"" ends up as A and B on separate lines.
                    resolved[0] = resolved[0].replaceAll("\\\\n", "\n");
                    resolved[0] = resolved[0].replaceAll("^\"|\"$", "");
                    // caching
                    Address address = new Address();
                    address.setDevice_id(vehicle.getId());
                    // The cached coordinates are read from the vehicle when the callback runs, not
                    // taken from the lat and lng arguments.
                    address.setLat(vehicle.getLatitude());
                    address.setLng(vehicle.getLongitude());
                    address.setAddress(resolved[0]);
                    // cache the resolved address
                    if(!resolved[0].equals("")){
                        addressStore.cacheAddress(vehicle.getId(), address);
                        vehicle.setAddress(resolved[0]);
                    }

                    // UI update with notifyItemChanged
                    new Handler(Looper.getMainLooper()).post(() -> {
                        notifyItem(position, vehicle);
                    });
                }
            }
            private void notifyItem(int position, Vehicle vehicle){
                // The vehicle goes in as a change payload, but only the two-argument
                // onBindViewHolder is overridden, so the row is rebound in full and reads the new
                // address from the vehicle.
                notifyItemChanged(position, vehicle);
            }

        });
    }
    /**
     * Holds a card's views, looked up once per inflated layout; the renew link's listener is
     * attached here once and reads the vehicle at the holder's current position when tapped.
     */
    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        LinearLayout vehicleInfoCard;
        LinearLayout vehicleListLayout;
        TextView nameText;
        TextView addressText;
        TextView statusText;
        TextView lastTimeText;
        TextView speedText;
        TextView speedUnitText;
        ImageView ignitionIcon;
        ImageView acIcon;
        ImageView connectionIcon;
        ImageView vehicleImage;
        ImageView defenceIcon;
        // The pending remote icon load, cleared when the row is bound again.
        CustomTarget<Bitmap> iconTarget;
        // temperature
        LinearLayout temperatureLayout;
        TextView temperatureText;
        LinearLayout fuelLayout;
        TextView fuelText;
        TextView renewText;
        LinearLayout statsLayout;


        public VehicleViewHolder(View view) {
            super(view);
            vehicleInfoCard = view.findViewById(R.id.vehicleinfoCard);
            vehicleListLayout = view.findViewById(R.id.vehicleListLayout);
            nameText = view.findViewById(R.id.txt_device);
            addressText = view.findViewById(R.id.txt_device_address);
            speedText = view.findViewById(R.id.txt_device_speed);
            ignitionIcon = view.findViewById(R.id.image_ignition_status);
            connectionIcon = view.findViewById(R.id.img_connection_status);
            acIcon = view.findViewById(R.id.image_ac);
            statusText = view.findViewById(R.id.txt_device_status);
            lastTimeText = view.findViewById(R.id.txt_vehicle_last_time);
            speedUnitText = view.findViewById(R.id.txt_unit_of_speed);
            vehicleImage = view.findViewById(R.id.image);
            // FIT_XY stretches every icon, local or remote, to fill the view whatever its aspect
            // ratio.
            vehicleImage.setScaleType(ImageView.ScaleType.FIT_XY);
            defenceIcon = view.findViewById(R.id.img_defence);
            // temperature
            temperatureLayout = view.findViewById(R.id.linearTemperature);
            temperatureText = view.findViewById(R.id.txt_temperature);
            fuelLayout = view.findViewById(R.id.linearFuel);
            fuelText = view.findViewById(R.id.txt_fuel);
            statsLayout = view.findViewById(R.id.layoutStats);
            renewText = view.findViewById(R.id.txt_renew);
            renewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ExpiryVehicleListActivity.class);
                    // getAdapterPosition() returns NO_POSITION (-1) while a change is pending,
                    // which would make get() throw. The context must be an Activity for the cast
                    // to hold.
                    intent.putExtra("vehicle", vehicles.get(getAdapterPosition()));
                    ((Activity) context).startActivity(intent);
                }
            });
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(VehicleViewHolder holder, int position) {

        Vehicle vehicle = vehicles.get(position);

        // getAddress() must not be null, and latitude must parse as a number or this throws. A
        // latitude of 0 is taken as no position and is not looked up.
        if(vehicle.getAddress().equals("") && Double.parseDouble(vehicle.getLatitude()) != 0){
            resolveAddress(context, Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude()), vehicle, position);

        }
        // Cancels any remote icon load still pending from the vehicle this holder showed before,
        // so a late bitmap cannot land on this row.
        Glide.with(context).clear(holder.iconTarget);
        // The icon is chosen in order: a bundled drawable named after icon_file, then the remote
        // icon URL, then a car icon picked by the vehicle's state; a null or blank icon_file skips
        // the first step.
        if(vehicle.getIcon_file() != null && vehicle.getIcon_file().trim().length()>0){
            String filename = vehicle.getIcon_file();
            // A name with no extension, e.g. "car", is taken whole.
            String filenameWithoutExt = filename.lastIndexOf(".") < 0 ? filename : filename.substring(0, filename.lastIndexOf("."));
            // A positive id counts as found, and the drawable is then decoded as an 80 by 80
            // bitmap; e.g. icon_file "truck.png" looks up the drawable "truck".
            if (AppHelper.getDrawableId(context, filenameWithoutExt) > 0) {
                Log.i("Image>>>", filenameWithoutExt);
                Log.i("Image>>>","Found");
                holder.vehicleImage.setImageBitmap(AppHelper.loadDrawableBitmap(context, filenameWithoutExt,80, 80));
            }else{
                if(vehicle.getIcon() != null){
                    Log.i("Image>>>","No Found");
                    Log.i("Image>>> Url", AppHelper.getBaseUrl(context)+vehicle.getIcon());
                    // The target is stored on the holder so the clear at the top of the next bind
                    // can cancel it; it loads at 50 by 50 and writes the bitmap straight into this
                    // holder's image view.
                    holder.iconTarget = Glide.with(context)
                            .asBitmap()
                            .load(AppHelper.resolveUrl(context,vehicle.getIcon()))
                            .into(new CustomTarget<Bitmap>(50, 50) {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {
                                }

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    holder.vehicleImage.setImageBitmap(resource);
                                }
                            });
                }else{
                    // With no remote icon, the state-based car icon serves both as the loaded
                    // image and as its placeholder.
                    Glide.with(context).load(AppHelper.getCarIconResource(context, vehicle.getState()))
                            .apply(new RequestOptions().placeholder(AppHelper.getCarIconResource(context, vehicle.getState())))
                            .into(holder.vehicleImage);
                }
            }

        }else{
            // Same remote and fallback paths as above, taken when icon_file is null or blank.
            if(vehicle.getIcon() != null){
                holder.iconTarget = Glide.with(context).asBitmap().load(AppHelper.resolveUrl(context, vehicle.getIcon())).into(new CustomTarget<Bitmap>(50, 50) {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        holder.vehicleImage.setImageBitmap(resource);
                    }
                });
            }else{
                Glide.with(context).load(AppHelper.getCarIconResource(context, vehicle.getState()))
                    .apply(new RequestOptions().placeholder(AppHelper.getCarIconResource(context, vehicle.getState())))
                    .into(holder.vehicleImage);
            }
        }

        // Any ignition status other than 1 shows the off icon.
        if(vehicle.getIgnition_status() == 1){
            holder.ignitionIcon.setImageResource(R.drawable.ic_iginition_on);
        }else{
            holder.ignitionIcon.setImageResource(R.drawable.ic_iginition_off);
        }
        // The AC badge shows only for the exact strings "1" (on) and "0" (off); a missing sensors
        // object, a null value or any other string hides it.
        if(vehicle.getSensors() != null && vehicle.getSensors().getAc() != null && vehicle.getSensors().getAc().equals("1")){
            holder.acIcon.setVisibility(View.VISIBLE);
            holder.acIcon.setImageResource(R.drawable.ic_ac_icon_on);
        } else if(vehicle.getSensors() != null && vehicle.getSensors().getAc() != null && vehicle.getSensors().getAc().equals("0")){
            holder.acIcon.setVisibility(View.VISIBLE);
            holder.acIcon.setImageResource(R.drawable.ic_ac_icon_off);
        }else{
            holder.acIcon.setVisibility(View.GONE);
        }
        // Temperature and fuel blocks appear only for a non-blank reading, and the text is shown
        // as received.
        if(vehicle.getSensors() != null && vehicle.getSensors().getTemperature() != null && vehicle.getSensors().getTemperature().trim().length()>0){
            holder.temperatureLayout.setVisibility(View.VISIBLE);
            holder.temperatureText.setText(vehicle.getSensors().getTemperature());
        }else{
            holder.temperatureLayout.setVisibility(View.GONE);
        }
        if(vehicle.getSensors() != null && vehicle.getSensors().getFuel() != null && vehicle.getSensors().getFuel().trim().length()>0){
            holder.fuelLayout.setVisibility(View.VISIBLE);
            holder.fuelText.setText(vehicle.getSensors().getFuel());
        }else{
            holder.fuelLayout.setVisibility(View.GONE);
        }

        // Connection level 2 is green, 1 is orange and any other value is grey.
        if(vehicle.getConnection() ==2){
            holder.connectionIcon.setImageResource(R.drawable.connection_green);
        }else if(vehicle.getConnection() ==1){
            holder.connectionIcon.setImageResource(R.drawable.connection_orange);
        }else{
            holder.connectionIcon.setImageResource(R.drawable.connection_grey);
        }
        // The plain name is set on every bind before the expiry check, so a red "Expiring Soon"
        // span left from the holder's earlier vehicle never carries over.
        holder.nameText.setText(vehicle.getName());
        // The tracker time is reformatted from the "yyyy-MM-dd HH:mm:ss" layout into day, short
        // month name and two-digit year followed by the time.
        holder.lastTimeText.setText(AppHelper.formatDateTime(vehicle.getDt_tracker(),"yyyy-MM-dd HH:mm:ss","dd-MMM-yy HH:mm:ss"));

        holder.statusText.setText(vehicle.getStatus());

        holder.addressText.setText(vehicle.getAddress());
        // The speed string must parse as a double; it goes through the same distance conversion
        // whose unit label is set below, and a null speed leaves the text empty.
        if(vehicle.getSpeed() != null){
            double speed = AppHelper.convertDistance(context, Double.parseDouble(vehicle.getSpeed()));
            holder.speedText.setText(Double.toString(speed));
        }else{
            holder.speedText.setText("");
        }

        holder.speedUnitText.setText(AppHelper.getDistanceUnitLabel(context));
        // The defence icon shows only when the flag equals 1.
        if(vehicle.getDefence() == 1){
            holder.defenceIcon.setVisibility(View.VISIBLE);
        }else{
            holder.defenceIcon.setVisibility(View.GONE);
        }

        // The try covers the whole expiry block; if the expiry date fails to parse, the error goes
        // to Bugsnag and none of the visibility or background setters below run, so the row keeps
        // whatever state its previous binding left.
        try{
            // Checks whether app renewal is enabled for this vehicle
            if(vehicle.getApp_renewal_enabled() == 1) {
                String expiration_date = vehicle.getExpiration_date();
                if(expiration_date != null && !expiration_date.isEmpty()) {
                    long daysLeft = AppHelper.daysUntil(expiration_date);
                    // Rows are banded by days left: zero or fewer hides stats and address and
                    // shows only the renew link, 1 to 15 marks the name and highlights the row in
                    // yellow with stats still visible, and more than 15 gives the normal row.
                    if (daysLeft <= 0) {
                        holder.statsLayout.setVisibility(View.GONE);
                        holder.addressText.setVisibility(View.GONE);
                        holder.vehicleListLayout.setBackgroundColor(Color.WHITE);
                        holder.renewText.setVisibility(View.VISIBLE);
                    } else if (daysLeft <= 15) {
                        holder.statsLayout.setVisibility(View.VISIBLE);
                        String deviceName = vehicle.getName();
                        String newText = " (Expiring Soon)";

                        SpannableString spannableString = new SpannableString(deviceName + newText);

                        // The span also covers the leading space: for the name "Van", start is 3
                        // and end is 3 + 16 = 19, the full length of "Van (Expiring Soon)".
                        int start = deviceName.length(); // Start of "(Expiring Soon)"
                        int end = start + newText.length(); // End of "(Expiring Soon)"

                        spannableString.setSpan(
                                new android.text.style.StyleSpan(Typeface.BOLD),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                        spannableString.setSpan(
                                new ForegroundColorSpan(Color.RED),
                                start,
                                end,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        );

                        holder.nameText.setText(spannableString);
                        holder.vehicleListLayout.setBackgroundColor(context.getResources().getColor(R.color.yellow_highlighter));
                        holder.addressText.setVisibility(View.VISIBLE);
                        holder.renewText.setVisibility(View.VISIBLE);
                    } else {
                        holder.renewText.setVisibility(View.GONE);
                        holder.statsLayout.setVisibility(View.VISIBLE);
                        holder.addressText.setVisibility(View.VISIBLE);
                        holder.vehicleListLayout.setBackgroundColor(Color.WHITE);
                    }
                }else{
                    holder.renewText.setVisibility(View.GONE);
                    holder.statsLayout.setVisibility(View.VISIBLE);
                    holder.addressText.setVisibility(View.VISIBLE);
                    holder.vehicleListLayout.setBackgroundColor(Color.WHITE);
                }
            }else{
                holder.renewText.setVisibility(View.GONE);
                holder.statsLayout.setVisibility(View.VISIBLE);
                holder.addressText.setVisibility(View.VISIBLE);
                holder.vehicleListLayout.setBackgroundColor(Color.WHITE);
            }
        }catch (ParseException e){
            Bugsnag.notify(e);
        }

        // The listener is replaced on every bind and captures this bind's vehicle, which it passes
        // to the tracking screen under the "device" extra.
        holder.vehicleInfoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TrackingActivity.class);
                intent.putExtra("device", vehicle);
                Log.e("device_id", String.valueOf(vehicle.getId()));
                context.startActivity(intent);
            }
        });
    }
    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_vehicle_list_card, parent, false);
        return new VehicleViewHolder(view);
    }
    /**
     * Replaces the whole list and redraws every row; a null list is accepted, since the item count
     * below returns 0 for it.
     */
    public void setVehicles(List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }
    // to check its value 2 or 1
    private boolean isFirstPosition(int position) {
        return position == 0;
    }
    @Override
    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow rows rather than vehicles.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 2 and every other position type 1, but onCreateViewHolder ignores
        // the type and inflates the same card for both.
        if (isFirstPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }
}
