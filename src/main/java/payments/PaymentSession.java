package payments;

import android.content.Context;
import android.widget.Toast;

import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.model.InitPayment;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import retrofit2.Response;

/**
 * Initiates a recharge order on the server as soon as it is built and hands the initiated order to
 * the callback; a refused or failed initiation shows the reason and hands nothing on.
 */
public class PaymentSession {
    private Context context;
    private PaymentCallback callback;

    /**
     * The request is sent from the constructor itself. Building a session is enough, and every new
     * session sends a new initiation.
     */
    public PaymentSession(Context context, int pgId, int subscriptionPlanId, double amount, String title, String description, Map<String, Object> data, PaymentCallback callback) {
        this.context = context;
        this.callback = callback;

        // Null data is sent as an empty field map.
        Map<String, Object> fields = data != null ? data : new HashMap<String, Object>();
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.initiateRecharge("Bearer " + AppHelper.getApiToken(context), pgId, subscriptionPlanId, amount, title, description, fields)
                .enqueue(new ApiCallback<InitPayment>(context, true, false) {
            @Override
            protected void onResponse(Response<InitPayment> response) {
                InitPayment initPayment = response.body();
                // Success needs a body, status 1 and an order. Anything else counts as refused and
                // shows the server's message.
                if (initPayment != null && initPayment.getStatus() == 1 && initPayment.getOrder() != null) {
                    PaymentSession.this.callback.onInitPayment(initPayment);
                } else {
                    // A successful HTTP answer with a refusing body takes the same path as an
                    // error.
                    failed(initPayment != null ? initPayment.getMessage() : null);
                }
            }

            @Override
            protected void onErrorResponse(Response<InitPayment> response) {
                InitPayment initPayment = response.body();
                failed(initPayment != null ? initPayment.getMessage() : null);
            }

            @Override
            protected void onError(Throwable t) {
                // getMessage() may be null. failed() then shows its fixed text.
                failed(t.getMessage());
            }
        });
    }

    private void failed(String message) {
        // The cart screen shows its progress overlay from the Pay tap until checkout opens.
        if (context instanceof ExpiryVehicleListActivity) {
            ((ExpiryVehicleListActivity) context).hideProgress();
        }
        // A null or blank message falls back to the fixed text.
        Toast.makeText(context, message != null && message.trim().length() > 0 ? message : "Payment could not be started", Toast.LENGTH_SHORT).show();
    }
}
