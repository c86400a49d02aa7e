/*
 * Collects the title, message, button texts, listeners and cancel flags in fields, and build()
 * applies them all to a new AlertDialog2 in one pass. The setters only store values, so they may
 * be called in any order. A second call for the same button replaces the first one. Nothing
 * touches a dialog until build() runs, and each build() makes a new one.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.widget.Button;

/**
 * Chained builder for an AlertDialog2. Each button hands the dialog to its DialogClickListener;
 * build() and create() both return the dialog, not yet shown.
 */
public class AlertDialogBuilder {
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private DialogClickListener positiveListener;
    private DialogClickListener negativeListener;
    private boolean boldPositiveButton = false;
    private boolean cancelable = true;
    /**
     * Boxed so that null means "never set", which lets build() leave the dialog's own default in
     * place.
     */
    private Boolean canceledOnTouchOutside;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setBoldPositiveButton(boolean bold) {
        this.boldPositiveButton = bold;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, DialogClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, DialogClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog2 build() {
        final AlertDialog2 dialog = new AlertDialog2(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Only an explicit value is applied: setCanceledOnTouchOutside(true) would also make a
        // non-cancelable dialog cancelable again.
        if (canceledOnTouchOutside != null) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        }

        // A button is added only when its text is non-null, so a listener given with null text is
        // ignored. Text given with a null listener gives a button that only closes the dialog.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The field is read when the button is clicked, not when build() runs, so a
                    // later setPositiveButton on this builder changes what an already built dialog
                    // calls.
                    if (positiveListener != null) {
                        // The captured final dialog is passed instead of the DialogInterface
                        // argument, so the listener receives the AlertDialog2 type.
                        positiveListener.onClick(dialog);
                    }
                }
            });
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog);
                    }
                }
            });
        }

        if (boldPositiveButton) {
            // The bold face is set in a show listener because getButton returns null until the
            // dialog has been shown and its buttons exist. This replaces any show listener set on
            // the dialog before.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    // Null when no positive text was given.
                    if (positive != null) {
                        positive.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Same result as build(): each call makes a new dialog.
     */
    public AlertDialog2 create() {
        return build();
    }
}
