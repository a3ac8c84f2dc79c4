package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.CityTable;
import com.google.android.gms.location.places.Place;

/**
 * Places replacement (stubs/, see README): builds the intent of the autocomplete screen,
 * PlaceAutocompleteActivity, and reads back the place it returns.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = 2;
    static final String EXTRA_PLACE_ID = "place_id";

    public static Place getPlace(Context context, Intent intent) {
        return CityTable.byId(intent.getStringExtra(EXTRA_PLACE_ID));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent != null && intent.hasExtra(EXTRA_PLACE_ID));
    }

    public static class IntentBuilder {
        /**
         * Mode and filter are ignored here; the real builder applies both.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here, unlike the real builder when Play services is missing or
            // outdated.
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
