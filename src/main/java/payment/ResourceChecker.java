package payment;

import com.ktrackingandroid.R;
import com.veltarel.payment.Razorpay;

import payments.PaymentGateway;

/**
 * Looks up what the app has for a payment gateway name (lower case): its implementation and
 * whether a drawable of that name exists to show as its icon.
 */
public class ResourceChecker {

    /**
     * The gateway implementation for the name, or null when the app has none for it.
     */
    public static PaymentGateway forGateway(String name) {
        // The match is exact and case-sensitive: "Razorpay" gives null, and so does a null name.
        if ("razorpay".equals(name)) {
            return new Razorpay();
        }
        return null;
    }

    /**
     * Whether the app has a drawable with this name.
     */
    public static boolean hasResource(String name) {
        try {
            // Reflection over the generated drawable ids. The name must not be null, or getField
            // throws.
            R.drawable.class.getField(name);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
