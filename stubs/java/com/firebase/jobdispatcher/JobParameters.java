package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's job parameters (stubs/, see README): the job's tag. */
public class JobParameters {
    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
