/*
 * Broadcast receiver that shows a red no-connection snackbar on each connectivity change that
 * reports no connection. It shows a green connected snackbar only on the first connected change
 * after a disconnect.
 */
package com.veltarel.util.internetreceiver;

import network.ConnectivityUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ktrackingandroid.R;

import alerts.StatusSnackbar;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts true, so a connected broadcast before any disconnect shows nothing; the flag belongs
     * to this receiver instance only.
     */
    boolean isConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Status is read before the action check, so it is computed for every broadcast.
        int status = ConnectivityUtil.getStatus(context);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (status == ConnectivityUtil.TYPE_NOT_CONNECTED) {
                StatusSnackbar.make(context, context.getResources().getString(R.string.no_internet_connection), R.drawable.ic_no_internet_connection, context.getResources().getColor(R.color.material_red_400), 10, true, true).show();
                isConnected = false;
            } else {
                if (!isConnected) {
                    StatusSnackbar.make(context, context.getResources().getString(R.string.internet_connected), R.drawable.connect_to_internet, context.getResources().getColor(R.color.material_green_400), 10, true, true).show();
                    isConnected = true;
                }
            }
        }
    }
}
