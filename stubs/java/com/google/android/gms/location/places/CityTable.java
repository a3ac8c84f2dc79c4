package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places replacement (stubs/, see README): the city table stubs/data/cities.csv (name, region,
 * country, latitude, longitude, time-zone id) that the autocomplete screen searches. A place's id
 * is its row number.
 */
public final class CityTable {
    private static List<Place> places;

    private CityTable() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            places = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    CityTable.class.getResourceAsStream("/cities.csv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split(",");
                    // Each id is the row's number as text, so "0" is the first line of cities.csv;
                    // real Places ids are opaque strings from the service.
                    places.add(new City(String.valueOf(places.size()), f[0] + ", " + f[1] + ", " + f[2],
                            new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4])), f[5]));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    /** Places whose "City, Region, Country" contains the query, ignoring case. */
    public static List<Place> search(String query) {
        String q = query.trim().toLowerCase(Locale.ENGLISH);
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (place.getName().toString().toLowerCase(Locale.ENGLISH).contains(q)) {
                found.add(place);
            }
        }
        return found;
    }

    /** The place with this id, or null. */
    public static Place byId(String id) {
        try {
            return all().get(Integer.parseInt(id));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The time-zone id of a place of this table. */
    public static String zoneOf(Place place) {
        return ((City) place).zone;
    }

    private static final class City implements Place {
        private final String id;
        private final String name;
        private final LatLng latLng;
        private final String zone;

        City(String id, String name, LatLng latLng, String zone) {
            this.id = id;
            this.name = name;
            this.latLng = latLng;
            this.zone = zone;
        }

        public String getId() {
            return id;
        }

        public CharSequence getName() {
            return name;
        }

        public CharSequence getAddress() {
            return name;
        }

        public LatLng getLatLng() {
            return latLng;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
