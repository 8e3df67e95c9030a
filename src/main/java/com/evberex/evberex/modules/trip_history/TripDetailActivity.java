/*
 * Shows the details of one past trip that arrives as a serialized TripHistory in the launching
 * Intent. onCreate binds the views and fills them from that trip, and asks for the map
 * asynchronously. onMapReady styles the map, locks its gestures and registers the load callback.
 * Only in onMapLoaded are the origin, destination and optional second-destination pins placed and
 * the camera fitted around them. The second stop is shown on both the list and the map only when
 * its coordinates are both positive.
 */
package com.evberex.evberex.modules.trip_history;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.R;
import com.evberex.evberex.model.TripHistory;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class TripDetailActivity extends BaseActivity implements View.OnClickListener, GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {
    private CircularImageView imgDriver;
    private IranSansTextView txtTripCode;
    private IranSansTextView txtDriverName;
    private IranSansTextView txtOriginAddress;
    private IranSansTextView txtOriginSubtitle;
    private IranSansTextView txtDestinationAddress;
    private IranSansTextView txtDestinationSubtitle;
    private IranSansTextView txtSecondDestinationAddress;
    private IranSansTextView txtSecondDestinationSubtitle;
    private IranSansTextView txtServiceType;
    private IranSansTextView txtStopTime;
    private IranSansTextView txtTotalCost;
    private IranSansTextView txtOff;
    private IranSansTextView txtCost;
    private IranSansTextView txtPayMethod;
    private MaterialRatingBar ratingBar;
    private LinearLayout llSecondDestination;
    private TripHistory tripHistory;
    private GoogleMap googleMap;
    private int mapPadding;
    private NumberFormat numberFormat;

    /**
     * Builds a fixed pin from a drawable resource at the given position and adds it to the map;
     * googleMap must already be set by onMapReady or this throws a NullPointerException.
     */
    private Marker createMarker(double lat, double lng, float rotation, @DrawableRes int icon) {
        LatLng latLng = new LatLng(lat, lng);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .rotation(rotation)
                .icon(BitmapDescriptorFactory.fromResource(icon));
        return googleMap.addMarker(markerOptions);
    }

    /**
     * Copies every trip field into the views; relies on setupView having bound them and on
     * numberFormat being created first, which is the order onCreate uses.
     */
    private void setData() {
        // Shows the placeholder while the driver photo loads, decodes it at 256x256 to bound
        // memory, and skips the fade so the circular view draws at once.
        Glide.with(this)
                .load(tripHistory.getDriver_image())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.user_placeholder)
                        .override(256, 256)
                        .dontAnimate())
                .into(imgDriver);
        txtDriverName.setText(tripHistory.getDriver_name());
        txtTripCode.setText(getString(R.string.trip_code_with_value, tripHistory.getTravel_code()));
        txtOriginAddress.setText(tripHistory.getAdd_start());
        txtOriginSubtitle.setText(tripHistory.getStart_time());
        txtDestinationAddress.setText(tripHistory.getAdd_stop1());
        // A second stop counts as present only when X3 and Y3 are both above zero, so a zero or
        // negative value in either means none. onMapLoaded uses the same test so the list and the
        // pins agree.
        if (tripHistory.getX3() > 0 && tripHistory.getY3() > 0) {
            // With two stops, the end time moves to the second stop's row and the first stop's
            // subtitle is hidden.
            txtDestinationSubtitle.setVisibility(View.GONE);
            txtSecondDestinationAddress.setText(tripHistory.getAdd_stop2());
            txtSecondDestinationSubtitle.setText(tripHistory.getEnd_time());
            llSecondDestination.setVisibility(View.VISIBLE);
        } else {
            txtDestinationSubtitle.setText(tripHistory.getEnd_time());
        }
        txtServiceType.setText(tripHistory.getType());
        txtStopTime.setText(getString(R.string.minute_with_value, String.valueOf(tripHistory.getStop_time())));
        // Amounts use locale digit grouping; in an English locale a cost of 1250000 becomes
        // "1,250,000" before insertion into the currency string.
        txtTotalCost.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getCost())));
        txtOff.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getOffer())));
        txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(tripHistory.getPassenger_cost())));
        txtPayMethod.setText(tripHistory.getPay_method());
        ratingBar.setRating(tripHistory.getRate());
    }

    private void setupView() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_history_map)).getMapAsync(this);
        imgDriver = findViewById(R.id.trip_history_img_driver);
        txtDriverName = findViewById(R.id.trip_history_txt_driver_name);
        txtTripCode = findViewById(R.id.trip_history_txt_code);
        txtOriginAddress = findViewById(R.id.trip_history_txt_origin_address);
        txtOriginSubtitle = findViewById(R.id.trip_history_txt_origin_subtitle);
        txtDestinationAddress = findViewById(R.id.trip_history_txt_destination_address);
        txtDestinationSubtitle = findViewById(R.id.trip_history_txt_destination_subtitle);
        txtSecondDestinationAddress = findViewById(R.id.trip_history_txt_second_destination_address);
        txtSecondDestinationSubtitle = findViewById(R.id.trip_history_txt_second_destination_subtitle);
        txtServiceType = findViewById(R.id.trip_history_txt_service_type);
        txtStopTime = findViewById(R.id.trip_history_txt_stop_time);
        txtTotalCost = findViewById(R.id.trip_history_txt_total_cost);
        txtOff = findViewById(R.id.trip_history_txt_off);
        txtCost = findViewById(R.id.trip_history_txt_cost);
        txtPayMethod = findViewById(R.id.trip_history_txt_pay_method);
        ratingBar = findViewById(R.id.trip_history_ratingbar);
        llSecondDestination = findViewById(R.id.trip_history_ll_second_destination);
        findViewById(R.id.trip_detail_txt_back).setOnClickListener(this);
    }

    /**
     * Grows a bounds box to contain every given marker, then jumps the camera without animation so
     * all fit, leaving mapPadding pixels at the edges. At least one marker is needed, since
     * building an empty LatLngBounds.Builder throws; callers pass two or three.
     */
    private void zoomOutToMarkers(final Marker... markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding));
    }

    @Override
    public void onClick(View view) {
        // Only the back label is registered with this listener, so other ids fall through
        // silently.
        switch (view.getId()) {
            case R.id.trip_detail_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // The key must match the one used by TripHistoryActivity.onTripClicked; if the extra is
        // missing, tripHistory is null and setData fails.
        tripHistory = (TripHistory) getIntent().getSerializableExtra("TRIP_HISTORY");
        // Padding is a fifth of the screen width, e.g. 1080 px wide gives (int) 216.0 = 216 px
        // around the pins.
        mapPadding = (int) (getResources().getDisplayMetrics().widthPixels * 0.2);
        numberFormat = NumberFormat.getInstance();
        setupView();
        // Runs before any map callback can use tripHistory for pins.
        setData();
    }

    @Override
    public void onMapLoaded() {
        // Pins are placed here rather than in onMapReady because a bounds-based camera move needs
        // the map to have its laid-out size, which is the case once loading finishes.
        Marker origin = createMarker(tripHistory.getX1(), tripHistory.getY1(), 0, R.mipmap.ic_pin_origin);
        Marker destination = createMarker(tripHistory.getX2(), tripHistory.getY2(), 0, R.mipmap.ic_pin_destination);
        Marker secondDestination = null;
        if (tripHistory.getX3() > 0 && tripHistory.getY3() > 0) {
            secondDestination = createMarker(tripHistory.getX3(), tripHistory.getY3(), 0, R.mipmap.ic_pin_second_destination);
        }
        // Only the markers that exist are passed, so a null second stop never reaches the bounds
        // builder.
        if (secondDestination != null) {
            zoomOutToMarkers(origin, destination, secondDestination);
        } else {
            zoomOutToMarkers(origin, destination);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept so createMarker and zoomOutToMarkers can reach the map later.
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        // All interaction is switched off, so the camera framing made in onMapLoaded stays as a
        // static preview.
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setScrollGesturesEnabled(false);
        googleMap.getUiSettings().setZoomGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(this);
        // Registered last, after googleMap is stored, so onMapLoaded can always add markers.
        googleMap.setOnMapLoadedCallback(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the tap, so the map neither opens an info window nor recentres
        // on the pin.
        return true;
    }
}
