package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

/** Places replacement (stubs/, see README): the APIs a client adds and the look-up API. */
public final class Places {
    public static final Api<Void> GEO_DATA_API = new Api<>();
    public static final Api<Void> PLACE_DETECTION_API = new Api<>();
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
