// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps of Play services, not served
// here): a position, nothing drawn.
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
