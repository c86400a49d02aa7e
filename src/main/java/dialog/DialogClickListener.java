package dialog;

/**
 * Click handler for a button of an AlertDialog2; it receives the dialog so it can dismiss it.
 */
public interface DialogClickListener {
    /**
     * The dialog passed is the one build() returned.
     */
    void onClick(AlertDialog2 dialog);
}
