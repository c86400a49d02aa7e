/*
 * Tests the vehicle renewal flow. ExpiryVehicleListActivity lists vehicles by expiry. The user
 * ticks a row into the cart and picks a gateway in a dialog, which starts the Razorpay Checkout
 * activity. The test then reports the result by calling the activity's payment callbacks itself.
 * openCart, pay and confirm must run in that order: pay works on the rows openCart loaded, and
 * confirm builds PaymentSuccessActivity from the intent the callback started. The server decides
 * whether an order counts as paid, so the tests mark it paid, or leave it unpaid, before reporting
 * success. A second account without a gateway shows the call-the-dealer fallback.
 */
package com.veltarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ktrackingandroid.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.PaymentSuccessActivity;
import com.veltarel.model.Vehicle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import app.util.AppHelper;

public class RenewalJobsTest extends JobTestBase {

    /** The renewal cart as the vehicle list's renew link opens it, once its list has loaded. */
    private ActivityController<ExpiryVehicleListActivity> openCart() {
        // The vehicle carries only id 3 and a name. The list arrives from the server afterwards,
        // hence the wait on the adapter below.
        Vehicle vehicle = AppHelper.fromJson("{\"id\":3,\"name\":\"KA03 EF 9012\"}", Vehicle.class);
        Intent intent = new Intent(app, ExpiryVehicleListActivity.class).putExtra("vehicle", vehicle);
        ActivityController<ExpiryVehicleListActivity> cart = Robolectric.buildActivity(ExpiryVehicleListActivity.class, intent).setup();
        RecyclerView rv = cart.get().findViewById(R.id.recyclerView);
        // An adapter with no items means the reply has not been applied yet.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return cart;
    }

    private static View layout(View root) {
        // RecyclerView creates its row views only during layout. The tree is therefore measured
        // and laid out at a fixed 1080x1920 first; without this, getChildAt returns null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String expiry(Activity cart, int row) {
        layout(cart.getWindow().getDecorView());
        // row is an index among the laid-out child views, which here matches the adapter position
        // because the list starts unscrolled.
        return text(((RecyclerView) cart.findViewById(R.id.recyclerView)).getChildAt(row), R.id.txt_expiry_date);
    }

