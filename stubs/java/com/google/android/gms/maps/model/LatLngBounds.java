package com.google.android.gms.maps.model;

/** Part of the Places replacement (stubs/, see README): a south-west to north-east box. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
