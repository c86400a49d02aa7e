/*
 * Shows an emergency alert as a popup with no title bar and a transparent window background. The
 * title and body come from the launching intent, and an alert sound plays on open. Tapping OK
 * sends an acknowledgement for the event id, then closes the popup.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import com.google.gson.JsonObject;

import app.util.AppHelper;
import app.util.SoundPlayer;

import retrofit2.Response;

public class EmergencyActivityPopup extends AppCompatActivity {

    TextView titleText,descriptionText,okButton;
    String title,body,eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android throws if the order
        // is reversed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_emergency_popup);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        titleText=(TextView)findViewById(R.id.txt_title);
        descriptionText=(TextView)findViewById(R.id.txt_description);

        // Reads the "title", "body" and "event_id" extras. When the title is absent, both text
        // views keep their layout defaults and the body is not shown.
        title=getIntent().getStringExtra("title");
        body=getIntent().getStringExtra("body");
        eventId=getIntent().getStringExtra("event_id");
        if(title!=null){
            titleText.setText(title);
            descriptionText.setText(body);
        }

        okButton=(TextView)findViewById(R.id.tv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acknowledgement is queued before finish(); enqueue returns immediately, so
                // the popup closes without waiting for the response.
                acknowledgeEmergency();
                finish();
            }
        });

        SoundPlayer.play(this,R.raw.drive);
    }

    /**
     * Sends acknowledgeSos with the type "emergency" and the event id from the intent. All three
     * callbacks discard the result, so nothing is shown to the user either way.
     */
    public void acknowledgeEmergency(){
        ApiService networkService = ApiClient.create(ApiService.class);
        networkService.acknowledgeSos("Bearer " +
                        AppHelper.getApiToken(EmergencyActivityPopup.this),
                "emergency",eventId)
            .enqueue(new ApiCallback<JsonObject>(EmergencyActivityPopup.this, true, false) {
                @Override
                protected void onResponse(Response<JsonObject> apiResponse) {
                    JsonObject response = apiResponse.body();

                 }

                @Override
                protected void onErrorResponse(Response<JsonObject> apiResponse) {
                    JsonObject response = apiResponse.body();

                }

                @Override
                protected void onError(Throwable error) {
                    error.getMessage();
                }
            });
    }
}
