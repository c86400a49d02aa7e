package alerts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import tracking.ActivityTracker;

/**
 * A coloured status banner (a Snackbar) with an optional icon before the text. The context may be
 * any context, such as a receiver's: the banner goes on that activity when it is one, else on the
 * activity in the foreground; with neither, show does nothing.
 */
public class StatusSnackbar {

    private final Snackbar snackbar;

    private StatusSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * @param iconRes         drawable shown before the text when withIcon is true
     * @param backgroundColor colour value of the banner
     * @param seconds         how long the banner stays
     * @param dismissOnTap    a tap on the banner hides it
     */
    public static StatusSnackbar make(Context context, String message, int iconRes, int backgroundColor, int seconds, boolean withIcon, boolean dismissOnTap) {
        // A non-activity context, such as a receiver's, falls back to the tracked foreground
        // activity.
        Activity activity = context instanceof Activity ? (Activity) context : ActivityTracker.instance.getCurrent();
        // A finishing activity is skipped, since the banner would go away with it.
        if (activity == null || activity.isFinishing()) {
            // A holder with a null Snackbar is returned instead of null, so callers can call
            // show() without a check. It then does nothing.
            return new StatusSnackbar(null);
        }
        View root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return new StatusSnackbar(null);
        }

        final Snackbar snackbar = Snackbar.make(root, message, Snackbar.LENGTH_LONG);
        // The time is given in milliseconds and replaces LENGTH_LONG: 3 seconds gives 3000. 0
        // gives 0, which Snackbar reads as LENGTH_LONG.
        snackbar.setDuration(seconds * 1000);
        View view = snackbar.getView();
        view.setBackgroundColor(backgroundColor);
        TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        // If the Material text view is not found, the text colour and icon are skipped and the
        // banner still shows.
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
            if (withIcon) {
                textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
                // The padding is in pixels, not dp.
                textView.setCompoundDrawablePadding(16);
            }
        }
        if (dismissOnTap) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
        }
        return new StatusSnackbar(snackbar);
    }

    public void show() {
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * The Snackbar shown, or null when there was no activity to show it on.
     */
    public Snackbar getSnackbar() {
        return snackbar;
    }
}
