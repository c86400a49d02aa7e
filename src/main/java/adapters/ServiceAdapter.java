/*
 * Renders service records in a ListView with the name, last and next service, time left, and a
 * colored letter badge, and flags due services with a red bold "Due". Each position is its own
 * view type, so a row view is only recycled into the same position, and styling set for one row
 * stays with that row.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.Service;
import com.ktrackingandroid.R;

public class ServiceAdapter extends ArrayAdapter<Service> {

    Context context;

    /**
     * Badge backgrounds, picked by position modulo the six entries.
     */
    private int[] backgroundColors = {R.drawable.text_bg_cyan,
            R.drawable.text_bg_green,
            R.drawable.text_bg_indigo,
            R.drawable.text_bg_red,
            R.drawable.text_bg_purple,
            R.drawable.text_bg_brown};

    public ServiceAdapter(Context context, int resource, Service[] services) {
        super(context, resource, services);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Service item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.service_list_view, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.txt_service_name);
        TextView left = (TextView) convertView.findViewById(R.id.txt_left);
        TextView lastService = (TextView) convertView.findViewById(R.id.txt_last_service);
        TextView nextService = (TextView) convertView.findViewById(R.id.txt_next_service);
        TextView serviceIcon = (TextView) convertView.findViewById(R.id.subject_icon);
        TextView serviceLeft = (TextView) convertView.findViewById(R.id.left);

        name.setText(item.getName());
        lastService.setText(item.getLast_service_at());
        nextService.setText(item.getNext_service_at());
        left.setText(item.getTime_left());

        // Only is_due equal to 1 triggers this. It replaces the time left with "Due", bolds it,
        // sets the size to 14 sp, colors it red and hides the separate left label, and getView
        // never resets any of these for other rows.
        if (item.getIs_due() == 1) {
            left.setText("Due");
            left.setTypeface(null, Typeface.BOLD);
            left.setTextSize(14);
            serviceLeft.setVisibility(View.GONE);

            // The theme-aware getColor overload exists from API 23 (M); older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                left.setTextColor(context.getResources().getColor(R.color.material_red_400, context.getTheme()));
            } else {
                left.setTextColor(context.getResources().getColor(R.color.material_red_400));
            }
        }

        // The badge shows the first letter of the uppercased name, so an empty name throws.
        serviceIcon.setText(String.valueOf(item.getName().toUpperCase().charAt(0)));
        // For example, position 7 gives 7 % 6 = 1, the green background.
        serviceIcon.setBackgroundResource(backgroundColors[position % backgroundColors.length]);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // A ListView needs at least one view type, even for an empty list.
        return Math.max(getCount(), 1);
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position gives each row its own type, and getViewTypeCount keeps every
        // type below the count.
        return position;
    }

}
