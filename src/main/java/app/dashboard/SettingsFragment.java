/*
 * Builds the settings tab and routes its taps. onCreateView binds one click handler to nine
 * entries, shows the current language name and sets the voice alert switch from the stored
 * notification type. onClick opens the matching screen, shows the language picker or logs out.
 * Changing the language stores the code and restarts the main screen in a fresh task.
 */
package app.dashboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.VeltaRelApplication;
import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.DeviceGeofenceListActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkListActivity;
import com.ktrackingandroid.R;

import java.util.Arrays;

import app.util.AppHelper;

import locale.LanguageSettings;

/**
 * The settings tab: opens the account, password, support, share link, point of interest,
 * geofence and alert screens, switches the voice alerts and the language, and logs out.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Each id must exist in fragment_settings, since findViewById's result is used without a
        // null check and a missing view throws.
        int[] entries = new int[]{R.id.txt_settings_manage_accounts, R.id.txt_settings_change_password,
                R.id.txt_settings_support, R.id.txt_settings_share_links, R.id.txt_settings_poi,
                R.id.txt_settings_geofence, R.id.txt_settings_alerts, R.id.linear_settings_language,
                R.id.txt_settings_logout};
        for (int entry : entries) {
            rootView.findViewById(entry).setOnClickListener(this);
        }

        TextView languageView = (TextView) rootView.findViewById(R.id.txt_settings_language_value);
        // LanguageNames.codes and languages are read as parallel arrays: the index of the stored
        // code in codes picks its display name in languages. A code not in the list gives -1, and
        // the label keeps its layout text.
        int languageIndex = Arrays.asList(LanguageSettings.LanguageNames.codes).indexOf(LanguageSettings.getLanguage(context));
        if (languageIndex >= 0) {
            languageView.setText(LanguageSettings.languages[languageIndex]);
        }

        // Voice alerts use one notification channel per alert type, each with its own sound.
        SwitchCompat voiceSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_voice_alerts);
        // The stored type is compared without case against "voice", matching the "Voice" saved
        // below; any other value, such as "Phone", leaves the switch off.
        voiceSwitch.setChecked(AppHelper.getNotificationType(context).equalsIgnoreCase("voice"));
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The stored type and the channels change together: voice saves "Voice" and
                    // creates the channels, while phone saves "Phone" and deletes them.
                    AppHelper.saveNotificationType(context, "Voice");
                    VeltaRelApplication.createNotificationChannels(false);
                } else {
                    AppHelper.saveNotificationType(context, "Phone");
                    VeltaRelApplication.deleteNotificationChannels();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // intent stays null for the language and logout entries, which act directly, so only the
        // screen entries start an activity.
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.txt_settings_manage_accounts) {
            intent = new Intent(context, ManageAccountActivity.class);
        } else if (id == R.id.txt_settings_change_password) {
            intent = new Intent(context, ChangePasswordActivity.class);
        } else if (id == R.id.txt_settings_support) {
            intent = new Intent(context, AboutUsActivity.class);
        } else if (id == R.id.txt_settings_share_links) {
            intent = new Intent(context, ShareLinkListActivity.class);
        } else if (id == R.id.txt_settings_poi) {
            intent = new Intent(context, PointOfInterestActivity.class);
        } else if (id == R.id.txt_settings_geofence) {
            intent = new Intent(context, DeviceGeofenceListActivity.class);
        } else if (id == R.id.txt_settings_alerts) {
            intent = new Intent(context, ConfigAlertsActivity.class);
        } else if (id == R.id.linear_settings_language) {
            showLanguageDialog();
        } else if (id == R.id.txt_settings_logout) {
            // Logout passes the stored API token and device UUID to the helper.
            AppHelper.logoutUser(context, AppHelper.getApiToken(context), AppHelper.getDeviceUuid(context));
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * A new language is stored and the main screen starts again in a new task, so every screen
     * is built with it.
     */
    private void showLanguageDialog() {
        // The current language's position preselects its item; -1 leaves none selected, and then
        // any pick counts as a change.
        int checked = Arrays.asList(LanguageSettings.LanguageNames.codes).indexOf(LanguageSettings.getLanguage(context));
        new AlertDialog.Builder(context)
                .setTitle(R.string.language)
                .setSingleChoiceItems(LanguageSettings.languages, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the already selected language only closes the dialog.
                        if (which != checked) {
                            LanguageSettings.setLanguage(context, LanguageSettings.LanguageNames.codes[which]);
                            Intent intent = new Intent(context, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the activities of the current task,
                            // so none stays on the back stack in the old language.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }
                })
                .show();
    }
}
