package com.alvorio.dailyhoroscope.utilities;

import com.alvorio.dailyhoroscope.Activity.BaseUserActivity;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.firebase.jobdispatcher.q;
import com.firebase.jobdispatcher.r;

/**
 * Job run by the Firebase JobDispatcher to track connectivity and clear the offline snackbar once
 * the network is back.
 */
public class NetworkCheckerService extends r {
    /**
     * Boxed and unset until the first run, so unboxing it on the offline path can throw the
     * NullPointerException caught below.
     */
    public static Boolean connected ;

    @Override
    public boolean a(q jobParameters) {


        try {

            if(!AppUtils.isNetworkConnected(getApplicationContext()))
            {
                if ( connected ) {
                    connected = false;
                }
            }
            else {
                connected = true;
                BaseUserActivity.dismissSnackbar();


                if (AppUtils.snackbar != null && AppUtils.snackbar.d()) {
                    AppUtils.snackbar.c();
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Returning false reports the work as finished, with no pending background work.
        return false;
    }

    @Override
    public boolean b(q jobParameters) {
         return false;
    }
}
