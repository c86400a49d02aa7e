/*
 * Shows a list of share links in a RecyclerView, one row per ShareLink from the list passed to
 * setShareLinks. Each bind compares the link's expiry with the current time to choose which status
 * view is visible, and it wires three taps. Tapping the row opens ShareLinkActivity for that link.
 * The share icon sends a plain-text message built from the device name, the stored base URL and
 * the link token. The delete area asks for confirmation before handing the link to the
 * ShareLinkListener. The constructor's context is used to start activities and to read string
 * resources.
 */
package com.veltarel.activities;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dialog.AlertDialog2;
import dialog.AlertDialogBuilder;
import dialog.DialogClickListener;

import com.veltarel.model.ShareLink;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util.AppHelper;

public class ShareLinkAdapter extends RecyclerView.Adapter<ShareLinkAdapter.LinkViewHolder> {

    /**
     * Starts empty so getItemCount works before any data arrives; setShareLinks then replaces it
     * with the caller's own list rather than a copy.
     */
    private List<ShareLink> shareLinks = new ArrayList<>();
    private Context context;
    private ShareLinkListener listener;
    /**
     * The base URL is read when the share icon is tapped, not when the row is bound, so a later
     * setShareLinks call changes what rows already on screen send.
     */
    private String shareBaseUrl;

    public ShareLinkAdapter(Context context, ShareLinkListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(LinkViewHolder holder, final int position) {
        final ShareLink shareLink = shareLinks.get(position);
        // The expiry string must match this pattern exactly. If it does not, parse throws
        // ParseException and both status views keep their current visibility, which for a recycled
        // row is whatever the last bound item set.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date expiryAt = parser.parse(shareLink.getExpiry_at());
            // An expiry earlier than now counts as expired: the expiry line is hidden and the
            // status text is shown; otherwise the reverse.
            if (expiryAt.before(new Date())) {
                holder.expiredOnLayout.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.expiredOnLayout.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.nameText.setText(" (" + shareLink.getName() + ")");
        // The stored "yyyy-MM-dd HH:mm:ss" value is reformatted as the day, short month name,
        // two-digit year and 24-hour time.
        holder.expiryText.setText("Link expired on " + AppHelper.formatDateTime(shareLink.getExpiry_at(),
                "yyyy-MM-dd HH:mm:ss", "dd-MMM-yy, HH:mm"));
        holder.deviceText.setText(shareLink.getDevice_name());

        holder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareLinkActivity.class);
                // Passing the model as an extra requires ShareLink to be Serializable or
                // Parcelable.
                intent.putExtra("share_link", shareLink);
                context.startActivity(intent);
            }
        });
        holder.shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The message has two lines: the vehicle label with the device name, then the
                // share-link label with the URL. The URL is shareBaseUrl followed directly by
                // "share/" and the token, so the base must end with a slash to form a path.
                String shareBody = context.getResources().getString(R.string.vehicle_name)+" - "+shareLink.getDevice_name() + "\n"
                        +context.getResources().getString(R.string.share_link)+" - "+ shareBaseUrl + "share/" + shareLink.getToken();
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(share);
            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialogBuilder(context)
                        .setTitle(context.getResources().getString(R.string.delete_share_link_exl))
                        .setMessage(context.getResources().getString(R.string.would_you_like_to_delete_this_share_link_ques))
                        .setBoldPositiveButton(true)
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(R.string.yes), new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog2 dialog) {
                                // The adapter does not remove the row itself; the listener
                                // receives the link, and any list change must come back through
                                // setShareLinks.
                                listener.onDeleteShareLink(shareLink);
                                dialog.dismiss();
                            }

                        })
                        .setNegativeButton(context.getResources().getString(R.string.no), new DialogClickListener() {
                            @Override
                            public void onClick(AlertDialog2 dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();

            }
        });
    }

    @Override
    public LinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharelink_list_item, parent, false);
        return new LinkViewHolder(itemView);
    }

    /**
     * Stores the list and base URL, then redraws every row; a null list is accepted and shows no
     * rows.
     */
    public void setShareLinks(List<ShareLink> shareLinks, String shareBaseUrl) {
        this.shareLinks = shareLinks;
        this.shareBaseUrl = shareBaseUrl;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shareLinks == null ? 0 : shareLinks.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it identifies a place in the list rather than a
        // particular link.
        return position;
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder {

        TextView deviceText, nameText, expiryText, statusText;
        RelativeLayout deleteLayout;
        ImageView shareImage;
        LinearLayout mainView, expiredOnLayout;

        /**
         * Views are looked up once per inflated row and reused on each rebind.
         */
        public LinkViewHolder(View view) {
            super(view);

            deviceText = (TextView) view.findViewById(R.id.txt_device);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            expiryText = (TextView) view.findViewById(R.id.txt_expiry_at);
            statusText = (TextView) view.findViewById(R.id.txt_status);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.linear_delete);
            shareImage = (ImageView) view.findViewById(R.id.img_share);
            mainView = (LinearLayout) view.findViewById(R.id.mainView);
            expiredOnLayout = (LinearLayout) view.findViewById(R.id.layoutExpiredOn);
        }
    }

    /**
     * Implemented by the adapter's owner; onDeleteShareLink is called only after the user picks
     * the positive button.
     */
    public interface ShareLinkListener {

        void onDeleteShareLink(ShareLink shareLink);
    }
}
