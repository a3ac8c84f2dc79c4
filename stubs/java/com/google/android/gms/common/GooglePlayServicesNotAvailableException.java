package com.google.android.gms.common;

/** Stand-in for Google Play services' exception (stubs/, see README); never thrown here. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