    /** Puts the first (expired) vehicle in the cart and pays in the gateway sheet; returns the order Checkout opened with. */
    private String pay(Activity cart) throws Exception {
        // Row 0 is the expired vehicle, which the first test asserts is sorted first.
        layout(cart.getWindow().getDecorView());
        ((RecyclerView) cart.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.chk_cart).performClick();
        cart.findViewById(R.id.txt_continue).performClick();
        // The gateway sheet is the newest dialog shown after Continue.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet has its own window, so it is laid out separately before its gateway rows
        // exist.
        RecyclerView gateways = layout(sheet.getWindow().getDecorView()).findViewById(R.id.rcvgateway);
        ImageView logo = gateways.getChildAt(0).findViewById(R.id.img_gateway);
        // getCreatedFromResId tells which drawable the first gateway row shows.
        assertEquals(R.drawable.razorpay, shadowOf(logo.getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.btn_pay).performClick();
        // Peeking leaves the started intent queued for the get on the next line.
        waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        // Checkout receives its options as a JSON string extra, and order_id is the order the
        // server must later recognise as paid.
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        assertEquals("rzp_test_standin", options.getString("key"));
        return options.getString("order_id");
    }

    /** What Checkout hands the activity's PaymentResultWithDataListener for the order. */
    private static PaymentData paymentData(String orderId) throws Exception {
        PaymentData data = new PaymentData();
        // setOrderId is reached by reflection with access forced, which works whatever its
        // visibility. The activity reads the order id from this object.
        Method set = PaymentData.class.getDeclaredMethod("setOrderId", String.class);
        set.setAccessible(true);
        set.invoke(data, orderId);
        return data;
    }

    private PaymentSuccessActivity confirm(Activity cart) {
        // The payment callback started PaymentSuccessActivity from the cart, and that intent is
        // replayed into a built activity.
        PaymentSuccessActivity done = Robolectric.buildActivity(PaymentSuccessActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        // A status ending in "..." counts as still pending, so the wait ends on the final wording.
        waitFor(() -> !text(done.getWindow().getDecorView(), R.id.txt_payment_status).endsWith("..."));
        return done;
    }

    @Test
    public void expiredVehiclesComeFirstAndArePaidForThroughRazorpay() throws Exception {
        logIn("demo@fleet.test", "demo123");
        ActivityController<ExpiryVehicleListActivity> cart = openCart();
        // The cart lists four vehicles for this account.
        assertEquals(4, ((RecyclerView) cart.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertTrue(expiry(cart.get(), 0).startsWith("Expired on "));
        assertTrue(expiry(cart.get(), 1).startsWith("Expires on "));
        String order = pay(cart.get());
        // With one vehicle ticked, the total shows that vehicle's price, formatted as a double
        // after "Rs ".
        assertEquals("Rs 1500.0", text(cart.get().getWindow().getDecorView(), R.id.txt_total_price));

        // The order is marked paid before the success callback, so the confirmation check that
        // follows finds it paid.
        server.markPaid(order);
        cart.get().onPaymentSuccess("pay_1", paymentData(order));
        PaymentSuccessActivity done = confirm(cart.get());
        assertEquals("Payment successful", text(done.getWindow().getDecorView(), R.id.txt_payment_status));
        // Pausing and resuming reloads the list, after which the first row no longer reads as
        // expired.
        cart.pause().resume();
        waitFor(() -> expiry(cart.get(), 0).startsWith("Expires on "));
    }

    @Test
    public void anUnpaidOrFailedPaymentRenewsNothing() throws Exception {
        logIn("demo@fleet.test", "demo123");
        ActivityController<ExpiryVehicleListActivity> cart = openCart();
        String order = pay(cart.get());
        // A cancelled payment leaves the progress overlay hidden.
        cart.get().onPaymentError(Checkout.PAYMENT_CANCELED, "Payment cancelled", paymentData(order));
        assertEquals(View.GONE, cart.get().findViewById(R.id.progressBarOverlay).getVisibility());

        // a success reported for an order the gateway never got paid for is not confirmed
        cart.get().onPaymentSuccess("pay_1", paymentData(order));
        // Without markPaid the server has no payment for the order, so the success screen reports
        // it unconfirmed.
        PaymentSuccessActivity done = confirm(cart.get());
        assertEquals("Payment not confirmed", text(done.getWindow().getDecorView(), R.id.txt_payment_status));
        // The message names the order id that Checkout was opened with.
        assertEquals("Payment has not been received for order " + order, text(done.getWindow().getDecorView(), R.id.txt_payment_message));
        cart.pause().resume();
        // reloaded: the new list's cart is empty again
        waitFor(() -> cart.get().findViewById(R.id.additemLinear).getVisibility() == View.GONE);
        // The first row still reads as expired, so nothing was renewed.
        assertTrue(expiry(cart.get(), 0).startsWith("Expired on "));
    }

    @Test
    public void anEmptyCartIsRefusedAndWithoutAGatewayTheDealerIsCalled() throws Exception {
        logIn("demo@fleet.test", "demo123");
        Activity cart = openCart().get();
        // Continue with nothing ticked shows an error alert, titled with error_exl, instead of the
        // gateway sheet.
        cart.findViewById(R.id.txt_continue).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(cart.getString(R.string.error_exl), shadowOf(error).getTitle().toString());

        // A second login switches to an account that has no payment gateway.
        logIn("second@fleet.test", "second123");
        Activity noGateway = openCart().get();
        TextView button = noGateway.findViewById(R.id.txt_continue);
        // Without a gateway the Continue button reads as the dealer prompt, and tapping it dials
        // instead of opening a sheet.
        assertEquals(noGateway.getString(R.string.contact_to_dealer), button.getText().toString());
        button.performClick();
        Intent dial = shadowOf(noGateway).getNextStartedActivity();
        // The intent is ACTION_DIAL, which only opens the dialer with the dealer's number as a
        // tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+918000000100", dial.getDataString());
    }
}
