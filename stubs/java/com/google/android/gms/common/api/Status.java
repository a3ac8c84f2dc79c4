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

    @Override
    public String toString() {
        return success ? "Status{SUCCESS}" : "Status{ERROR}";
    }
}
