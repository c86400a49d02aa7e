/*
 * Supplies plain text views for a spinner, using one layout for rows in the open dropdown and
 * another for the closed spinner's selected item. Each view shows the string at its position.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ktrackingandroid.R;

public class SimpleSpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    public SimpleSpinnerAdapter(Context context, String[] list) {
        super(context, 0, list);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused.
        View listView = inflater.inflate(R.layout.common_spinner_listview, parent, false);

        TextView itemText = (TextView)listView.findViewById(R.id.tv_list);

        itemText.setText(item);
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        String item = getItem(position);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The closed view uses its own layout and TextView id, so each layout must keep the id
        // that its findViewById call looks up.
        View selectedView = inflater.inflate(R.layout.comman_spinner_selectedview, parent, false);

        TextView itemText = (TextView)selectedView.findViewById(R.id.tv_selected);

        itemText.setText(item);

        return selectedView;


    }
}
