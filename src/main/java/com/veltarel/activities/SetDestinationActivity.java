/*
 * Displays the set-destination layout on a plain AppCompatActivity, without using the app's
 * BaseActivity.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

public class SetDestinationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
    }
}
