/*
 * Inflates the activity_otp_verification layout and adds no behaviour of its own beyond the
 * standard activity lifecycle.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

public class OtpVerificationActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
    }

}
