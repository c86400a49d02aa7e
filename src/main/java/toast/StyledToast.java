/*
 * Each public method picks a colour and an icon and passes them to build. build makes a standard
 * Toast for the text and duration, then replaces its view with a padded horizontal layout. All
 * sizes are given in dp and converted through the display metrics, so they scale with screen
 * density.
 */
package toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ktrackingandroid.R;

/**
 * Toasts on a coloured rounded background, optionally with an icon before the text: make for
 * plain information, success in green, error in red. The returned Toast still carries the text
 * given, and the caller shows it.
 */
public class StyledToast {

    public static Toast make(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, withIcon, context.getResources().getColor(R.color.colorPrimary), android.R.drawable.ic_dialog_info);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, withIcon, context.getResources().getColor(R.color.material_green_500), R.drawable.ic_check_icon);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return build(context, message, duration, withIcon, context.getResources().getColor(R.color.material_red_700), android.R.drawable.ic_dialog_alert);
    }

    @SuppressWarnings("deprecation")
    private static Toast build(Context context, CharSequence message, int duration, boolean withIcon, int backgroundColor, int iconRes) {
        // makeText is still called first so the toast holds the message and the duration; setView
        // later swaps out its default view.
        Toast toast = Toast.makeText(context, message, duration);

        int padding = dp(context, 12);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Vertical padding is half the horizontal: with 12 dp that gives 12 dp left and right and
        // 6 dp top and bottom.
        layout.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(context, 24));
        layout.setBackground(background);

        if (withIcon) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            // The white tint makes every icon match the white text, whatever colours the drawable
            // has.
            icon.setColorFilter(Color.WHITE);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20));
            // The icon keeps a gap of half the padding, 6 dp, before the text.
            iconParams.setMargins(0, 0, padding / 2, 0);
            layout.addView(icon, iconParams);
        }

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(text);

        // setView is deprecated on the platform, which is what the suppression on build covers.
        toast.setView(layout);
        return toast;
    }

    private static int dp(Context context, int value) {
        // The result is truncated to int: 12 dp at density 1.5 gives 18 px, and 24 dp at density
        // 2.625 gives 63 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
