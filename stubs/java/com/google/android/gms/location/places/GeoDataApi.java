package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;

/** Places replacement (stubs/, see README): resolves place ids against the city table. */
public class GeoDataApi {

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String id : placeIds) {
            // Looked up in the local city table; the real API asks the Places service.
            Place place = CityTable.byId(id);
            if (place != null) {
                found.add(place);
            }
        }
        return new PendingResult<>(new PlaceBuffer(found));
    }
}
