package com.firebase.jobdispatcher;

import android.content.Intent;

/**
 * Stand-in for Firebase JobDispatcher (stubs/, see README): a scheduled job runs at once, its
 * service started with the execute action as the dispatcher would start it.
 */
public class FirebaseJobDispatcher {
    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.context.startService(new Intent(JobService.ACTION_EXECUTE).setClass(driver.context, job.service).putExtra("tag", job.tag));
    }
}
