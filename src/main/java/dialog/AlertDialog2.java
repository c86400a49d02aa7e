package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A confirm dialog with a title, a message and up to two buttons. Built by AlertDialogBuilder.
 */
public class AlertDialog2 extends AlertDialog {

    /**
     * Protected, so instances come from AlertDialogBuilder or a subclass.
     */
    protected AlertDialog2(Context context) {
        super(context);
    }
}
