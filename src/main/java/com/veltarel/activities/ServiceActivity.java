/*
 * Shows the service layout and adds no behaviour of its own.
 */
package com.veltarel.activities;

import android.os.Bundle;

import com.ktrackingandroid.R;

public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

    }
}
