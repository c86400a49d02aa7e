/*
 * Shows the stoppage report layout; onCreate only inflates it and adds no other behaviour.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

public class StoppageReportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoppage_report);
    }
}
