package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ktrackingandroid.R;

import java.util.Date;

import app.util.AppHelper;
import tracking.ActivityTracker;

/**
 * Tells of a new app version and opens its link. updateType is the server's app_update value:
 * 2 is a required update (no Later button, not cancellable), any other value an optional one.
 * Showing it stores "previous_date", so AppHelper.isNewDay lets it show at most once a day.
 */
public class UpdateDialog {

    public static final int UPDATE_REQUIRED = 2;

    private final Context context;
    private final int updateType;
    private final String title;
    private final String message;
    private final String link;
    private AlertDialog dialog;

    public UpdateDialog(Context context, int updateType, String title, String message, String link) {
        this.context = context;
        this.updateType = updateType;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    /**
     * Shows on the given context when it is an activity, else on the activity in the foreground;
     * with neither, nothing is shown.
     */
    public void show() {
        // An AlertDialog needs an activity window, so a non-activity context falls back to the
        // tracked foreground activity.
        final Activity activity = context instanceof Activity ? (Activity) context : ActivityTracker.instance.getCurrent();
        // A finishing activity's window is going away, so nothing is shown then.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean required = updateType == UPDATE_REQUIRED;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? activity.getString(R.string.new_version_available) : title)
                .setMessage(message)
                .setCancelable(!required)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // AlertDialog closes after a button tap, so even a required update closes
                        // once the link is opened.
                        openLink(activity);
                    }
                });
        if (!required) {
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
        }
        dialog = builder.create();
        dialog.show();
        // Stored only after a real show, so a skipped show does not use up the day.
        AppHelper.saveObject(context, "previous_date", new Date());
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void openLink(Activity activity) {
        // With no link, Update now only closes the dialog.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
