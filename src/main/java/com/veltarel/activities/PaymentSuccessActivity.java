/*
 * Confirms a payment's recharge with the server and shows the outcome. onCreate binds the views,
 * reads the order id from the "ORDERID" extra and starts confirmRecharge. confirmRecharge shows a
 * wait message and progress, then sends the order id with a bearer token. Each of the three
 * callback paths dismisses the progress and hands a paid flag and a message to showResult.
 */
package com.veltarel.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.model.SuccessPayment;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import retrofit2.Response;

/**
 * Shown after the gateway reports a payment: confirms the recharge of the order in the "ORDERID"
 * extra with the server and shows the server's answer. Only a confirmed order reads as renewed.
 */
public class PaymentSuccessActivity extends BaseActivity {
    ImageView statusImage;
    TextView statusText;
    TextView messageText;
    TextView orderText;
    Button doneButton;
    /**
     * Null when the intent has no "ORDERID" extra; even then it is passed to confirmRecharge.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);

        statusImage = findViewById(R.id.img_payment_status);
        statusText = findViewById(R.id.txt_payment_status);
        messageText = findViewById(R.id.txt_payment_message);
        orderText = findViewById(R.id.txt_order_id);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        orderId = getIntent().getStringExtra("ORDERID");
        // A missing id shows as "Order: " with nothing after it, not "Order: null".
        orderText.setText("Order: " + (orderId != null ? orderId : ""));
        confirmRecharge();
    }

    public void confirmRecharge() {
        statusText.setText(getResources().getString(R.string.please_wait) + "...");
        showProgress(getResources().getString(R.string.please_wait) + "...");
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.confirmRecharge("Bearer " + AppHelper.getApiToken(this), orderId).enqueue(new ApiCallback<SuccessPayment>(this, true, false) {
            @Override
            protected void onResponse(Response<SuccessPayment> response) {
                dismissProgress();
                SuccessPayment payment = response.body();
                // Only a body with status 1 counts as paid. A reply with no body, or with any
                // other status, shows as not confirmed, with the body's message if there is one.
                boolean paid = payment != null && payment.getStatus() == 1;
                showResult(paid, payment != null ? payment.getMessage() : null);
            }

            @Override
            protected void onErrorResponse(Response<SuccessPayment> response) {
                dismissProgress();
                SuccessPayment payment = response.body();
                // When body() is null here, the message text is cleared instead.
                showResult(false, payment != null ? payment.getMessage() : null);
            }

            @Override
            protected void onError(Throwable t) {
                dismissProgress();
                // Network or conversion failures show the throwable's own message, which may be
                // null and then clears the text.
                showResult(false, t.getMessage());
            }
        });
    }

    private void showResult(boolean paid, String message) {
        if (paid) {
            statusText.setText("Payment successful");
            statusText.setTextColor(getResources().getColor(R.color.material_green_500));
            statusImage.setImageResource(R.drawable.ic_check_icon);
            statusImage.setVisibility(View.VISIBLE);
        } else {
            statusText.setText("Payment not confirmed");
            statusText.setTextColor(Color.RED);
            // Hiding the image keeps a check icon from a success from staying beside a failed
            // result.
            statusImage.setVisibility(View.GONE);
        }
        // A null message clears the text, so text from an earlier result is not left behind.
        messageText.setText(message != null ? message : "");
    }
}
