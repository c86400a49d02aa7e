package helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The medium-weight typeface of the app (Nunito SemiBold from assets), loaded once.
 */
public class FontHelper {

    private static Typeface typeface;

    public static Typeface getTypeface(Context context) {
        // Loaded once per process. The application context is used, so no activity is held.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/nunito_semibold.ttf");
        }
        return typeface;
    }
}
