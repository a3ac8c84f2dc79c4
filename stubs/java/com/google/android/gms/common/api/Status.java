package com.google.android.gms.common.api;

/** Stand-in for Google Play services' Status (stubs/, see README). */
public final class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Gives a fixed SUCCESS or ERROR, unlike the real Status, whose message can be null.
     */
    public String getStatusMessage() {
        return success ? "SUCCESS" : "ERROR";
    }

    @Override
    public String toString() {
        return "Status{" + getStatusMessage() + "}";
    }
}
