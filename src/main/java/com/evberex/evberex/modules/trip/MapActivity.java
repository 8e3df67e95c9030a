/*
 * Lets the user pick a trip destination by moving a map under a fixed pin. onCreate reads the edit
 * mode and the starting position from the intent. setupView sets the title and pin and requests
 * the map asynchronously, and onMapReady stores the map and moves the camera to the starting
 * position. Search opens SearchActivity with the current camera target and moves to its result;
 * submit returns the camera target to the caller as CAMERA_POSITION. googleMap stays null until
 * onMapReady, so the click handlers fall back to the starting position until then.
 */
package com.evberex.evberex.modules.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.evberex.evberex.R;
import com.evberex.evberex.modules.search.SearchActivity;
import com.evberex.evberex.utils.Constants;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.IranSansTextView;

public class MapActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    /**
     * onActivityResult checks this request code to tell a search result apart from other results.
     */
    private final int INTENT_SEARCH = 20;

    private GoogleMap googleMap;

    /**
     * mode picks the title and pin. initialCameraPosition is the first camera target and also the
     * value returned while the map has not loaded.
     */
    private int mode;
    private LatLng initialCameraPosition;

    private void animateCameraToLatLng(LatLng latLng) {
        // Zoom level 15 is used for the first move and for each search result.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    private void setupView() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        IranSansTextView txtTitle = findViewById(R.id.map_txt_title);
        final AppCompatImageView imgPin = findViewById(R.id.map_img_pin);
        // Title and pin depend on the edit mode passed by the caller
        switch (mode) {
            // The four trip modes choose the title and pin. Any other value, including the default
            // 0, leaves both as the layout defines them.
            case Constants.TRIP_ADD_DESTINATION:
                txtTitle.setText(R.string.add_destination);
                imgPin.setImageResource(R.mipmap.ic_pin_destination);
                break;
            case Constants.TRIP_EDIT_DESTINATION:
                txtTitle.setText(R.string.edit_destination);
                imgPin.setImageResource(R.mipmap.ic_pin_destination);
                break;
            case Constants.TRIP_ADD_SECOND_DESTINATION:
                txtTitle.setText(R.string.add_second_destination);
                imgPin.setImageResource(R.mipmap.ic_pin_second_destination);
                break;
            case Constants.TRIP_EDIT_SECOND_DESTINATION:
                txtTitle.setText(R.string.edit_second_destination);
                imgPin.setImageResource(R.mipmap.ic_pin_second_destination);
                break;
        }
        imgPin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is removed first so the margin is set only on the first pre-draw
                // pass after measuring, not on every frame.
                imgPin.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgPin.getLayoutParams();
                // The bottom margin becomes half the measured height; for example, a 96 px pin
                // gets a 48 px margin. It is set here because the height is known only after
                // measuring.
                layoutParams.bottomMargin = imgPin.getMeasuredHeight() / 2;
                imgPin.setLayoutParams(layoutParams);
                return true;
            }
        });
        findViewById(R.id.map_txt_back).setOnClickListener(this);
        findViewById(R.id.map_txt_search).setOnClickListener(this);
        findViewById(R.id.map_btn_submit).setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful search moves the camera; a cancelled search leaves it where it was.
        if (requestCode == INTENT_SEARCH && resultCode == Activity.RESULT_OK)
            animateCameraToLatLng(data.getParcelableExtra("SEARCH_RESULT"));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.map_txt_back:
                onBackPressed();
                break;
            case R.id.map_txt_search:
                // Until the map is ready its camera stands where the caller asked.
                startActivityForResult(new Intent(this, SearchActivity.class)
                        .putExtra("CAMERA_POSITION", googleMap == null ? initialCameraPosition : googleMap.getCameraPosition().target), INTENT_SEARCH);
                break;
            case R.id.map_btn_submit:
                // The chosen point is the camera target at the moment of the tap, that is,
                // whatever lies under the map centre.
                setResult(Activity.RESULT_OK, new Intent().putExtra("CAMERA_POSITION", googleMap == null ? initialCameraPosition : googleMap.getCameraPosition().target));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // A missing mode becomes 0, which matches none of the cases in setupView.
        mode = getIntent().getIntExtra("TRIP_EDIT_MODE", 0);
        initialCameraPosition = getIntent().getParcelableExtra("CAMERA_POSITION");
        setupView();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Tilt and rotate gestures, the compass, the toolbar, the location button and the zoom
        // buttons are turned off, leaving drag and pinch to move the map.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        animateCameraToLatLng(initialCameraPosition);
    }
}
