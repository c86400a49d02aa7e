/*
 * Turns an array of nearby place categories into ListView rows, each with an icon and a readable
 * title, reusing recycled rows through a holder stored in the view tag.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppHelper;
import com.veltarel.model.NearBy;
import com.ktrackingandroid.R;

public class NearByAdapter extends ArrayAdapter<NearBy> {

    Context context;
    NearBy[] items;

    public NearByAdapter(Context context, int resource, NearBy[] items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NearByViewHolder holder;
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is taken by cast; any
            // other context throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.nearby_list_item, parent, false);

            holder = new NearByViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);

            convertView.setTag(holder);
        } else {
            // A recycled view carries its holder in its tag, so the child views are not looked up
            // again.
            holder = (NearByViewHolder) convertView.getTag();
        }

        NearBy item = items[position];

        // Underscores become spaces before capitalizing, so "gas_station" is passed on as "gas
        // station"; item.icon is used as a drawable resource id.
        String title = item.title.replace("_", " ");
        holder.title.setText(AppHelper.capitalize(title));
        holder.icon.setImageDrawable(context.getResources().getDrawable(item.icon));

        return convertView;
    }

    static class NearByViewHolder {
        ImageView icon;
        TextView title;
    }
}
