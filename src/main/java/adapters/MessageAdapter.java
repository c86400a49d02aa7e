/*
 * Feeds a RecyclerView of notification messages that grows by appending, with an optional spinner
 * row at the end while more are loading. Callers append with addMessage or addMessages, call
 * addLoadingItem before fetching more, and call removeLoadingItem before appending the results,
 * because the loading flag marks whatever row is last. Binding a message row formats its
 * timestamp, builds its label and icon from the message type, and makes a tap open the map screen
 * with that message.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.activities.MapActivity;
import com.veltarel.model.Message;
import com.ktrackingandroid.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppHelper;
import formatting.DateFormatter;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ListItemHolder> {

    private Context context;
    private List<Message> messages = new ArrayList<>();
    /**
     * True while the last row is the spinner placeholder; getItemViewType reads it to pick the
     * layout.
     */
    private boolean loading = false;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(Message message) {
        messages.add(message);
        // Only the new last index is announced, so existing rows are not rebound.
        notifyItemInserted(messages.size() - 1);
    }

    public void addMessages(List<Message> messages) {
        // Each message is inserted and announced separately, so adding n messages sends n insert
        // notifications.
        for (Message m : messages) {
            addMessage(m);
        }
    }

    public void addLoadingItem() {
        // An empty Message stands in for the spinner so the list size includes it. If messages are
        // added after this without removeLoadingItem, the newest message becomes the spinner row
        // and the placeholder is bound as an ordinary message.
        loading = true;
        //add loading item
        messages.add(new Message());
        notifyItemInserted(messages.size() - 1);
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the spinner and type 1 a message; for example, with three rows and loading
        // set, position 2 is type 0 and positions 0 and 1 are type 1.
        return (loading && position == messages.size() - 1) ? 0 : 1;
    }

    @Override
    public MessageAdapter.ListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View loadingView = inflater.inflate(R.layout.item_loading, parent, false);
                return new LoadingHolder(loadingView);
            case 1:
                LayoutInflater messageInflater = LayoutInflater.from(parent.getContext());
                View messageView = messageInflater.inflate(R.layout.message_list_view, parent, false);
                return new MessageHolder(messageView);
        }
        return null;
    }

    public void removeLoadingItem() {
        loading = false;
        // This assumes the placeholder is the last row and removes that row whatever it holds; on
        // an empty list the index is -1 and the lookup throws.
        int position = messages.size() - 1;

        Message item = getMessage(position);
        if (item != null) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }


    Message getMessage(int position) {
        return messages.get(position);
    }


    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ListItemHolder holder, int position) {
        holder.bind(position);
    }

    public abstract class ListItemHolder extends RecyclerView.ViewHolder {

        private int position;

        public ListItemHolder(View itemView) {
            super(itemView);

        }

        /**
         * @param position of the item in the list
         */
        public void bind(int position) {
            // Records the position, then hands off to the holder-specific bindContent.
            this.position = position;
            bindContent();
        }

        /**
         * Implemented by each holder type.
         */
        protected abstract void bindContent();
    }

    public class LoadingHolder extends ListItemHolder {
        private View progressBar;

        public LoadingHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }

        /**
         * The spinner layout needs no data, so nothing is bound.
         */
        @Override
        protected void bindContent() {
        }
    }

    public class MessageHolder extends ListItemHolder {
        ImageView icon;
        TextView dateText;
        TextView descriptionText;
        TextView addressText;
        ConstraintLayout mainLayout;

        public MessageHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.image);
            dateText = (TextView) view.findViewById(R.id.txt_notification_date);
            descriptionText = (TextView) view.findViewById(R.id.txt_notification_description);
            addressText = (TextView) view.findViewById(R.id.txt_notification_address);
            mainLayout = (ConstraintLayout) view.findViewById(R.id.main_view);
        }


        @Override
        public void bind(int position) {
            // All binding happens in this override after the base call, which is why bindContent
            // below is empty.
            super.bind(position);

            final Message message = messages.get(position);

            // A null entry binds nothing.
            if (message != null) {
                // Timestamps arrive as "yyyy-MM-dd HH:mm:ss" and are parsed with an English locale
                // so parsing does not depend on the device language, then DateFormatter reformats
                // them for display.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                DateFormatter dateFormatter = new DateFormatter();
                String dateString = null;
                try {
                    if (!TextUtils.isEmpty(message.getTimestamp()))
                        dateString = dateFormatter.formatDate(simpleDateFormat.parse(message.getTimestamp()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An empty or unparsable timestamp leaves dateString null, which clears the date
                // text.
                dateText.setText(dateString);

                // The type drives both the label and the icon. For example, "ignition_on" becomes
                // the title-cased "ignition on" followed by " | " and the device name. An empty
                // type clears the label and shows the default icon.
                if (!TextUtils.isEmpty(message.getType())) {
                    descriptionText.setText(AppHelper.toTitleCase(message.getType().replace("_", " ")) +
                            " | " + message.getDevice_name());
                    addressText.setText(message.getDescription());

                    // Matching is by lowercase substring, tested in this order, and the first hit
                    // wins. For example, "IGNITION_OFF" fails the first test because
                    // "ignition_off" does not contain "ignition_on", so it gets the ignition_off
                    // icon. A type that matches none of the four gets the default icon.
                    if (message.getType().toLowerCase().contains("ignition_on")) {
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ignition_on));
                    } else if (message.getType().toLowerCase().contains("ignition_off")) {
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ignition_off));
                    } else if (message.getType().toLowerCase().contains("idle")) {
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.idle));
                    } else if (message.getType().toLowerCase().contains("overspeed")) {
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.overspeed));
                        descriptionText.setText(descriptionText.getText());
                    } else {
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.notifications_default));
                    }
                } else {
                    descriptionText.setText("");
                    addressText.setText(message.getDescription());
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.notifications_default));
                }

                // Each tap starts MapActivity from the adapter's context and passes the bound
                // message under the "message" extra key.
                mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                MapActivity.class);
                        intent.putExtra("message", message);
                        context.startActivity(intent);
                    }
                });
            }
        }

        @Override
        protected void bindContent() {

        }
    }
}
