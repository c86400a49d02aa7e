package payments;

import com.veltarel.model.InitPayment;

/**
 * Receives the order a PaymentSession initiated, ready to be paid through the gateway.
 */
public interface PaymentCallback {
    /**
     * Called only when the server answered status 1 with an order.
     */
    void onInitPayment(InitPayment initPayment);
}
