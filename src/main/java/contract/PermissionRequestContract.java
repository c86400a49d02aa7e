/*
 * Wraps the platform's multiple-permission request as a one-permission contract.
 * getSynchronousResult answers true at once when the permission is already held; otherwise the
 * launcher sends the intent from createIntent, and parseResult reads the first grant result back
 * as a Boolean.
 */
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

/**
 * Asks for one runtime permission and answers whether it was granted. A permission that is
 * already granted is answered at once, without showing the system prompt.
 */
public class PermissionRequestContract extends ActivityResultContract<String, Boolean> {

    @Override
    public Intent createIntent(Context context, String permission) {
        // The single permission goes in as a one-element array, which is why parseResult reads
        // only index 0 of the grant results.
        return new Intent(ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
                .putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, new String[]{permission});
    }

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return new SynchronousResult<>(true);
        }
        // Null tells the launcher to go on and show the system prompt; a permission that is not
        // yet held is never answered synchronously.
        return null;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // A cancelled prompt or missing result data counts as not granted instead of throwing.
        if (intent == null || resultCode != Activity.RESULT_OK) {
            return false;
        }
        int[] grantResults = intent.getIntArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS);
        return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
    }
}
