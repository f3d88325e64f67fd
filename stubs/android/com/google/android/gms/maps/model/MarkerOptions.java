// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps of Play services, not
// served here; no rendering): where a marker goes.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
