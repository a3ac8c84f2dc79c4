package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Places replacement (stubs/, see README): one row of the city table stubs/data/cities.csv. Its
 * name is "City, Region, Country".
 */
public interface Place {
    String getId();

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
