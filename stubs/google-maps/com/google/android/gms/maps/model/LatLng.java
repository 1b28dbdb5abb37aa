package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' LatLng (part of the plain map renderer that replaces play-services-maps here).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
