/*
 * Shows vehicles for renewal in a RecyclerView and lets the user pick which go into the cart.
 * updateVehicles hands in the list and plan together and redraws. Each bind writes the name, an
 * expiry line coloured by status and the plan price. It then wires the check box so a change is
 * stored on the Vehicle object itself and the CartChangeListener is called; a tap anywhere on the
 * row toggles the box and takes the same path.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;

import app.util.AppHelper;

/**
 * Renewal list: one row per vehicle with its expiry and the plan price, and a check box that puts
 * the vehicle in the cart (Vehicle.is_add_to_cart). Every change is told to the CartChangeListener.
 */
public class VehicleExpiryAdapter extends RecyclerView.Adapter<VehicleExpiryAdapter.ExpiryViewHolder> {

    public interface CartChangeListener {
        void onCartChanged();
    }

    private Context context;
    private CartChangeListener listener;
    /**
     * The list is used as given, not copied, so cart flags set here are seen by whoever passed it
     * in.
     */
    private List<Vehicle> vehicles = new ArrayList<>();
    private Plan plan;

    public VehicleExpiryAdapter(Context context, CartChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void updateVehicles(List<Vehicle> vehicles, Plan plan) {
        // A null list is allowed and counts as empty; a null plan leaves every price blank.
        this.vehicles = vehicles;
        this.plan = plan;
        notifyDataSetChanged();
    }

    @Override
    public ExpiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_expiry_list_item, parent, false);
        return new ExpiryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExpiryViewHolder holder, int position) {
        final Vehicle vehicle = vehicles.get(position);

        holder.nameText.setText(vehicle.getName());

        String expiry = vehicle.getExpiration_date();
        if (expiry != null && expiry.trim().length() > 0) {
            // The expiry is read as a year-month-day date and shown as day, short month name and
            // year; if it does not parse, null comes back and the raw text is shown.
            String shown = AppHelper.formatDateTime(expiry, "yyyy-MM-dd", "dd-MMM-yyyy");
            if (shown == null) {
                shown = expiry;
            }
            // Only a status of "expired", in any case, turns the line red with "Expired on"; any
            // other status reads "Expires on" in grey.
            if ("expired".equalsIgnoreCase(vehicle.getExpiry_status())) {
                holder.expiryText.setText("Expired on " + shown);
                holder.expiryText.setTextColor(Color.RED);
            } else {
                holder.expiryText.setText("Expires on " + shown);
                holder.expiryText.setTextColor(context.getResources().getColor(R.color.text_color_grey));
            }
        } else {
            holder.expiryText.setText("");
        }

        if (plan != null && plan.getSubscription_plan() != null) {
            // An empty or missing currency symbol still leaves the separating space, so the price
            // then starts with a space.
            String symbol = !TextUtils.isEmpty(plan.getCurrency_symbol()) ? plan.getCurrency_symbol() : "";
            holder.priceText.setText(symbol + " " + plan.getSubscription_plan().getAmount());
        } else {
            holder.priceText.setText("");
        }

        // The listener is attached after the bound state is set, so binding changes no cart.
        holder.cartCheck.setOnCheckedChangeListener(null);
        holder.cartCheck.setChecked(vehicle.isIs_add_to_cart());
        holder.cartCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vehicle.setIs_add_to_cart(isChecked);
                if (listener != null) {
                    listener.onCartChanged();
                }
            }
        });
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() fires the check box listener, so a row tap updates the cart exactly as
                // a tap on the box does.
                holder.cartCheck.toggle();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return vehicles == null ? 0 : vehicles.size();
    }

    public class ExpiryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;
        CheckBox cartCheck;
        TextView nameText;
        TextView expiryText;
        TextView priceText;

        public ExpiryViewHolder(View view) {
            super(view);
            mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
            cartCheck = (CheckBox) view.findViewById(R.id.chk_cart);
            nameText = (TextView) view.findViewById(R.id.txt_vehicle_name);
            expiryText = (TextView) view.findViewById(R.id.txt_expiry_date);
            priceText = (TextView) view.findViewById(R.id.txt_price);
        }
    }
}
