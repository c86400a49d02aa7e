/*
 * Shows payment gateways as a selectable list where one row, tracked by index, is marked and
 * reported to the listener given at construction. Binding marks the row at selectedPosition and
 * calls the listener for it, so the listener fires each time that row is bound, including the
 * first bind of position 0. A tap on an unselected row stores its index and rebinds every row,
 * which moves the mark and fires the listener for the new gateway.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppHelper;
import com.veltarel.model.Gateway;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;

import payment.ResourceChecker;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.GatewayViewHolder> {


    private Context context;
    private List<Gateway> gateways = new ArrayList<>();
    /**
     * Starts at 0, so the first gateway is selected before any tap.
     */
    private int selectedPosition = 0;
    GatewaySelectListener listener;

    public interface GatewaySelectListener {
        void onGatewaySelected(Gateway gateway);
    }

    public GatewayAdapter(Context context, GatewaySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final GatewayViewHolder holder, final int position) {

        final Gateway gateway = gateways.get(position);

        // The lowercased gateway name also serves as a drawable name; when no such resource
        // exists, setImageResource is not called and the icon is left as it is.
        if (ResourceChecker.hasResource(gateway.getName().toLowerCase())) {
            holder.gatewayIcon.setImageResource(AppHelper.getDrawableId(context, gateway.getName().toLowerCase()));
        }

        // The mark is cleared first because holders are reused, so a recycled row never keeps the
        // mark it had at another position.
        holder.selectIcon.setSelected(false);

        if (position == selectedPosition) {
            holder.selectIcon.setSelected(true);
            listener.onGatewaySelected(gateways.get(position));
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing.
                if (!holder.selectIcon.isSelected()) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public GatewayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gateway_list_item, parent, false);
        return new GatewayViewHolder(view);
    }

    public class GatewayViewHolder extends RecyclerView.ViewHolder {
        ImageView gatewayIcon;
        ImageView selectIcon;
        LinearLayout mainLayout;

        public GatewayViewHolder(View view) {
            super(view);
            gatewayIcon = (ImageView) view.findViewById(R.id.img_gateway);
            selectIcon = (ImageView) view.findViewById(R.id.img_select);
            mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
        }
    }

    public void setGateways(List<Gateway> gateways) {
        // The list is kept by reference, not copied; null is allowed and counts as zero rows.
        this.gateways = gateways;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return gateways == null ? 0 : gateways.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
