package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ktrackingandroid.R;

/**
 * Language picker: shows each language name, at the same positions as the language codes, with
 * the common spinner layouts for the dropdown rows and the selected view.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<String> {
    Context context;
    public LanguageSpinnerAdapter(Context context, String[] languages) {
        super(context, 0, languages);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String language = getItem(position);

        View listView = LayoutInflater.from(context).inflate(R.layout.common_spinner_listview, parent, false);
        TextView languageName = (TextView) listView.findViewById(R.id.tv_list);
        languageName.setText(language);
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String language = getItem(position);

        View selectedView = LayoutInflater.from(context).inflate(R.layout.comman_spinner_selectedview, parent, false);
        TextView languageName = (TextView) selectedView.findViewById(R.id.tv_selected);
        languageName.setText(language);
        return selectedView;
    }
}
