package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' unchecked remote failure (stubs/, see README); nothing local
 * throws it.
 */
public class RuntimeRemoteException extends RuntimeException {
}
