package app.dialog;

/**
 * Told which item of a SelectionDialog was picked: its text and its index in the dialog's list.
 */
public interface SelectionListener {
    /**
     * index is the position in the full list given to the dialog, whatever the search showed.
     */
    void onItemSelected(String result, int index);
}
