/*
 * Starts a Razorpay payment in two steps. startPayment creates a PaymentSession from the caller's
 * amount, title, description and extra data. When that session delivers an InitPayment through its
 * callback, openCheckout shows the host screen's progress indicator and opens the Razorpay
 * checkout for the returned order. The same context is used in both steps.
 */
package com.veltarel.payment;

import android.app.Activity;
import android.content.Context;

import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.model.Gateway;
import com.veltarel.model.InitPayment;
import com.ktrackingandroid.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import payments.PaymentCallback;
import payments.PaymentGateway;
import payments.PaymentSession;

public class Razorpay implements PaymentGateway, PaymentResultWithDataListener {
    /**
     * Holds the session from the latest startPayment call; each call replaces it.
     */
    PaymentSession paymentSession;

    /**
     * The context is cast to ExpiryVehicleListActivity and then to Activity, so any other kind of
     * context throws ClassCastException before the checkout opens.
     */
    public void openCheckout(Context context, Gateway gateway, int id, InitPayment initpayment) {
        ((ExpiryVehicleListActivity)context).showProgress();

        Checkout checkout = new Checkout();
        checkout.setImage(R.drawable.logo);
        checkout.setKeyID(gateway.getKey());

        try {
            JSONObject object = new JSONObject();
            object.put("name", gateway.getPg_merchant_name());
            object.put("description", gateway.getPg_merchant_name());
            // Order reference and total come from the InitPayment, not from the amount given to
            // startPayment.
            object.put("order_id", initpayment.getOrder().getOrder_reference_no());
            object.put("currency", gateway.getCurrency_code());
            object.put("amount", initpayment.getOrder().getTotal_amount());

            checkout.open((Activity) context, object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPayment(Context context, Gateway gateway, int id, double amount, String title, String description, Map<String, Object> data) {
        paymentSession = new PaymentSession(context, gateway.getId(), id, amount, title, description, data, new PaymentCallback() {
            @Override
            public void onInitPayment(InitPayment initPayment) {
                openCheckout(context, gateway, id, initPayment);
            }
        });
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {

    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {

    }
}
