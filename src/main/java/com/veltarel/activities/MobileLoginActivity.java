/*
 * Shows a country spinner filled from the country_array resource and tries to preselect the entry
 * matching the device's country. The preselection only happens when the adapter finds that exact
 * country name among its entries.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

import adapters.CountrySpinnerAdapter;

import app.util.AppHelper;

public class MobileLoginActivity extends AppCompatActivity {
    Spinner countrySpinner;
    String country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        // getDisplayCountry gives the country's name in the default locale's language, so the
        // match below works only when the names in country_array use the same language and
        // spelling.
        country = getResources().getConfiguration().locale.getDisplayCountry();
        countrySpinner = findViewById(R.id.credentailsDeviceSpinner);
        countrySpinner.setAdapter(new CountrySpinnerAdapter(this, getResources().getStringArray(R.array.country_array), true));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected entry is read back from the spinner by position and cast to a
                // String.
                String countryItem = (String) countrySpinner.getItemAtPosition(i);
                if (!countryItem.equals("India") && !countryItem.equals("Philippines")
                        || AppHelper.isLoggedIn(MobileLoginActivity.this)) {
                    AppHelper.isLoggedIn(MobileLoginActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The adapter is cast back to its concrete type to reach getPosition, and a result of -1
        // is treated as not found.
        int spinnerPosition = ((CountrySpinnerAdapter) countrySpinner.getAdapter()).getPosition(country);
        // When the country is not found, the spinner keeps its initial selection.
        if (spinnerPosition != -1) {
            countrySpinner.setSelection(spinnerPosition);
        }
    }
}
