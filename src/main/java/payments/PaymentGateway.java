package payments;

import android.content.Context;

import com.veltarel.model.Gateway;

import java.util.Map;

/**
 * A payment gateway the renewal cart can pay through. id is the subscription plan id; title and
 * description carry the currency and the currency code; data holds the extra form fields of the
 * recharge (the device_ids of the cart).
 */
public interface PaymentGateway {
    /**
     * Returns nothing. The implementation reports the payment outcome itself.
     */
    void startPayment(Context context, Gateway gateway, int id, double amount, String title, String description, Map<String, Object> data);
}
