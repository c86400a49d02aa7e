package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.model.User;
import com.ktrackingandroid.R;

import java.util.List;

import app.network.ApiClient;
import app.util.AppHelper;

/**
 * Saved accounts, the active one (the stored API token) marked. Tapping another account makes it
 * the session: its token and server become current and the main screen starts again for it.
 */
public class AccountListAdapter extends ArrayAdapter<User> {
    Context context;

    public AccountListAdapter(Context context, List<User> users) {
        super(context, 0, users);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);

        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false);
        }

        TextView nameView = (TextView) rowView.findViewById(R.id.txt_name);
        TextView userNameView = (TextView) rowView.findViewById(R.id.txt_account_user_name);
        ImageView activeView = (ImageView) rowView.findViewById(R.id.img_select);

        nameView.setText(user.getName());
        // An account with no user name shows its server URL in that place.
        userNameView.setText(user.getUser_name() != null ? user.getUser_name() : user.getUrl());

        // Worked out on every bind, so after a switch the mark follows the new stored token. An
        // account with a null token is never active.
        final boolean active = user.getApi_token() != null && user.getApi_token().equals(AppHelper.getApiToken(context));
        activeView.setVisibility(active ? View.VISIBLE : View.INVISIBLE);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the active row does nothing and the main screen is not restarted.
                if (!active) {
                    switchAccount(user);
                }
            }
        });
        return rowView;
    }

    /**
     * Makes the account the session, points the client at its server and reopens the main screen
     * (closing this one).
     */
    private void switchAccount(User user) {
        AppHelper.saveApiToken(context, user.getApi_token());
        // With no URL, the saved base URL and the client's server stay as they were.
        if (user.getUrl() != null) {
            AppHelper.saveBaseUrl(context, user.getUrl());
            ApiClient.setBaseUrl(user.getUrl());
        }
        AppHelper.setLoggedIn(context);
        // Runs last, so the main screen starts with the new token and server already stored.
        AppHelper.navigateToScreen(context, "main");
    }
}
