/*
 * Shows a country picker in which each dropdown row has a flag and the country name. The closed
 * spinner shows the flag with either the name or, when showCodes is set, the dialling code from a
 * fixed map. Flags and codes cover the same six country names, matched exactly. Any other name
 * gets no flag and, with showCodes, a null code lookup.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ktrackingandroid.R;

import java.util.HashMap;
import java.util.Map;

public class CountrySpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    /**
     * When true, the closed view shows the dialling code in place of the country name.
     */
    boolean showCodes;
    /**
     * Name-to-code map filled in the constructor; list items must match its keys exactly,
     * including case.
     */
    Map<String,String> countryCodes = new HashMap<>();
    public CountrySpinnerAdapter(Context context, String[] list, boolean showCodes) {
        super(context, 0, list);
        this.context = context;
        this.showCodes = showCodes;
        countryCodes.put("Ghana","+233");
        countryCodes.put("India","+91");
        countryCodes.put("Canada","+1");
        countryCodes.put("Philippines","+63");
        countryCodes.put("Zimbabwe","+263");
        countryCodes.put("Kenya","+254");
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String country = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated each time; convertView is not reused.
        View listView = inflater.inflate(R.layout.spinner_country_dropdown_view, parent, false);

        TextView countryName = (TextView)listView.findViewById(R.id.tv_tinted_spinner);
        ImageView flagImage = (ImageView)listView.findViewById(R.id.countryFlagImage);


        // A switch on a String throws NullPointerException for a null item, and names not listed
        // leave the flag image unset.
        switch (country){
            case "Ghana":
                flagImage.setImageResource(R.drawable.ghana);
                break;
            case "India":
                flagImage.setImageResource(R.drawable.india);
                break;
            case "Canada":
                flagImage.setImageResource(R.drawable.canada);
                break;
            case "Philippines":
                flagImage.setImageResource(R.drawable.philippines);
                break;
            case "Zimbabwe":
                flagImage.setImageResource(R.drawable.zimbabwe);
                break;
            case "Kenya":
                flagImage.setImageResource(R.drawable.kenya);
                break;
        }
        // The dropdown always shows the name, whatever showCodes is.
        countryName.setText(country);

        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        parent.setPadding(0, 0, 0, 0);
        String country = getItem(position);

        View selectedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_country_selected, parent, false);
        selectedView.setPadding(0, 0, 0, 0);

        TextView countryName = (TextView)selectedView.findViewById(R.id.tv_tinted_spinner);

        // Example: Kenya shows +254 with codes on and Kenya with codes off.
        if (showCodes)
            countryName.setText(countryCodes.get(country));
        else
            countryName.setText(country);

        ImageView flagImage = (ImageView)selectedView.findViewById(R.id.countryFlagImage);

        // Same flag choice as the dropdown, so the closed spinner and its row show the same image.
        switch (country){
            case "Ghana":
                flagImage.setImageResource(R.drawable.ghana);
                break;
            case "India":
                flagImage.setImageResource(R.drawable.india);
                break;
            case "Canada":
                flagImage.setImageResource(R.drawable.canada);
                break;
            case "Philippines":
                flagImage.setImageResource(R.drawable.philippines);
                break;
            case "Zimbabwe":
                flagImage.setImageResource(R.drawable.zimbabwe);
                break;
            case "Kenya":
                flagImage.setImageResource(R.drawable.kenya);
                break;
        }


        return selectedView;


    }
}
