/*
 * Shows the support contact. onCreate binds the views, shows any support record cached under
 * "support", then requests a fresh one from the API. The fresh record replaces the shared support
 * field, is cached again and is shown by showSupport. Taps on the call, alternate-call, WhatsApp
 * and email views build dial, WhatsApp or mail intents from that same field. showSupport only
 * makes optional rows visible when their values are non-blank and never hides them again.
 */
package com.veltarel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.model.Support;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;

import com.squareup.picasso.Picasso;

import com.google.gson.JsonObject;
import retrofit2.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    ImageView callButton;
    ImageView alternateCallButton;
    ImageView whatsappButton;

    TextView nameView;
    TextView mobileView;
    TextView alternateMobileView;
    TextView emailView;
    TextView address1View;
    TextView address2View;
    TextView otherAddressView;

    LinearLayout alternateLayout;
    LinearLayout emailLayout;
    LinearLayout addressLayout;


    @Override
    public void onClick(View view) {
        // Support details may not be loaded yet
        if (support == null) {
            return;
        }
        Intent intent;
        int id = view.getId();
        switch (id) {
            case R.id.img_call:
                // Blank or whitespace-only numbers are ignored. ACTION_DIAL only opens the dialer
                // with the number filled in, so no call permission is needed.
                if(support.getMobile_no() != null && support.getMobile_no().trim().length() > 0) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + support.getMobile_no()));
                    startActivity(intent);
                }
            break;
            case R.id.img_alternate_call:
                if (support.getAlt_mobile_no() != null && support.getAlt_mobile_no().trim().length() > 0) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + support.getAlt_mobile_no()));
                    startActivity(intent);
                }
                break;
            case R.id.img_whatsapp:
                if(support.getMobile_no() != null && support.getMobile_no().trim().length() > 0) {
                    // An smsto: URI with the package pinned to WhatsApp opens a chat with the main
                    // mobile number; the alternate number is never used here.
                    Uri uri = Uri.parse("smsto:" + support.getMobile_no());
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    i.putExtra("sms_body", "");
                    i.setPackage("com.whatsapp");
                    // Without WhatsApp installed no activity matches, and the resulting exception
                    // becomes a toast.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The whole email row, not an icon, is the click target for sending mail.
            case R.id.linearEmail:
                if (support.getEmail() != null && support.getEmail().trim().length() > 0) {
                    String uriText = "mailto:" + support.getEmail();

                    // ACTION_SENDTO with a mailto: URI restricts the choice to email apps.
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(uriText));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Mail Sender not found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    ImageView profilePhotoView;
    Support support;

    public void showSupport() {
        // Picasso loads the photo asynchronously and shows the placeholder meanwhile; with no path
        // the view keeps its current image.
        if (support.getImage_path() != null && support.getImage_path().trim().length() > 0) {
            Picasso.with(this)
                    .load(support.getImage_path())
                    .placeholder(R.drawable.user_svg)
                    .into(profilePhotoView);
        }

        // Name and mobile are set without checks, so a null value shows as empty text.
        nameView.setText(support.getName());
        mobileView.setText(support.getMobile_no());

        if (support.getAlt_mobile_no() != null && support.getAlt_mobile_no().trim().length() > 0) {
            alternateLayout.setVisibility(View.VISIBLE);
            alternateMobileView.setText(support.getAlt_mobile_no());
        }

        if (support.getEmail() != null && support.getEmail().trim().length() > 0) {
            emailLayout.setVisibility(View.VISIBLE);
            emailView.setText(support.getEmail());
        }

        if (support.getAddress() != null && support.getAddress().trim().length() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            address1View.setText(support.getAddress());
        }

        // Either address line alone shows the address block; the second line also has its own view
        // made visible.
        if (support.getAddress_2() != null && support.getAddress_2().trim().length() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            address2View.setText(support.getAddress_2());
            address2View.setVisibility(View.VISIBLE);
        }

        // Builds "city, state, pincode" and skips blank parts, e.g. city "X" and state "Y" with no
        // pincode give "X, Y, " with the separator left at the end.
        String locationStr = "";
        if (support.getCity() != null && support.getCity().trim().length() > 0) {
            locationStr += support.getCity() + ", ";
        }
        if (support.getState() != null && support.getState().trim().length() > 0) {
            locationStr += support.getState() + ", ";
        }

        if (support.getPincode() != null && support.getPincode().trim().length() > 0) {
            locationStr += support.getPincode();
        }

        if(locationStr.trim().length() > 0) {
            otherAddressView.setVisibility(View.VISIBLE);
            otherAddressView.setText(locationStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        setTitle("Support");
        alternateLayout = (LinearLayout) findViewById(R.id.linearAlternate);
        addressLayout = (LinearLayout) findViewById(R.id.linearAddress);
        emailLayout = (LinearLayout) findViewById(R.id.linearEmail);
        emailLayout.setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        profilePhotoView = (ImageView) findViewById(R.id.profile_photo);

        mobileView = (TextView) findViewById(R.id.tv_mobile);
        alternateMobileView = (TextView) findViewById(R.id.tv_alternate_mobile);
        emailView = (TextView) findViewById(R.id.tv_email);

        address1View = (TextView) findViewById(R.id.tv_address_1);
        address2View = (TextView) findViewById(R.id.tv_address_2);
        otherAddressView = (TextView) findViewById(R.id.tv_address_other);

        callButton = (ImageView) findViewById(R.id.img_call);
        callButton.setOnClickListener(this);

        whatsappButton = (ImageView) findViewById(R.id.img_whatsapp);
        whatsappButton.setOnClickListener(this);

        alternateCallButton = (ImageView) findViewById(R.id.img_alternate_call);
        alternateCallButton.setOnClickListener(this);

        // The cached copy fills the screen at once, before the network reply; it is null when
        // nothing was saved yet.
        support = AppHelper.loadObject(Support.class, this, "support", null);
        if (support != null) {
            showSupport();
        }
        // The server is queried every time, even when a cached copy is already shown.
        loadSupport();
    }

    public void loadSupport() {
        ApiService service = ApiClient.create(ApiService.class);

        service.getSupport("Bearer " + AppHelper.getApiToken(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject responseJson = response.body();
                // The record is replaced only when the status check passes and a "support" field
                // exists; otherwise the values already shown stay.
                if(AppHelper.isStatusOk(responseJson, AboutUsActivity.this) && AppHelper.hasField(responseJson, "support")) {
                    JsonObject supportJson = responseJson.get("support").getAsJsonObject();
                    // Converts through JSON text to map the object onto Support.
                    support = AppHelper.fromJson(AppHelper.toJson(supportJson), Support.class);
                    if(support != null) {
                        // Saved before display so the next launch starts from this copy.
                        AppHelper.saveObject(AboutUsActivity.this, "support", support);
                        showSupport();
                    }
                }
            }

            // Network failures and error responses change nothing, so any cached support stays on
            // screen.
            @Override
            protected void onError(Throwable e) {
                e.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject responseJson = response.body();
            }
        });
    }
}
