/*
 * Shows a trip's start and end points on a Google map with scaled custom markers, and shows its
 * start and end times as text. onCreate reads the coordinates and Unix-second timestamps from
 * string intent extras, formats the times, scales the two marker bitmaps and requests the map
 * asynchronously. onMapReady runs later and uses those fields to place the markers and center the
 * camera, so onCreate must fill them first. Without extras the coordinates stay 0.0 and the time
 * labels keep their layout text.
 */
package com.evberex.evberex.Activites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evberex.evberex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Filled from the start_x/start_y and end_x/end_y extras, with x taken as latitude and y as
     * longitude.
     */
    double latitude_start, longitude_start;
    double latitude_end, longitude_end;
    /**
     * Formatted time strings built by timeFormat from the start_time and end_time extras.
     */
    String start_time, end_time;
    Toolbar toolbar;
    Bitmap startMarker, endMarker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // View layout direction exists from API 17, so only those devices mirror a left-to-right
        // decor view to right-to-left.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Sets a black status bar through the StatusBarCompat library on Lollipop and later.
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorBlack));
        }

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_forward_white_24px));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon acts the same as the device back button.
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra arrives as a string and is parsed, for example "35.7" becomes 35.7; a
            // missing or non-numeric extra makes parseDouble throw.
            latitude_start = Double.parseDouble(extras.getString("start_x"));
            longitude_start = Double.parseDouble(extras.getString("start_y"));
            latitude_end = Double.parseDouble(extras.getString("end_x"));
            longitude_end = Double.parseDouble(extras.getString("end_y"));
            start_time = timeFormat(extras.getString("start_time"));
            end_time = timeFormat(extras.getString("end_time"));
            TextView tv_start_time = findViewById(R.id.textView_StartTime);
            tv_start_time.setText(" زمان شروع : " + start_time);
            TextView tv_end_time = findViewById(R.id.textView_EndTime);
            tv_end_time.setText(" زمان پابان : " + end_time);
        }

        // Both marker images are rescaled to 125 by 125 pixels without filtering; the casts need
        // the drawables to be bitmap drawables.
        int height = 125;
        int width = 125;
        BitmapDrawable startDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.start_marker);
        Bitmap startBitmap = startDrawable.getBitmap();
        startMarker = Bitmap.createScaledBitmap(startBitmap, width, height, false);

        BitmapDrawable endDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.end_marker);
        Bitmap endBitmap = endDrawable.getBitmap();
        endMarker = Bitmap.createScaledBitmap(endBitmap, width, height, false);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map fragment calls onMapReady on the main thread once the map is ready.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Mark the start and end points and center the camera on the start
        LatLng start = new LatLng(latitude_start, longitude_start);
        LatLng end = new LatLng(latitude_end, longitude_end);
        mMap.addMarker(new MarkerOptions().position(start).title("نقطه شروع").icon(BitmapDescriptorFactory.fromBitmap(startMarker)));
        mMap.addMarker(new MarkerOptions().position(end).title("نقطه پایان").icon(BitmapDescriptorFactory.fromBitmap(endMarker)));
        // Zoom level 12 centered on the start only, so a distant end point can lie outside the
        // first view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 12));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Converts a Unix timestamp in seconds to text with the pattern year-month-day
     * hour:minute:second plus zone, using the default time zone and locale. Date needs
     * milliseconds, so 90 seconds becomes 90000 ms. Long.valueOf throws on a null or non-numeric
     * string.
     */
    String timeFormat(String time_stamp) {
        long unixSeconds = Long.valueOf(time_stamp);
        Date date = new Date(unixSeconds * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        return sdf.format(date);
    }
}
