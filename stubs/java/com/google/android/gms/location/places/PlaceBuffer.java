package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** Places replacement (stubs/, see README): the places a look-up found; empty means failed. */
public class PlaceBuffer {
    private final List<Place> places;

    PlaceBuffer(List<Place> places) {
        this.places = places;
    }

    public Status getStatus() {
        return new Status(!places.isEmpty());
    }

    public Place get(int index) {
        return places.get(index);
    }

    public void release() {
    }
}
