/*
 * Builds a new Dialog from the dialog_selection layout on each show call, then wires an adapter, a
 * row click handler and a search TextWatcher around two lists, shown and shownIndexes, which are
 * kept in step. The click handler maps a shown row back to its position in items through
 * shownIndexes, so selectedIndex and the listener always get the unfiltered index. The title,
 * search and divider colours, searchable and cancelable are read only while show builds the
 * dialog. The row colours, multiSelect and the listener are read at draw or click time, so
 * changing them later affects an open dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of strings to pick one from, with an optional search field that filters the list.
 * Colours: primary for the title bar, accent for the search field, divider between rows,
 * background behind the search field, text for the rows and highlight for the last picked row.
 */
public class SelectionDialog {
    private Context context;
    private List<String> items;
    private String title;
    private SelectionListener listener;
    /**
     * Integer rather than int so that null means "not set"; each colour is checked before use, and
     * only textColor has a fallback (black).
     */
    private Integer primaryColor, accentColor, dividerColor, backgroundColor, textColor, highlightColor;
    private boolean searchable = false;
    private boolean cancelable = true;
    private boolean multiSelect = false;
    /**
     * Index in items of the last picked entry, -1 before any pick.
     */
    private int selectedIndex = -1;
    private Dialog dialog;

    /**
     * The list is kept by reference, not copied, and show reads it again on every click and every
     * filter pass, so changes to it after show are seen there.
     */
    public SelectionDialog(Context context, ArrayList<String> items, String title) {
        this.context = context;
        this.items = items;
        this.title = title;
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public void setAccentColor(int color) {
        accentColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * With multi select the dialog stays open after a pick, so several items can be picked one
     * after another; each pick is reported to the listener.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setOnItemSelectedListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Stored in dialog, which is what dismiss acts on; each call to show replaces it.
        dialog = new Dialog(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_selection);
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Full screen width, with height following the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView titleView = dialog.findViewById(R.id.txt_selection_title);
        titleView.setText(title);
        if (primaryColor != null) {
            titleView.setBackgroundColor(primaryColor);
        }

        LinearLayout searchLayout = dialog.findViewById(R.id.layout_selection_search);
        final EditText searchEdit = dialog.findViewById(R.id.edit_selection_search);
        // GONE rather than INVISIBLE, so a dialog without search leaves no empty gap where the
        // field would be.
        searchLayout.setVisibility(searchable ? View.VISIBLE : View.GONE);
        if (backgroundColor != null) {
            searchLayout.setBackgroundColor(backgroundColor);
        }
        if (accentColor != null) {
            searchEdit.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }

        // Rows shown after filtering, and the index in items of each shown row.
        final List<String> shown = new ArrayList<>(items);
        // Starts as the identity mapping, e.g. three items give [0, 1, 2], because nothing is
        // filtered yet.
        final List<Integer> shownIndexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shownIndexes.add(i);
        }

        ListView listView = dialog.findViewById(R.id.list_selection);
        if (dividerColor != null) {
            listView.setDivider(new ColorDrawable(dividerColor));
            // Height is set after setDivider, since setDivider otherwise sizes the divider from
            // the drawable.
            listView.setDividerHeight(1);
        }
        // The adapter wraps shown itself, so the filter only has to refill shown and call
        // notifyDataSetChanged for the rows to update.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so both branches set the background and the text colour;
                // otherwise a reused row could keep an earlier highlight.
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Compares the row's index in items, not its position on screen: with items [a, b,
                // c] filtered to [b, c], shown row 0 maps to 1 and is highlighted after b was
                // picked.
                boolean picked = shownIndexes.get(position) == selectedIndex;
                if (picked && highlightColor != null) {
                    row.setBackgroundColor(highlightColor);
                    row.setTextColor(Color.WHITE);
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                    row.setTextColor(textColor != null ? textColor : Color.BLACK);
                }
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // E.g. after filtering to [b, c], a tap on row 1 sets selectedIndex to 2, the
                // index of c in items.
                selectedIndex = shownIndexes.get(position);
                // Redraws so that the highlight moves to the new pick, which matters in multi
                // select, where the dialog stays visible.
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemSelected(items.get(selectedIndex), selectedIndex);
                }
                if (!multiSelect) {
                    dialog.dismiss();
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Case-insensitive substring match on the trimmed text; an empty query is
                // contained in every item, so clearing the field brings back the full list.
                String query = s.toString().trim().toLowerCase();
                // Both lists are cleared and refilled together so that position i in shown always
                // has its items index at position i in shownIndexes.
                shown.clear();
                shownIndexes.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).toLowerCase().contains(query)) {
                        shown.add(items.get(i));
                        shownIndexes.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show or when the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
