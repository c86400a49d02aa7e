/*
 * Marks an empty or spaces-only EditText with a "Required" error and returns false; otherwise it
 * clears any earlier error and returns true.
 */
package app.util;

import android.widget.EditText;

public class InputValidator {

    public static boolean isRequiredFilled(EditText editText) {
        boolean valid = false;
        String value = editText.getText().toString().trim();
        editText.setError(null);
        if(value.length() == 0) {
            editText.setError("Required");
        } else {
            valid = true;
        }

        return valid;
    }
}
