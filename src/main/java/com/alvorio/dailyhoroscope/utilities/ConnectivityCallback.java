/*
 * Dismisses the app's offline snackbars once a cellular or Wi-Fi network is reachable.
 * checkConnectivity registers this object for network callbacks and then checks the current state
 * at once. onAvailable repeats the same dismissal when a matching network appears later. onLost is
 * empty, so nothing here shows a snackbar again. The snackbars are reached through static members
 * of BaseUserActivity and AppUtils.
 */
package com.alvorio.dailyhoroscope.utilities;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import com.alvorio.dailyhoroscope.Activity.BaseUserActivity;
import com.alvorio.dailyhoroscope.helper.AppUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
    /**
     * A network matches if it has either of the listed transports, so mobile data alone or Wi-Fi
     * alone is enough.
     */
    final NetworkRequest networkRequest =new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build();
    public void checkConnectivity(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration comes before the immediate check, so a network that arrives afterwards
        // still reaches onAvailable.
        connectivityManager.registerNetworkCallback(networkRequest,this);

        NetworkInfo wifi = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Dismissal needs the device to report both a Wi-Fi and a mobile entry, with either one
        // connected; a null entry for either type skips it.
        if ( ( wifi != null && mobile != null )
                && ( wifi.isConnected() || mobile.isConnected() )) {
            BaseUserActivity.dismissSnackbar();

            if (AppUtils.snackbar != null && AppUtils.snackbar.isShown()) {
                AppUtils.snackbar.dismiss();
            }
        }
    }

    @Override
    public void onLost(Network network) {

    }

    @Override
    public void onAvailable(Network network) {

        BaseUserActivity.dismissSnackbar();


        if (AppUtils.snackbar != null && AppUtils.snackbar.isShown()) {
            AppUtils.snackbar.dismiss();
        }

    }
}
