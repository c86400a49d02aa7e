/*
 * Wraps Retrofit's Callback so that each call outcome reaches exactly one of three hooks:
 * onResponse(Response), onErrorResponse or onError. It also checks successful bodies for an
 * application-level error. A body carrying error code 101 either sends the user to login or shows
 * a toast. An HTTP 401 drops Firebase push registration, calls AppHelper.clearSession and opens
 * LoginActivity.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veltarel.activities.LoginActivity;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppHelper;

public abstract class ApiCallback<T> implements Callback<T> {
    private Context context;
    private boolean enabled;
    /**
     * Decides how error code 101 is handled. When true, clearSession is called and LoginActivity
     * is started; when false, a toast is shown.
     */
    private boolean loginOnError;

    public ApiCallback(Context context, boolean loginOnError) {
        this.enabled = true;
        this.context = context;
        this.loginOnError = loginOnError;
    }

    /**
     * Only a primitive error value marks a body as failed, so a missing, null or object error
     * counts as success. For example, {"error":"x","code":101} takes the credential branch,
     * {"error":"x","code":5} goes to onErrorResponse, and {"data":1} reaches onResponse.
     */
    private void handleResponseBody(Response<T> response, JsonObject jsonObject) {
        JsonElement errElem = jsonObject.get("error");
        if (errElem == null || !errElem.isJsonPrimitive()) {
            onResponse(response);
        } else {
            JsonElement errCode = jsonObject.get("code");
            // error code 101: the credentials were rejected
            if (errCode != null && errCode.getAsInt() == 101) {
                if (this.loginOnError) {
                    AppHelper.clearSession(this.context);
                    // NEW_TASK allows starting from a non-Activity context, and the clear flags
                    // remove the existing back stack.
                    this.context.startActivity(new Intent(this.context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    Toast.makeText(this.context, "Invalid username/password", Toast.LENGTH_LONG).show();
                }
                // Runs after the redirect or toast and before onErrorResponse, so a subclass gets
                // both calls for code 101.
                this.onAuthError();
                onErrorResponse(response);
            } else {
                onErrorResponse(response);
            }
        }

    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        throwable.printStackTrace();
        if (throwable.getCause() != null) {
            throwable.getCause().printStackTrace();
        }

        this.onError(throwable);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A 2xx status can still carry an application error, which handleResponseBody detects.
        if (response.isSuccessful()) {

            T body = response.body();
            if (body instanceof JsonObject) {
                handleResponseBody(response, (JsonObject) body);
            } else {
                // Typed bodies, such as the payment models, are turned back into a JSON tree so
                // the same check applies. A null body becomes JsonNull, which is not an object, so
                // it goes to onResponse(Response).
                JsonElement json = new Gson().toJsonTree(body);
                if (json.isJsonObject()) {
                    handleResponseBody(response, json.getAsJsonObject());
                } else {
                    onResponse(response);
                }
            }

        } else {

            // Unauthorized: clear the session, drop push registration and return to login
            if (response.code() == 401) {
                Toast.makeText(context, "Oops.. something went wrong", Toast.LENGTH_LONG).show();
                // Any exception thrown by the Firebase calls is caught, so the session is still
                // cleared and LoginActivity is still opened.
                if (AppHelper.hasFcmToken()) {
                    try {
                        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                        FirebaseInstallations.getInstance().delete();
                        FirebaseMessaging.getInstance().deleteToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppHelper.clearSession(context);

                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.context.startActivity(intent);
            }

            // Called for every non-2xx status, 401 included, after the redirect.
            this.onErrorResponse(response);
        }

    }

    protected abstract void onError(Throwable throwable);

    protected abstract void onErrorResponse(Response<T> response);

    protected abstract void onResponse(Response<T> response);


    public ApiCallback(Context context, boolean loginOnError, boolean enabled) {
        this.context = context;
        this.loginOnError = loginOnError;
        this.enabled = enabled;
    }

    /**
     * Empty by default; the only caller is the code 101 branch.
     */
    public void onAuthError() {
    }

}
