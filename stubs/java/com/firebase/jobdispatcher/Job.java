package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's job (stubs/, see README): its service and tag. */
public class Job {
    final Class<? extends JobService> service;
    final String tag;

    Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    /** Builds a job for the dispatcher. */
    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Job build() {
            return new Job(service, tag);
        }
    }
}
