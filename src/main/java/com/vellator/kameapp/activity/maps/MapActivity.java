package com.vellator.kameapp.activity.maps;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.vellator.kameapp.R;
import com.vellator.kameapp.activity.BaseActivity;

import java.io.IOException;
import java.util.List;

import org.webpartners.wpandroidpermissions.interfaces.PermissionRequestResponse;

/**
 * Place picker. A tap on the map moves the marker and looks up the point's address; the select
 * button returns "lat", "lng" and "address" with RESULT_OK. Optional "lat" and "lng" extras place
 * the marker at a point picked before.
 */
public class MapActivity extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnMapClickListener, PermissionRequestResponse {

    protected GoogleMap mMap;
    protected Marker mMarker;
    protected String mAddress;
    private TextView mAddressText;
    private Button mSelectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Home acts as Back, so the event form underneath keeps what was typed.
        setDisableNavigableTask(true);
        setContentView(R.layout.activity_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.default_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAddressText = (TextView) findViewById(R.id.address);
        mSelectButton = (Button) findViewById(R.id.select_place_button);
        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("lat", mMarker.getPosition().latitude);
                data.putExtra("lng", mMarker.getPosition().longitude);
                data.putExtra("address", mAddress);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        enableMyLocation();
        Intent intent = getIntent();
        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            onMapClick(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)));
        }
    }

    /**
     * Shows the user's own position on the map, which needs the location permission
     * (MapActivity_Generated asks for it first).
     */
    public void enableMyLocation() {
        mMap.setMyLocationEnabled(true);
    }

    @Override
    public void onMapClick(LatLng point) {
        if (mMarker == null) {
            mMarker = mMap.addMarker(new MarkerOptions().position(point));
        } else {
            mMarker.setPosition(point);
        }
        mAddress = getAddress(point);
        mAddressText.setText(mAddress);
        mSelectButton.setEnabled(true);
    }

    /**
     * First address line the Geocoder gives for the point, or null when it gives none.
     */
    private String getAddress(LatLng point) {
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e("GEOCODER", e.toString());
        }
        return null;
    }

    @Override
    public void permissionAllowed() {
    }

    @Override
    public void permissionDenied() {
    }
}
