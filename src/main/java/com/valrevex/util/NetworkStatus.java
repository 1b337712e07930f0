/*
 * Reports whether the device has an active mobile or Wi-Fi network, using a ConnectivityManager
 * and a single instance held in static fields. createInstance must run first, because getInstance
 * returns null until then and isConnected reads the manager that createInstance stores.
 */
package com.valrevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/*
 * 네트워크 연결 상태를 확인해 주는 단순 싱글톤
 */

public class NetworkStatus {

    private static final String TAG = "NetworkStatus";

    private static ConnectivityManager sConMan = null;
    private static NetworkStatus sNetStat = null;

    private NetworkStatus() {
    }

    /**
     * Each call replaces both static fields, so a later call hands out a new instance and manager.
     */
    public static void createInstance(Context ctx) {
        sConMan = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        sNetStat = new NetworkStatus();

        Log.w(TAG, "createInstance connectivityManager: " + sConMan
                + " netStatus: " + sNetStat);
    }

    public static NetworkStatus getInstance() {
        return sNetStat;
    }

    public boolean isConnected() {
        Log.w(TAG, "isConnected in");

        boolean isConnected = false;

        // A null active network means no connection; only mobile and Wi-Fi types set true, any
        // other type leaves false.
        NetworkInfo ni = sConMan.getActiveNetworkInfo();
        if (ni != null) {
            int type = ni.getType();
            switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
                isConnected = true;
                break;
            case ConnectivityManager.TYPE_WIFI:
                isConnected = true;
                break;
            }
        } else {
            Log.w(TAG, "network info is null from connectivity manager");
        }

        Log.w(TAG, "isConnected out");

        return isConnected;
    }
}
