/*
 * Handles connectivity-change broadcasts by resetting and then setting shared static state:
 * network availability, connection type name and a report flag on Controller, plus
 * NetworkChecker.Internet. isConnected is a separate on-demand query of the active network through
 * ConnectivityManager.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.gov.gartevex.MyTax.Services.NetworkChecker;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Each broadcast first resets the flags, so a disconnect or an intent without extras
            // leaves the network unavailable with an empty mode.
            Controller.isNetworkAvailable = false;
            // Set on every broadcast; OnlineCheckerImpl.updateInternetState reads it to decide
            // whether to call ReportSeenDelete.
            Controller.isReport = true;
            Controller.isNetworkAvailableMode = "";
            if (intent.getExtras() != null) {

                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED) {
                    Controller.isNetworkAvailable = true;
                    Controller.isNetworkAvailableMode = ni.getTypeName();
                    NetworkChecker.Internet = true;
                }

            }
            // The no-connectivity extra overrides a CONNECTED state read above.
            if (intent.getExtras().getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                Controller.isNetworkAvailable = false;
            }


        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when an active network exists and is both available and connected; any
     * exception gives false.
     */
    public boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
