/*
 * Sends device-service and alert-toggle changes to the server through ApiService and reports the
 * outcome with short toasts. Each method creates a fresh service and enqueues an asynchronous
 * call, and its ApiCallback handles the reply when it returns. In both methods the error-response
 * and failure handlers are empty, so those outcomes show nothing. The token and ids sent come from
 * AppHelper's stored preferences.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import toast.StyledToast;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class ApiRequests {

    /**
     * Service id 0 means a new record, so it is added; any other id updates that record. The
     * service and user unique id are sent in both cases.
     */
    public static void saveDeviceService(final Context context, int serviceId, String name, int deviceId, String interval, String intervalType, String intervalUnit, String lastServiceAt, String triggerMargin, int isActive, int isDue, final Runnable onReply) {
        // Add and update take the same fields, and the interval type is lowercased before sending,
        // so "Monthly" goes out as "monthly".
        ApiService apiService = ApiClient.create(ApiService.class);
        (serviceId == 0 ? apiService.addDeviceService("Bearer " + AppHelper.getApiToken(context), name, deviceId, interval, intervalType.toLowerCase(), intervalUnit, lastServiceAt, triggerMargin, isActive, isDue, AppHelper.getUserUniqueId(context)) : apiService.updateDeviceService("Bearer " + AppHelper.getApiToken(context), serviceId, name, deviceId, interval, intervalType.toLowerCase(), intervalUnit, lastServiceAt, triggerMargin, isActive, isDue, AppHelper.getUserUniqueId(context)))
                .enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject obj = response.body();
                // The message toast appears only when status is 1 and a non-null message field
                // exists; a reply with any other status shows nothing.
                if (AppHelper.isStatusOk(obj, context) && AppHelper.hasField(obj, "message")) {
                    Toast.makeText(context, obj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                }
                // onReply runs after every reply that reaches onResponse, whatever the status
                // field in its body says, so callers can refresh even when the save was refused.
                // It does not run on error responses or failures.
                if (onReply != null) onReply.run();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> errorResponse) {
            }

            @Override
            protected void onError(Throwable t) {
            }
        });
    }

    /**
     * Only alertKey, value, enabled and the stored device uuid reach the server. alertName serves
     * only the toast text, and the toast shows only when the reply status is 1.
     */
    public static void sendAlertToggle(final Context context, String authorization, int deviceId, String alertKey, String alertName, String value, int enabled) {
            ApiService apiService = ApiClient.create(ApiService.class);
            // The caller passes the whole Authorization value, "Bearer " prefix included.
            apiService.saveAlert(authorization, deviceId,alertKey,value, enabled,AppHelper.getDeviceUuid(context)).enqueue(new ApiCallback<JsonObject>(context, true, false) {
                @Override
                protected void onResponse(Response<JsonObject> response) {
                    JsonObject obj = response.body();
                    if (AppHelper.isStatusOk(obj, context)) {
                        // The name "defence" is shown with the antitheft string resource instead
                        // of its own text. enabled 1 reads as On and any other value as Off.
                        if(alertName.equals("defence")) {
                            if(enabled == 1) {
                                StyledToast.make(context, context.getResources().getString(R.string.antitheft) + " Alert On", Toast.LENGTH_SHORT, true).show();
                            } else {
                                StyledToast.make(context, context.getResources().getString(R.string.antitheft) + " Alert Off", Toast.LENGTH_SHORT, true).show();
                            }
                        } else {
                            if(enabled == 1) {
                                // Underscores become spaces before uppercasing, so "over_speed"
                                // with enabled 1 shows "OVER SPEED Alert On".
                                String toastText = alertName.replace("_", " ");
                                StyledToast.make(context, toastText.toUpperCase() + " Alert On", Toast.LENGTH_SHORT, true).show();
                            } else {
                                String toastText = alertName.replace("_", " ");
                                StyledToast.make(context, toastText.toUpperCase() + " Alert Off", Toast.LENGTH_SHORT, true).show();
                            }
                        }
                    }
                }

                @Override
                protected void onErrorResponse(Response<JsonObject> errorResponse) {
                }

                @Override
                protected void onError(Throwable t) {
                }
            });
    }
}
