// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps of Play services, not served
// here): draws nothing and delivers no taps (a test calls the listener, e.g.
// MapActivity.onMapClick, itself); markers only keep their position.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        Log.i("GoogleMap", "setMyLocationEnabled " + enabled);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options.getPosition());
    }
}
