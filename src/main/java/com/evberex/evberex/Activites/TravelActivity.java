/*
 * Shows a passenger's taxi ride in progress: a map of the passenger and nearby taxis, a panel
 * describing the assigned driver, and a way to cancel. All server work runs in three AsyncTask
 * subclasses. SetCoord is polled through handler_set_coord and runnable_set_coord. Each run sends
 * the last location fix, and its result_code moves the screen through waiting, driver arrival,
 * trip start, payment or a return to MainActivity. The map's location listener stores that fix in
 * latitude and longitude and redraws markers from drivers_coordinates_list, which only the poll
 * replaces. AcceptorDriverInfo runs on every onResume to fill the driver panel and call button,
 * and CancelTaxiRequest runs once the user confirms the back dialog.
 */
package com.evberex.evberex.Activites;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meg7.widget.CircleImageView;
import com.evberex.evberex.GetResponseFromServer;
import com.evberex.evberex.Models.DriverCoordinates;
import com.evberex.evberex.R;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qiu.niorgai.StatusBarCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TravelActivity extends AppCompatActivity {

    /**
     * Lets the arrival dialog and notification of result code 2 appear only once, because code 2
     * comes back on every poll until the trip starts.
     */
    boolean showArrivedAlert = true;
    /** The same for the driver-cancelled dialog of code 1, which also comes back on every poll. */
    boolean showCancelledAlert = true;

    String ACTIVITY_NAME = "TravelActivity";
    /**
     * Prefix for every Log.e call in this class, so all request parameters, results and exceptions
     * can be filtered together.
     */
    String TAG = "TRAVEL_ACTIVITY";
    private GoogleMap mMap;
    private Toolbar toolbar;
    /**
     * Last fix reported by the map's location listener. Each new SetCoord copies both values when
     * it is built, and they stay 0.0 until the first fix arrives.
     */
    double longitude, latitude;
    TextView tv_driver_name, tv_car_name, tv_car_number, tv_ajans_name, tv_toolbar_title;
    CircleImageView img_driver;
    RatingView rb_driver_rating;
    FloatingActionButton fab;
    /**
     * Filled from the driver-info response and passed to PaymentActivity when the trip ends. It
     * stays null if no driver info has been handled by then.
     */
    String profileImageUrl;
    private Location mCurrentLocation;
    /**
     * Read when the floating button is tapped, so the dialer gets the number from the latest
     * handled driver-info response.
     */
    String driver_mobile;

    /**
     * Pause in milliseconds between the end of one poll and the start of the next, so a status
     * update comes roughly every five seconds plus the request time.
     */
    int SETCORD_REPEAT_DELAY = 5000;
    /**
     * Set by result code 3 and never cleared in this class. From then on the map shows one
     * combined marker and no taxi markers.
     */
    boolean isTravelStarted = false;

    //Marker
    Bitmap taxiMarker, passengerMarker, driverPassengerMarker;

    //Call Backs
    AcceptorDriverInfo acceptorDriverInfo;
    CancelTaxiRequest cancelTaxiRequest;
    SetCoord setCoord;

    //Prefrence Manager
    PrefrenceManager prefrenceManager;
    /**
     * Replaced wholesale by poll results with codes 1, 2 and 6, and read by the location listener.
     * Stays null until the first such response.
     */
    ArrayList<DriverCoordinates> drivers_coordinates_list;
    /**
     * Created with the activity on the main thread, so the delayed runnable runs there and may
     * build and execute a new AsyncTask.
     */
    Handler handler_set_coord = new Handler();
    Button btn_call_driver;
    /**
     * Posted by SetCoord.onPostExecute after each handled response. Running it starts the next
     * poll, which keeps the polling going as a chain of single tasks.
     */
    Runnable runnable_set_coord = new Runnable() {
        @Override
        public void run() {
            repeatSetCoord();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics has to be set up before logUser sends the user details to it.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_travel);

        // Must be created before logUser and before any task is built, because their field
        // initializers read the session and profile id from it.
        prefrenceManager = new PrefrenceManager(this);

        logUser();

        // setLayoutDirection exists from API 17, which is the first level above JELLY_BEAN. The
        // screen is forced to right-to-left only when it would otherwise lay out left-to-right.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                && getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            getWindow();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_black_24dp));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_driver = findViewById(R.id.imageView3);
        tv_ajans_name = findViewById(R.id.textView_Ajanse_Name);
        tv_car_name = findViewById(R.id.textView_Car_Name);
        tv_car_number = findViewById(R.id.textView_Car_Number);
        tv_driver_name = findViewById(R.id.textView_Driver_Name);
        tv_toolbar_title = findViewById(R.id.toolbar_title);

        // The labels start empty and are filled only when a driver-info response with result_code
        // 1 arrives.
        tv_driver_name.setText("");
        tv_car_number.setText("");
        tv_car_name.setText("");
        tv_ajans_name.setText("");

        fab = findViewById(R.id.fab);
        // Hidden until a driver's mobile number has been read, so the dial button never opens the
        // dialer without a number.
        fab.hide();

        rb_driver_rating = findViewById(R.id.ratingBar);
        // Polling starts here, before the map or any location exists. This first request therefore
        // sends 0.0 for both coordinates.
        setCoord = new SetCoord();
        setCoord.execute();

        //Marker
        BitmapDrawable taxiDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.taxi_marker);
        Bitmap taxiBitmap = taxiDrawable.getBitmap();
        // Each marker bitmap is scaled once to 125 by 125 pixels, without filtering, and reused on
        // every redraw instead of being decoded per location change.
        taxiMarker = Bitmap.createScaledBitmap(taxiBitmap, 125, 125, false);

        BitmapDrawable passengerDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.passenger_marker);
        Bitmap passengerBitmap = passengerDrawable.getBitmap();
        passengerMarker = Bitmap.createScaledBitmap(passengerBitmap, 125, 125, false);

        BitmapDrawable driverPassengerDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.driver_and_passenger_maeker);
        Bitmap driverPassengerBitmap = driverPassengerDrawable.getBitmap();
        driverPassengerMarker = Bitmap.createScaledBitmap(driverPassengerBitmap, 125, 125, false);
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen, after a confirmed cancel too, ends the polling.
        setCoord.cancel(true);
        handler_set_coord.removeCallbacks(runnable_set_coord);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, and the toolbar's close icon calls it too. Nothing
        // is cancelled until the user picks the positive button, which starts CancelTaxiRequest,
        // and the negative button only closes the dialog.
        AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(this);
        builder_cancle_confirm.setPositiveButton("بلی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                cancelTaxiRequest = new CancelTaxiRequest();
                cancelTaxiRequest.execute();
            }
        });
        builder_cancle_confirm.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder_cancle_confirm.setTitle("لغو درخواست ");
        builder_cancle_confirm.setMessage("آیا میخواهید درخواست خود را لغو کنید ؟ ");
        // Not cancelable, so the user has to choose one of the two buttons.
        builder_cancle_confirm.setCancelable(false);
        builder_cancle_confirm.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map is set up only while a location provider is on. Otherwise the settings dialog is
        // shown, and the next onResume, for example on return from the settings screen, tries
        // again.
        if (isLocationEnable(this))
            setUpMapIfNeeded();
        // A new task is needed on every resume because an AsyncTask instance can be executed only
        // once, so the driver panel is refreshed each time the screen comes back.
        acceptorDriverInfo = new AcceptorDriverInfo();
        acceptorDriverInfo.execute();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {

            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setMyLocationEnabled(true);
        // Location changes are the only trigger for redrawing markers. A poll that replaces the
        // driver list shows on the map only at the next fix.
        mMap.setOnMyLocationChangeListener(myLocationChangeListener());
    }

    private GoogleMap.OnMyLocationChangeListener myLocationChangeListener() {
        return new GoogleMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                // The new fix is stored before redrawing, so the next SetCoord built by the
                // runnable reports it to the server.
                LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                // Every marker is removed and redrawn from scratch, so no stale taxi markers
                // remain from an older list.
                mMap.clear();

                Marker driver_marker = null;
                Marker passenger_marker = null;

                //Driver And Passenger Marker
                if (isTravelStarted && drivers_coordinates_list != null && !drivers_coordinates_list.isEmpty()) {
                    // The combined marker stands at the first driver of the last list received.
                    passenger_marker = mMap.addMarker(new MarkerOptions().position(new LatLng(drivers_coordinates_list.get(0).getLatitude(), drivers_coordinates_list.get(0).getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(driverPassengerMarker)));
                } else {
                    //Passenger Marker
                    passenger_marker = mMap.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromBitmap(passengerMarker)));
                }

                // Before the trip starts, a taxi marker is drawn for every driver in the list.
                // driver_marker ends up holding the last one added, and the camera frames that one
                // with the passenger.
                if (!isTravelStarted) {

                    if (drivers_coordinates_list != null && !drivers_coordinates_list.isEmpty()) {
                        if (drivers_coordinates_list.size() > 0) {

                            for (int i = 0; i < drivers_coordinates_list.size(); i++) {
                                driver_marker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(drivers_coordinates_list.get(i).getLatitude(), drivers_coordinates_list.get(i).getLongitude()))
                                        .icon(BitmapDescriptorFactory.fromBitmap(taxiMarker)));
                            }
                        }
                    }
                }
                // When no taxi marker was added, because the trip has started or the list is null
                // or empty, driver_marker is null and getPosition throws. The catch below then
                // animates to the user's own fix at zoom 13, so the combined marker is not framed.
                try {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    builder.include(driver_marker.getPosition());
                    builder.include(passenger_marker.getPosition());
                    LatLngBounds bounds = builder.build();
                    // Padding in pixels between the bounds and the map edge. For example, a
                    // passenger and one taxi are both kept 100 pixels inside the view.
                    int padding = 100;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    mMap.moveCamera(cu);

                } catch (Exception e) {
                    //Move Camera To User Position
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, 13.0f));
                }
            }

        };
    }

    /*Check Location if it is enable*/
    public boolean isLocationEnable(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        // A provider that throws is treated as off, the same as a disabled one.
        try {
            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
        }

        try {

            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }
        // Only when both GPS and network providers are off is the dialog shown. One of the two
        // being on is enough to return true.
        if (!gpsEnabled && !networkEnabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /*Restart the SetCoord task*/
    public void repeatSetCoord() {
        if (!setCoord.equals(null)) {
            setCoord.cancel(true);
            setCoord = null;
        }
        // The old task is cancelled and replaced because an AsyncTask instance cannot be executed
        // twice. The new instance also copies the current latitude and longitude when it is built.
        setCoord = new SetCoord();
        setCoord.execute();
    }

    /**
     * Called when the driver-info response cannot be handled, once the user closes the message.
     */
    public void repeatAcceptorDriverInfo() {
        if (!acceptorDriverInfo.equals(null)) {
            acceptorDriverInfo.cancel(true);
            acceptorDriverInfo = null;
        }
        // A fresh instance also reads the session and profile id again from the preference
        // manager.
        acceptorDriverInfo = new AcceptorDriverInfo();
        acceptorDriverInfo.execute();
    }

    /**
     * Called when the cancel response cannot be handled, once the user closes the message.
     */
    public void repeatCancleTaxiRequest() {

        if (!cancelTaxiRequest.equals(null)) {
            cancelTaxiRequest.cancel(true);
            cancelTaxiRequest = null;
        }
        // Sends the same cancel request again with the current session and profile id.
        cancelTaxiRequest = new CancelTaxiRequest();
        cancelTaxiRequest.execute();
    }


    //Send Data To Fabric
    private void logUser() {
        // The profile id is stored as an int in preferences and turned into text, because the
        // identifier is a string.
        Crashlytics.setUserIdentifier(String.valueOf(prefrenceManager.getProfileID()));
        Crashlytics.setUserEmail(prefrenceManager.getEmail());
        Crashlytics.setUserName(prefrenceManager.getFirstName() + " " + prefrenceManager.getLastName());
    }

    //This AsyncTask class will get Driver info like car number,Agency and etc....
    private class AcceptorDriverInfo extends AsyncTask<Void, Void, String> {

        private String method_name = "acceptorDriverInfo";
        /**
         * Field initializers run when the task object is built on the main thread, so each
         * execution sends the session and profile id current at that moment.
         */
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();
        private String param_json;
        private String result;
        String driverId, driverName, carName, carNumber, agencyName;

        public AcceptorDriverInfo() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The request body is a JSON object with the profile id and session id. Only the
                // id is logged.
                JSONObject json_object = new JSONObject();
                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                param_json = json_object.toString();
                Log.e(TAG + " Param AcceptorDriverInfo : ", "id: " + profile_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on the background thread. The response string is handed unchanged to
            // onPostExecute on the main thread.
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of AcceptorDriverInfo ", result);
            try {
                // Both unparseable text and a missing result_code throw here and go to the
                // connection-error path below.
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");


                // Only result_code 1 updates the panel. Other codes are ignored without a retry.
                // Missing keys or bad values throw and lead to a retry once the user closes the
                // message.
                if (result_code == 1) {
                    JSONObject driver_object = result_object.getJSONObject("driver_info");
                    driverId = driver_object.getString("id");
                    driverName = driver_object.getString("name");
                    // Read into the activity field rather than a task field, so the trip-end
                    // branch of SetCoord can forward it to PaymentActivity.
                    profileImageUrl = driver_object.getString("image");
                    carName = driver_object.getString("car_name");
                    carNumber = driver_object.getString("car_no");
                    agencyName = driver_object.getString("agency");

                    tv_driver_name.setText("نام راننده : " + driverName.toString());
                    tv_car_name.setText("ماشین : " + carName.toString());
                    // The car number is shown as received, without a label, unlike the other three
                    // lines.
                    tv_car_number.setText(carNumber.toString());
                    // Only the agency name is URL-decoded as UTF-8, so a plus sign becomes a space
                    // and percent escapes become characters. For example, "A+B%20C" shows as "A B
                    // C".
                    tv_ajans_name.setText("آژانس : " + URLDecoder.decode(agencyName.toString(), "UTF-8"));

                    img_driver.setVisibility(View.VISIBLE);

                    // The image is loaded only when the URL is not empty and not the literal text
                    // null in either case. Otherwise the view keeps whatever image the layout
                    // gives it.
                    if (!profileImageUrl.equals("null") & !profileImageUrl.equals("NULL") & !profileImageUrl.equals("")) {

                        Picasso.with(getApplicationContext())
                                .load(profileImageUrl)
                                .placeholder(R.mipmap.profile_image_placeholder_man)
                                .error(R.mipmap.profile_image_placeholder_man)
                                .into(img_driver);
                        // A saturation of 0 turns the driver image to greyscale. The filter is set
                        // on the view, so it covers the placeholder and error images as well.
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        img_driver.setColorFilter(filter);
                    }
                    // Read after the panel is filled. If "mobile" is missing, the panel stays
                    // filled, but the call button stays hidden and the task can be repeated.
                    driver_mobile = driver_object.getString("mobile");
                    fab.show();
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ACTION_DIAL only opens the dialer with the number filled in, and the
                            // user still has to place the call.
                            Intent i = new Intent(Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + driver_mobile));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        }
                    });

                    // avg_rate arrives as a string. A non-numeric value throws
                    // NumberFormatException and leads to the retry message.
                    float rate = Float.valueOf(driver_object.getString("avg_rate"));
                    // The bar is disabled and made non-clickable so the passenger cannot change
                    // the driver's shown rating.
                    rb_driver_rating.setRating(rate);
                    rb_driver_rating.setClickable(false);
                    rb_driver_rating.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on AcceptorDriverInfo onPostExecute", e.toString());
                // The runnable restarts this task through repeatAcceptorDriverInfo, which builds a
                // new instance because this one cannot run again.
                GetResponseFromServer.showConnectionError(TravelActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatAcceptorDriverInfo();
                    }
                });
            }
        }
    }

    private class CancelTaxiRequest extends AsyncTask<Void, Void, String> {

        private String method_name = "cancelTaxiRequest";
        private String session_id = prefrenceManager.getSessionID();
        private int profile_id = prefrenceManager.getProfileID();
        private String param_json;
        private String result;

        public CancelTaxiRequest() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json_object = new JSONObject();
                json_object.put("id", profile_id);
                json_object.put("session_id", session_id);
                param_json = json_object.toString();
                Log.e(TAG + " Param cancelTaxiRequest : ", "id: " + profile_id);

            } catch (Exception e) {
                e.printStackTrace();
            }
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of cancelTaxiRequest ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");


                // A successful cancel returns to MainActivity and finishes this screen, and
                // onDestroy then stops the polling.
                if (result_code == 1) {
                    Intent intent = new Intent(TravelActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (result_code == -1) {
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                } else if (result_code == -2) {
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                } else if (result_code == -3) {
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                } else if (result_code == -4) {
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage(result_object.getString("result_msg"));
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on AcceptorDriverInfo onPostExecute", e.toString());
                // A parse failure or missing result_msg offers a retry, which sends the cancel
                // request again through repeatCancleTaxiRequest.
                GetResponseFromServer.showConnectionError(TravelActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        repeatCancleTaxiRequest();
                    }
                });
            }
        }
    }

    private class SetCoord extends AsyncTask<Void, Void, String> {

        private String method_name = "setCoord";
        /**
         * Sent unchanged with every poll.
         */
        private int type = 1;
        private int profile_id = prefrenceManager.getProfileID();
        /**
         * Copied from the activity when the task is built, so x carries latitude and y carries
         * longitude as they were at that moment, not when the request is sent.
         */
        private double x = latitude;
        private double y = longitude;
        private String param_json;
        private String result;

        public SetCoord() {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                JSONObject json_object = new JSONObject();
                // The poll sends only the profile id, the type and the two coordinates, without a
                // session id.
                json_object.put("id", profile_id);
                json_object.put("type", type);
                json_object.put("x", x);
                json_object.put("y", y);


                param_json = json_object.toString();
                Log.e(TAG + " Param : ", param_json);

            } catch (Exception e) {
                e.printStackTrace();
            }
            result = GetResponseFromServer.getResponse(method_name, param_json);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e(TAG + " : Result of setCoord taxi ", result);
            try {
                JSONObject result_object = new JSONObject(result);
                int result_code = result_object.getInt("result_code");

                /*Show the driver cancelled message, update the drivers list
                * and call SetCoord again.*/
                if (result_code == 1) {


                    // The dialog's button returns to MainActivity. Until it is pressed, this
                    // branch keeps refreshing the driver list and polling; the dialog is shown once.
                    if (showCancelledAlert) {
                        showCancelledAlert = false;
                        AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                        builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                        builder_cancle_confirm.setTitle("خطا");
                        builder_cancle_confirm.setMessage("بنا به دلایلی راننده مسافرت خود را لغو کرده است");
                        builder_cancle_confirm.setCancelable(false);
                        builder_cancle_confirm.show();
                    }

                    // The list is replaced before parsing starts. If an entry is malformed, the
                    // exception leaves a partly filled list in place, and the catch below still
                    // schedules the next poll.
                    drivers_coordinates_list = new ArrayList<DriverCoordinates>();

                    JSONArray drivers_coordinates_json_list = result_object.getJSONArray("available_drivers");
                    for (int i = 0; i < drivers_coordinates_json_list.length(); i++) {
                        JSONObject jsonObject = drivers_coordinates_json_list.getJSONObject(i);
                        DriverCoordinates driverCoordinates_object = new DriverCoordinates(jsonObject.getInt("id")
                                , jsonObject.getDouble("x")
                                , jsonObject.getDouble("y"));

                        // Inserting at index i into a list that already holds i entries appends,
                        // so server order is kept and the first entry is the one the combined
                        // marker uses.
                        drivers_coordinates_list.add(i, driverCoordinates_object);
                    }
                    // Reached only after the whole array is parsed. A failure earlier goes to the
                    // catch, which schedules the next poll as well.
                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);

                }
                //Driver has arrived
                else if (result_code == 2) {
                    // On arrival the driver list keeps being refreshed and taxi markers keep
                    // showing, because isTravelStarted is still false.
                    drivers_coordinates_list = new ArrayList<DriverCoordinates>();

                    JSONArray drivers_coordinates_json_list = result_object.getJSONArray("available_drivers");
                    for (int i = 0; i < drivers_coordinates_json_list.length(); i++) {
                        JSONObject jsonObject = drivers_coordinates_json_list.getJSONObject(i);
                        DriverCoordinates driverCoordinates_object = new DriverCoordinates(jsonObject.getInt("id")
                                , jsonObject.getDouble("x")
                                , jsonObject.getDouble("y"));

                        drivers_coordinates_list.add(i, driverCoordinates_object);
                    }

                    // The dialog, sound and notification happen on the first code-2 response only.
                    // Later code-2 polls only update the list, toolbar and title.
                    if (showArrivedAlert) {
                        showArrivedAlert = false;
                        AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                        builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder_cancle_confirm.setTitle("");
                        builder_cancle_confirm.setMessage("تاکسی رسیده است. ");
                        builder_cancle_confirm.setCancelable(false);
                        builder_cancle_confirm.show();

                        // Tapping the notification reopens this activity with CLEAR_TOP, and
                        // FLAG_ONE_SHOT lets the pending intent be used only once.
                        Intent intent = new Intent(getApplicationContext(), TravelActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        PendingIntent pendingIntent = PendingIntent.getActivity(TravelActivity.this, 0 /* Request code */, intent,
                                PendingIntent.FLAG_ONE_SHOT);

                        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TravelActivity.this)
                                .setSmallIcon(R.mipmap.logo)
                                .setContentTitle("Evberex")
                                .setContentText("تاکسی رسیده است.")
                                .setAutoCancel(true).setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent)
                                .setNumber(1);



                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // A fixed notification id of 0 means any later notify with id 0 replaces
                        // this one instead of adding another.
                        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());




                    }

                    // Removing the icon and listener takes away the toolbar's close button. The
                    // hardware back key still reaches onBackPressed and its cancel dialog.
                    toolbar.setNavigationIcon(null);
                    toolbar.setNavigationOnClickListener(null);
                    // The next poll is scheduled before the title text is set.
                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
                    tv_toolbar_title.setText("راننده رسیده است");
                }
                //Travel has started
                else if (result_code == 3) {
                    // Code 3 does not refresh the driver list, so the combined marker stays at the
                    // first driver of the last list received with code 1, 2 or 6.
                    isTravelStarted = true;
                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
                    toolbar.setNavigationIcon(null);
                    toolbar.setNavigationOnClickListener(null);
                    tv_toolbar_title.setText("مسافرت شروع شده است.");

                }
                //Travel has finished, go to payment
                else if (result_code == 4) {
                    // The handler callback is removed before leaving, so no new poll starts while
                    // PaymentActivity opens.
                    tv_toolbar_title.setText("مسافرت خاتمه یافته است.");
                    setCoord.cancel(true);
                    handler_set_coord.removeCallbacks(runnable_set_coord);

                    Intent intent = new Intent(TravelActivity.this, PaymentActivity.class);
                    // profileImageUrl is passed as it stands here, and it is null if no
                    // driver-info response was ever handled.
                    intent.putExtra("profile_img_url", profileImageUrl);
                    startActivity(intent);
                    finish();
                } else if (result_code == 5) {
                    // Codes 5 and -5 stop polling at once and show the same dialog as code 1. Its
                    // button returns to MainActivity, and there is no flag because polling no
                    // longer repeats it.
                    setCoord.cancel(true);
                    handler_set_coord.removeCallbacks(runnable_set_coord);
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage("بنا به دلایلی راننده مسافرت خود را لغو کرده است");
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();

                }
                else if (result_code == 6) {


                    // Code 6 refreshes the driver list and keeps polling without touching the
                    // toolbar, title or any dialog.
                    drivers_coordinates_list = new ArrayList<DriverCoordinates>();

                    JSONArray drivers_coordinates_json_list = result_object.getJSONArray("available_drivers");
                    for (int i = 0; i < drivers_coordinates_json_list.length(); i++) {
                        JSONObject jsonObject = drivers_coordinates_json_list.getJSONObject(i);
                        DriverCoordinates driverCoordinates_object = new DriverCoordinates(jsonObject.getInt("id")
                                , jsonObject.getDouble("x")
                                , jsonObject.getDouble("y"));

                        drivers_coordinates_list.add(i, driverCoordinates_object);
                    }
                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);

                }
                else if (result_code == -1) {

                    // Codes -1 to -4 leave the list and screen unchanged and only schedule the
                    // next poll. A code not handled by any branch stops polling, since nothing
                    // posts the runnable again.
                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);

                } else if (result_code == -2) {

                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
                } else if (result_code == -3) {


                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
                }
                else if (result_code == -4) {

                    handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
                } else if (result_code == -5) {
                    setCoord.cancel(true);
                    handler_set_coord.removeCallbacks(runnable_set_coord);
                    AlertDialog.Builder builder_cancle_confirm = new AlertDialog.Builder(TravelActivity.this);
                    builder_cancle_confirm.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder_cancle_confirm.setTitle("خطا");
                    builder_cancle_confirm.setMessage("بنا به دلایلی راننده مسافرت خود را لغو کرده است");
                    builder_cancle_confirm.setCancelable(false);
                    builder_cancle_confirm.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG + " : Exeption on setCoord onPostExecute", e.toString());
                // Unlike the other two tasks, a failed poll shows no message. It quietly retries
                // after the same delay, so polling survives bad responses.
                handler_set_coord.postDelayed(runnable_set_coord, SETCORD_REPEAT_DELAY);
            }
        }
    }

}
