/*
 * Lists saved points of interest as cards with one highlighted at a time, and forwards card
 * actions to the hosting activity. A tap on a card moves the highlight and asks the activity to
 * zoom to that point. The edit icon asks the activity to edit, and the delete icon asks it to
 * delete only after the user confirms in a dialog. The activity passed in must be a
 * PointOfInterestActivity, since each action casts to it.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dialog.AlertDialog2;
import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.model.PointOfInterest;
import com.ktrackingandroid.R;

import java.util.List;

public class PointOfInterestAdapter2 extends RecyclerView.Adapter<PointOfInterestAdapter2.PointOfInterestViewHolder> {

    private Context context;
    private Activity activity;
    /**
     * Starts at 0, so the first card is highlighted before any tap.
     */
    private int selectedPosition = 0;
    /**
     * Kept by reference and must not be null, since getItemCount reads its size directly.
     */
    private List<PointOfInterest> pois;

    public PointOfInterestAdapter2(Context context, Activity activity, List<PointOfInterest> pois) {
        this.context = context;
        this.pois = pois;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(final PointOfInterestViewHolder holder, final int position) {

        // Final, so each click handler created below acts on the point bound to this row at bind
        // time.
        final PointOfInterest poi = pois.get(position);

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinds the rows, so the highlight moves to the tapped row at once.
                selectedPosition = position;
                notifyDataSetChanged();
                ((PointOfInterestActivity) activity).zoomToInterest(poi);
            }
        });

        // Both branches set a background, so a recycled card never keeps the highlight of the row
        // it showed before.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.geofence_on_ring_list);
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.geofence_on_grey_ring_list);
        }

        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PointOfInterestActivity) activity).editInterest(poi);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes with the back button but not with a tap outside it, so the
                // user must choose yes or no to dismiss it that way.
                new AlertDialogBuilder(context)
                        .setTitle(context.getResources().getString(R.string.delete_poi_exl))
                        .setMessage(context.getResources().getString(R.string.would_you_like_to_delete_this_poi_ques))
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog2 dialog) {
                                ((PointOfInterestActivity) activity).deleteInterest(poi);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(context.getResources().getString(R.string.no), new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog2 dialog) {
                                // Choosing no only closes the dialog; nothing is deleted.
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

        holder.nameText.setText(poi.getName());
        holder.addressText.setText(poi.getAddress());
        holder.typeText.setText(poi.getType());

    }

    @Override
    public PointOfInterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.poi_card_list, parent, false);
        return new PointOfInterestViewHolder(view);
    }

    public class PointOfInterestViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView addressText;
        TextView typeText;
        LinearLayout rootLayout;
        ImageView deleteIcon;
        ImageView editIcon;

        public PointOfInterestViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            addressText = (TextView) view.findViewById(R.id.txt_address);
            typeText = (TextView) view.findViewById(R.id.txt_type);
            rootLayout = (LinearLayout) view.findViewById(R.id.reltvPoi);
            deleteIcon = (ImageView) view.findViewById(R.id.img_delete_poi);
            editIcon = (ImageView) view.findViewById(R.id.img_edit_poi);
        }
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever rows shift.
        return position;
    }
}
