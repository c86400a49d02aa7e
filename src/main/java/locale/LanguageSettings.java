package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ktrackingandroid.R;

import java.util.Locale;

import app.util.AppHelper;

/**
 * The app language: the chosen code is kept in the session preferences under "language" (clearSession
 * writes it back after wiping them), and contexts are wrapped so their resources use it. The JVM
 * default locale is left alone, so number and date formatting do not change with the language.
 */
public class LanguageSettings {

    private static final String KEY_LANGUAGE = "language";

    /**
     * Names shown in the language picker, at the same positions as LanguageNames.codes.
     */
    public static final String[] languages = {"English", "हिन्दी", "Français"};

    public static class LanguageNames {
        /**
         * Keep the same order and length as languages. A picker index is used for both arrays.
         */
        public static final String[] codes = {"en", "hi", "fr"};
    }

    /**
     * The stored language code, or null when none has been chosen yet.
     */
    public static String getLanguage(Context context) {
        return AppHelper.getPreferences(context).getString(KEY_LANGUAGE, null);
    }

    public static void setLanguage(Context context, String language) {
        // commit() writes synchronously, so the code is stored before a context is wrapped again.
        AppHelper.getPreferencesEditor(context).putString(KEY_LANGUAGE, language).commit();
    }

    /**
     * A context whose resources use the stored language, or the default_language resource when
     * none is stored.
     */
    public static Context wrapContext(Context context) {
        Locale locale = getLocale(context);
        // Copies the configuration, so the given context's own configuration is not changed.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context. The given context's resources keep their locale.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Applies the language to the given context's own resources as well, and returns the wrapped
     * context.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context) {
        Locale locale = getLocale(context);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        // Changes the given context's resources in place as well, unlike wrapContext.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return wrapContext(context);
    }

    private static Locale getLocale(Context context) {
        String language = getLanguage(context);
        // A blank or whitespace-only code counts as none chosen.
        if (language == null || language.trim().length() == 0) {
            language = context.getResources().getString(R.string.default_language);
        }
        // Language only, with no country: "hi" gives Hindi with no region.
        return new Locale(language);
    }
}
