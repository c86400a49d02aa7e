/*
 * Fills ListView rows from an array of report entries, each with a title and an icon, keeping the
 * child views in a holder stored on the recycled row's tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.fonts.FontAwesome;
import com.veltarel.model.Report;
import com.ktrackingandroid.R;

public class ReportAdapter extends ArrayAdapter<Report> {

    Context context;
    Report[] reports;

    public ReportAdapter(Context context, int resource, Report[] reports) {
        super(context, resource, reports);
        this.context = context;
        this.reports = reports;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ReportViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, since its inflater is taken by cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.report_row_layout, parent, false);

            holder = new ReportViewHolder();
            holder.icon = (FontAwesome) convertView.findViewById(R.id.imgIcon);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);

            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }

        Report item = reports[position];
        holder.title.setText(item.title);

        // Any casing of "ac report", such as "Ac Report", is shown as "AC Report"; every other
        // title is shown unchanged.
        if (item.title.equalsIgnoreCase("ac report")) {
            holder.title.setText("AC Report");
        }

        // The icon is set as text on the FontAwesome view, not as an image resource.
        holder.icon.setText(item.icon);

        return convertView;
    }

    static class ReportViewHolder {
        FontAwesome icon;
        TextView title;
    }
}
