package com.google.android.gms.location.places;

/** Places replacement (stubs/, see README): the city table holds cities only. */
public class AutocompleteFilter {
    public static final int TYPE_FILTER_CITIES = 5;

    public static class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
