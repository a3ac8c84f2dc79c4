package com.google.android.gms.common;

/** Stand-in for Google Play services' ConnectionResult (stubs/, see README): a failed connection. */
public class ConnectionResult {
}
