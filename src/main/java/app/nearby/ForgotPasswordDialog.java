/*
 * Builds its views in onCreate from dialog_forgot_password; submit checks the trimmed e-mail and
 * calls sendRequest. sendRequest disables the submit button, and each of the three ApiCallback
 * paths enables it again. Messages from a success body and from an HTTP error body both go through
 * showMessage, while a network failure shows a fixed error string instead. The stored context
 * supplies strings, toasts and the callback.
 */
package app.nearby;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ktrackingandroid.R;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import retrofit2.Response;

/**
 * Asks for the account e-mail and sends the forgot-password request; the server's message is
 * shown as a toast, and the dialog closes once the server accepts.
 */
public class ForgotPasswordDialog extends Dialog {
    private Context context;
    EditText emailField;
    TextView submitButton;
    TextView cancelButton;

    public ForgotPasswordDialog(Context context) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forgot_password);
        setCancelable(true);

        emailField = findViewById(R.id.edt_forgot_email);
        submitButton = findViewById(R.id.btn_submit);
        cancelButton = findViewById(R.id.txt_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailField.getText().toString().trim();
                // An address of only spaces trims to empty and is refused here, so no request is
                // sent.
                if (TextUtils.isEmpty(email)) {
                    emailField.setError(context.getString(R.string.enter_email));
                } else {
                    sendRequest(email);
                }
            }
        });
    }

    /**
     * No session exists on the login screen, so the request carries no Authorization header.
     */
    private void sendRequest(String email) {
        // Disabled while the request is in flight so that repeated taps do not send it again;
        // every callback path re-enables it.
        submitButton.setEnabled(false);
        ApiService apiService = ApiClient.create(ApiService.class);
        apiService.forgotPassword(null, email).enqueue(new ApiCallback<JsonObject>(context, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                submitButton.setEnabled(true);
                JsonObject res = response.body();
                showMessage(res);
                // On a status that is not OK the dialog stays open, so the address can be
                // corrected and sent again.
                if (AppHelper.isStatusOk(res, context)) {
                    dismiss();
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                submitButton.setEnabled(true);
                JsonObject res = response.body();
                // An HTTP error carries its message in the error body.
                if (res == null && response.errorBody() != null) {
                    try {
                        // A body that is not a JSON object throws here and is caught; res then
                        // stays null, and showMessage shows nothing.
                        res = JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showMessage(res);
            }

            @Override
            protected void onError(Throwable t) {
                submitButton.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.error_exl), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMessage(JsonObject res) {
        // Only a body with a message field produces a toast; otherwise the user sees no feedback
        // from this call.
        if (AppHelper.hasField(res, "message")) {
            Toast.makeText(context, res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
        }
    }
}
