/*
 * Shows fuel filling records in a RecyclerView, one row per array element. setFillings swaps in a
 * whole new array and redraws. onBindViewHolder works out the fuel name and unit for a row, then
 * writes every field, showing null text fields as empty.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.FuelFilling;
import com.ktrackingandroid.R;

/**
 * Rows of the fuel filling report: when, which fuel and how much, what was paid, and the odometer
 * at the filling.
 */
public class FuelFillingAdapter extends RecyclerView.Adapter<FuelFillingAdapter.FuelFillingViewHolder> {

    private Context context;
    /**
     * Starts empty and is never null, so getItemCount can read its length before any data arrives.
     */
    private FuelFilling[] fillings = new FuelFilling[0];

    public FuelFillingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces every row; a null array empties the list.
     */
    public void setFillings(FuelFilling[] fillings) {
        this.fillings = fillings != null ? fillings : new FuelFilling[0];
        notifyDataSetChanged();
    }

    @Override
    public FuelFillingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fuel_filling_list_item, parent, false);
        return new FuelFillingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FuelFillingViewHolder holder, int position) {
        FuelFilling filling = fillings[position];

        // The fuel type object, when present, names the fuel and its unit; otherwise the plain name
        // is used without a unit.
        String fuelName = filling.getFuel_type_name();
        // The unit keeps a leading space so it can be appended directly: with quantity "40", rate
        // "95" and unit "L" the row shows "40 L" and "95 / L".
        String unit = "";
        if (filling.getFuel_type() != null) {
            if (filling.getFuel_type().getName() != null) {
                // A name on the fuel type object wins over the flat fuel_type_name field.
                fuelName = filling.getFuel_type().getName();
            }
            if (filling.getFuel_type().getUnit() != null) {
                unit = " " + filling.getFuel_type().getUnit();
            }
        }

        holder.dateView.setText(valueOf(filling.getFilling_date()) + " " + valueOf(filling.getFilling_time()));
        holder.fuelTypeView.setText(valueOf(fuelName));
        holder.quantityView.setText(valueOf(filling.getQuantity()) + unit);
        holder.amountView.setText(valueOf(filling.getAmount_paid()));
        // Without a unit the rate is shown bare, with no slash.
        holder.rateView.setText(valueOf(filling.getRate_per_unit()) + (unit.length() > 0 ? " /" + unit : ""));
        // String.valueOf turns the odometer reading into text directly; it does not pass through
        // the empty-for-null helper.
        holder.odometerView.setText(String.valueOf(filling.getOdometer()));
        holder.averageView.setText(valueOf(filling.getAverage_per_unit()));
    }

    private String valueOf(String value) {
        // Null becomes an empty string, so a missing field leaves its view blank rather than
        // showing "null".
        return value == null ? "" : value;
    }

    @Override
    public int getItemCount() {
        return fillings.length;
    }

    public class FuelFillingViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView fuelTypeView;
        TextView quantityView;
        TextView amountView;
        TextView rateView;
        TextView odometerView;
        TextView averageView;

        /**
         * Looks up the seven text views once per holder, so binding only sets their text.
         */
        public FuelFillingViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.txt_filling_date);
            fuelTypeView = (TextView) view.findViewById(R.id.txt_fuel_type);
            quantityView = (TextView) view.findViewById(R.id.txt_quantity);
            amountView = (TextView) view.findViewById(R.id.txt_amount_paid);
            rateView = (TextView) view.findViewById(R.id.txt_rate_per_unit);
            odometerView = (TextView) view.findViewById(R.id.txt_odometer);
            averageView = (TextView) view.findViewById(R.id.txt_average);
        }
    }
}
