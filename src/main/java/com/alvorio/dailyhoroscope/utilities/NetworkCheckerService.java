/*
 * Runs as a JobDispatcher job that samples connectivity once per run and stores the result in the
 * static connected flag. When the device is online, it also dismisses both offline snackbars. The
 * work finishes inside onStartJob, which returns false, so the job ends on return. onStopJob asks
 * for no reschedule.
 */
package com.alvorio.dailyhoroscope.utilities;

import com.alvorio.dailyhoroscope.Activity.BaseUserActivity;
import com.alvorio.dailyhoroscope.helper.AppUtils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class NetworkCheckerService extends JobService {
    /**
     * Null until the first run has recorded a result.
     */
    public static Boolean connected ;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {


        try {

            if(!AppUtils.isNetworkConnected(getApplicationContext()))
            {
                // Whatever the earlier value, connected ends false; the check only skips writing
                // false over false.
                if ( connected == null || connected ) {
                    connected = false;
                }
            }
            else {
                connected = true;
                BaseUserActivity.dismissSnackbar();


                if (AppUtils.snackbar != null && AppUtils.snackbar.isShown()) {
                    AppUtils.snackbar.dismiss();
                }

            }

        } catch (NullPointerException e) {
            // A NullPointerException during the check or the dismissal is printed, and the job
            // still ends normally.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
         return false;
    }
}
