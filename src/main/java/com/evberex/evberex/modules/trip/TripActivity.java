/*
 * Shows a running ride to the rider: a map with origin, destination and driver pins, driver and
 * car details, and a side drawer with profile, credit and navigation entries. Startup runs
 * onCreate, which binds views and asks for the map, then onMapReady, which styles the map and
 * starts GetTripTask; that task fills tripData, draws the pins, saves the trip info as JSON in
 * preferences and starts TripService. While the activity is resumed, SetTravelReceiver takes local
 * broadcasts and moves the driver pin, but only once tripData is present. Destination edits and
 * the round-trip toggle pass through confirmation dialogs, MapActivity results and background
 * tasks that call the server and then recreate the activity so the trip is loaded again.
 * Cancelling clears the saved trip, stops the service and restarts MainActivity in a fresh task.
 */
package com.evberex.evberex.modules.trip;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.jksiezni.permissive.PermissionsGrantedListener;
import com.github.jksiezni.permissive.PermissionsRefusedListener;
import com.github.jksiezni.permissive.Permissive;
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
import com.google.gson.Gson;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.evberex.evberex.R;
import com.evberex.evberex.adapter.DrawerLayoutAdapter;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.DrawerLayoutItem;
import com.evberex.evberex.model.DriverLocation;
import com.evberex.evberex.model.SetTravelResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.model.TripInfoResponse;
import com.evberex.evberex.modules.finance.IncreaseCreditDialog;
import com.evberex.evberex.modules.finance.PaymentActivity;
import com.evberex.evberex.modules.free_trip.FreeTripActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.settings.SettingsActivity;
import com.evberex.evberex.modules.trip_history.TripHistoryActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.service.TripService;
import com.evberex.evberex.utils.Constants;
import com.evberex.evberex.utils.GuideHelper;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.Utils;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;
import com.evberex.evberex.widgets.MaterialIconTextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class TripActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        DrawerLayoutAdapter.OnItemClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult routes each returning screen by
     * these values, and the add and edit codes for one stop lead to the same server destination
     * type.
     */
    private final int INTENT_PAY = 20;
    private final int INTENT_SETTINGS = 21;
    private final int INTENT_ADD_DESTINATION = 22;
    private final int INTENT_EDIT_DESTINATION = 23;
    private final int INTENT_ADD_SECOND_DESTINATION = 24;
    private final int INTENT_EDIT_SECOND_DESTINATION = 25;

    private CircularImageView imgAvatar;
    private AppCompatImageView imgCar;
    private CircularImageView imgDriver;
    private DrawerLayout drawerLayout;
    private GoogleMap googleMap;
    private IranSansTextView txtCarName;
    private IranSansTextView txtCarNumber;
    private IranSansTextView txtCredit;
    private IranSansTextView txtDestinationAddress;
    private IranSansTextView txtDriverName;
    private IranSansTextView txtMessage;
    private IranSansTextView txtName;
    private IranSansTextView txtOriginAddress;
    private IranSansTextView txtSecondDestinationAddress;
    private LinearLayout llDestinationAddress;
    private LinearLayout llSecondDestinationAddress;
    private MaterialIconTextView txtAddSecondDestination;
    private MaterialIconTextView txtOriginButton;
    /**
     * Locale-aware formatter used for the credit shown in the drawer, both when the view is built
     * and on every resume.
     */
    private NumberFormat numberFormat;
    /**
     * Pins stay null until created; destinationMarker and secondDestinationMarker stay null when
     * the loaded trip has no such stop, and GetTripTask picks its camera framing from which of
     * them are null.
     */
    private Marker destinationMarker;
    private Marker driverMarker;
    private Marker secondDestinationMarker;
    private ProfileManager profileManager;
    private RequestOptions avatarRequestOptions;

    /**
     * Both come from the launching intent and fall back to 0 when the extra is missing; they
     * identify the trip in every server call and are passed on to TripService and PaymentActivity.
     */
    private int driverId;
    private int orderId;
    /**
     * Padding in pixels around the bounds used by zoomOutToMarkers, so the pins are not drawn at
     * the screen edge.
     */
    private int mapPadding;
    /**
     * Null until the first GetTripTask response arrives; the receiver, click handlers and the
     * round-trip task all read it.
     */
    private TripInfoResponse tripData;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so driver updates
     * are only applied while the activity is in front.
     */
    private SetTravelReceiver setTravelReceiver;
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        // Missing extras give 0 for both ids, and that 0 is then sent to the server as is.
        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        // A third of the screen width is reserved on each side of the fitted bounds: a 1440 px
        // wide screen gives 1440 * 0.35 = 504 px, truncated by the int cast.
        mapPadding = (int) (getResources().getDisplayMetrics().widthPixels * 0.35);

        profileManager = new ProfileManager(this);

        numberFormat = NumberFormat.getInstance();
        // Shared by the drawer avatar and the driver photo: images are decoded at 256 by 256, show
        // a placeholder while loading and skip the fade animation.
        avatarRequestOptions = new RequestOptions()
                .override(256, 256)
                .placeholder(R.drawable.user_placeholder)
                .dontAnimate();

        // Must come after profileManager, numberFormat and avatarRequestOptions are set, because
        // setupView reads all three when filling the drawer.
        setupView();

        // Only built here; the receiver starts listening in onResume, which runs after onCreate.
        setTravelReceiver = new SetTravelReceiver();
        intentFilter = new IntentFilter("com.evberex.evberex.SET_TRAVEL");
    }

    /**
     * Below KitKat the window is left as is. From KitKat on, the status bar is made translucent so
     * content draws under it; the toolbar margin and drawer header padding are then pushed down by
     * the status bar height so they are not covered.
     */
    private void configWindow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        );

        LinearLayout llToolbar = findViewById(R.id.trip_ll_toolbar);
        LinearLayout llHeader = findViewById(R.id.drawer_trip_ll_header);

        // The cast requires the toolbar's parent in the layout to be a RelativeLayout; any other
        // parent would throw a ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llToolbar.getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();
        llToolbar.setLayoutParams(layoutParams);

        // Adds the status bar height to the header's existing top padding instead of replacing it,
        // so the padding set in the layout is kept.
        llHeader.setPadding(
                llHeader.getPaddingLeft(),
                llHeader.getPaddingTop() + getStatusBarHeight(),
                llHeader.getPaddingRight(),
                llHeader.getPaddingBottom()
        );

        // The light status bar flag only exists from Marshmallow on, so older versions stop here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        View decorView = getWindow().getDecorView();
        // Clears only the light status bar bit and keeps every other visibility flag, so status
        // bar icons are drawn light over the translucent bar.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Builds the drawer rows in display order; each row holds a view id that
     * onClick(DrawerLayoutItem) matches, a string resource used as the icon glyph, and a title.
     */
    private List<DrawerLayoutItem> createDrawerLayoutItems() {
        List<DrawerLayoutItem> items = new ArrayList<>();
        items.add(new DrawerLayoutItem(R.id.drawer_btn_credit_management, R.string.mi_coin,
                getString(R.string.payment_management)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_trip_history, R.string.mi_history,
                getString(R.string.trip_history)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_free_trip, R.string.mi_gift,
                getString(R.string.free_trip)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_nasr_news, R.string.mi_newspaper,
                getString(R.string.nasr_news)));
        items.add(new DrawerLayoutItem(R.id.drawer_btn_support, R.string.mi_help_circle_outline,
                getString(R.string.help_and_support)));
        return items;
    }

    /**
     * Needs googleMap to be set, so it is only reached from GetTripTask and the receiver, which
     * both run after onMapReady; rotation is in degrees and turns the pin icon.
     */
    private Marker createMarker(double latitude, double longitude, float rotation, int resourceId) {
        return googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .rotation(rotation)
                .icon(BitmapDescriptorFactory.fromResource(resourceId)));
    }

    /**
     * Asks for fine location at runtime through Permissive; when granted it turns on the map's own
     * location dot, and when refused it only shows a short toast and the trip screen keeps
     * working.
     */
    private void enableMyLocation() {
        new Permissive.Request(Manifest.permission.ACCESS_FINE_LOCATION)
                .whenPermissionsGranted(new PermissionsGrantedListener() {
                    @Override
                    public void onPermissionsGranted(String[] permissions) {
                        // googleMap is assigned in onMapReady before this request is made, so it
                        // is not null here.
                        googleMap.setMyLocationEnabled(true);
                    }
                })
                .whenPermissionsRefused(new PermissionsRefusedListener() {
                    @Override
                    public void onPermissionsRefused(String[] permissions) {
                        Toast.makeText(
                                TripActivity.this,
                                getString(R.string.gps_permission_denied),
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                })
                .execute(TripActivity.this);
    }

    /**
     * Binds every view, fills the drawer from the stored profile, wires all click listeners to
     * this activity and shows a guide on the payment row; the map is requested first but arrives
     * later through onMapReady.
     */
    private void setupView() {
        // Create map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.trip_map);
        // The map is delivered asynchronously to onMapReady; until then googleMap is null and no
        // pin can be drawn.
        mapFragment.getMapAsync(this);

        // Config window if api version >= kitkat
        configWindow();

        // Find all views
        drawerLayout = findViewById(R.id.trip_drawer_layout);
        txtMessage = findViewById(R.id.trip_txt_message);
        txtDriverName = findViewById(R.id.trip_txt_driver_name);
        txtCarName = findViewById(R.id.trip_txt_car_name);
        txtCarNumber = findViewById(R.id.trip_txt_car_number);
        txtOriginAddress = findViewById(R.id.trip_txt_origin_address);
        txtDestinationAddress = findViewById(R.id.trip_txt_destination_address);
        txtSecondDestinationAddress = findViewById(R.id.trip_txt_second_destination_address);
        txtOriginButton = findViewById(R.id.trip_txt_origin_button);
        txtAddSecondDestination = findViewById(R.id.trip_txt_add_second_destination);
        llDestinationAddress = findViewById(R.id.trip_ll_destination);
        llSecondDestinationAddress = findViewById(R.id.trip_ll_second_destination);
        imgDriver = findViewById(R.id.trip_img_driver);
        imgCar = findViewById(R.id.trip_img_car);
        imgAvatar = findViewById(R.id.drawer_trip_img_avatar);
        txtName = findViewById(R.id.drawer_trip_txt_name);
        txtCredit = findViewById(R.id.drawer_trip_txt_credit);
        IranSansTextView txtVersion = findViewById(R.id.drawer_trip_txt_version);
        RecyclerView rcvItems = findViewById(R.id.drawer_trip_rcv_items);

        // Initialize views
        Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
        // Name is first and last name joined by one space, as also done after returning from
        // settings.
        txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
        // Credit is read from the stored profile and grouped by numberFormat before being placed
        // into the formatted string resource.
        txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));
        txtVersion.setText(getString(R.string.version_with_value, "2.2.1"));

        // Drawer row clicks are delivered to onClick(DrawerLayoutItem) on this activity.
        DrawerLayoutAdapter adapter = new DrawerLayoutAdapter(this, createDrawerLayoutItems());
        adapter.setOnItemClickListener(this);
        // The drawer list has a fixed set of rows, so its size never changes with content.
        rcvItems.setHasFixedSize(true);
        rcvItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvItems.setAdapter(adapter);

        // Set Click-Listener
        txtOriginButton.setOnClickListener(this);
        txtAddSecondDestination.setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_terms).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_increase_credit).setOnClickListener(this);
        findViewById(R.id.trip_txt_edit_destination).setOnClickListener(this);
        findViewById(R.id.trip_txt_edit_second_destination).setOnClickListener(this);
        findViewById(R.id.trip_txt_remove_second_destination).setOnClickListener(this);
        findViewById(R.id.trip_ll_share).setOnClickListener(this);
        findViewById(R.id.trip_ll_payment_management).setOnClickListener(this);
        findViewById(R.id.trip_ll_call).setOnClickListener(this);
        findViewById(R.id.trip_ll_cancel).setOnClickListener(this);
        findViewById(R.id.trip_txt_menu).setOnClickListener(this);
        findViewById(R.id.trip_txt_driver_location).setOnClickListener(this);
        findViewById(R.id.drawer_trip_img_avatar).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_name).setOnClickListener(this);

        // Points a guide at the payment row using the pay option texts; justOnce is chained before
        // show.
        GuideHelper.getInstance(this)
                .justOnce()
                .primaryText(getString(R.string.pay_and_pay_options))
                .secondaryText(getString(R.string.pay_options_guide))
                .show(findViewById(R.id.trip_ll_payment_management));
    }

    /**
     * Both camera helpers centre on a point at zoom level 15; this one animates and is used when
     * the rider taps the driver location button.
     */
    private void animateCameraToLatLng(LatLng latLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Jumps without animation; used for the initial framing after the trip loads.
     */
    private void moveCameraToLatLng(LatLng latLng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Frames every given pin with mapPadding around them; the two callers pass two or three
     * markers, so the bounds always hold at least two points.
     */
    private void zoomOutToMarkers(Marker... markers) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), mapPadding));
    }

    /**
     * Reads the platform dimension named status_bar_height; if the resource id is not found the
     * result stays 0 and no extra offset is applied.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_PAY && resultCode == RESULT_OK) {
            // Missing extras fall back to the values already held, so a partial result only
            // changes what it carries; only the in-memory tripData is updated here.
            tripData.getTrip_info().setPayment_method(data.getIntExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method()));
            tripData.getTrip_info().setOffer(data.getIntExtra("OFFER", tripData.getTrip_info().getOffer()));
        } else if (requestCode == INTENT_SETTINGS) {
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
            Glide.with(TripActivity.this).load(profileManager.getAvatar())
                    .apply(avatarRequestOptions).into(imgAvatar);
        } else if (requestCode == INTENT_ADD_DESTINATION && resultCode == RESULT_OK) {
            // Adding and editing the first destination both send type 1 with the picked point; the
            // server call and a rebuild follow in EditDestinationTask.
            LatLng destination = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(destination, 1).execute();
        } else if (requestCode == INTENT_EDIT_DESTINATION && resultCode == RESULT_OK) {
            LatLng destination = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(destination, 1).execute();
        } else if (requestCode == INTENT_ADD_SECOND_DESTINATION && resultCode == RESULT_OK) {
            // Adding and editing the second destination both send type 2.
            LatLng destination = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(destination, 2).execute();
        } else if (requestCode == INTENT_EDIT_SECOND_DESTINATION && resultCode == RESULT_OK) {
            LatLng destination = data.getParcelableExtra("CAMERA_POSITION");
            new EditDestinationTask(destination, 2).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer side follows the layout direction, so in a right-to-left layout it opens and
        // closes from the right.
        if (drawerLayout.isDrawerOpen(Utils.getLayoutDirection(this))) {
            drawerLayout.closeDrawer(Utils.getLayoutDirection(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Trip actions here read tripData, and the edit actions read the destination pins, which
        // GetTripTask fills.
        switch (view.getId()) {
            // Tapping either the avatar or the name opens settings with the same request code, so
            // both lead to the same refresh in onActivityResult.
            case R.id.drawer_trip_img_avatar:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_trip_txt_name:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_trip_txt_increase_credit:
                IncreaseCreditDialog increaseCreditDialog = new IncreaseCreditDialog(this);
                increaseCreditDialog.show();
                break;
            case R.id.drawer_trip_txt_terms:
                // The page address is the privacy URL with the profile id appended after a slash.
                startActivity(new Intent(TripActivity.this, WebViewActivity.class)
                        .putExtra("URL", Utils.getPrivacyUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.trip_ll_call:
                // Gives the support dialog the driver's mobile number and the support value from
                // the trip response.
                TripSupportDialog supportDialog = new TripSupportDialog(this,
                        tripData.getDriver_info().getMobile(),
                        tripData.getDriver_info().getSupport());
                supportDialog.show();
                break;
            case R.id.trip_ll_cancel:
                // The dialog is subclassed inline so that its cancel button starts CancelTripTask
                // with the reason the rider chose.
                CancelTripDialog cancelTripDialog = new CancelTripDialog(this) {
                    @Override
                    public void onCancelClick(String reason) {
                        new CancelTripTask(reason).execute();
                    }
                };
                cancelTripDialog.show();
                break;
            case R.id.trip_ll_payment_management:
                // Opens payment with the trip cost, current payment method and offer; the chosen
                // method and offer come back through INTENT_PAY.
                startActivityForResult(new Intent(this, PaymentActivity.class)
                        .putExtra("COST", tripData.getTrip_info().getCost())
                        .putExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method())
                        .putExtra("OFFER", tripData.getTrip_info().getOffer())
                        .putExtra("DRIVER_ID", driverId)
                        .putExtra("ORDER_ID", orderId)
                        .putExtra("IS_IN_TRIP", true), INTENT_PAY);
                break;
            case R.id.trip_ll_share:
                // The share text is the fixed share message, a newline and the trip link; the
                // subject is left null.
                String subject = null;
                String text = getString(R.string.share_trip_text) + "\n" + tripData.getTrip_info().getLink();
                ShareCompat.IntentBuilder.from(this)
                        .setChooserTitle(R.string.share_your_trip)
                        .setType("text/plain")
                        .setSubject(subject)
                        .setText(text)
                        .startChooser();
                break;
            case R.id.trip_txt_add_second_destination:
                // Adding a second stop opens MapActivity at the current camera centre, since there
                // is no pin yet to start from.
                CustomDialog addSecondDestinationDialog = new CustomDialog(this,
                        getString(R.string.add_second_destination),
                        getString(R.string.do_you_want_to_add_second_destination));
                addSecondDestinationDialog.setCancelable(true);
                addSecondDestinationDialog.setPositiveButton(getString(R.string.yes),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(TripActivity.this.getBaseContext(), MapActivity.class)
                                        .putExtra("TRIP_EDIT_MODE", Constants.TRIP_ADD_SECOND_DESTINATION)
                                        .putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target),
                                        INTENT_ADD_SECOND_DESTINATION);
                            }
                        });
                addSecondDestinationDialog.setNegativeButton(getString(R.string.no),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                addSecondDestinationDialog.show();
                break;
            case R.id.trip_txt_driver_location:
                // The driver pin only exists after the first travel broadcast, so before that the
                // button does nothing.
                if (driverMarker != null)
                    animateCameraToLatLng(driverMarker.getPosition());
                break;
            case R.id.trip_txt_edit_destination:
                // Editing the first destination opens MapActivity at the current destination pin.
                CustomDialog editDestinationDialog = new CustomDialog(this,
                        getString(R.string.edit_destination),
                        getString(R.string.do_you_want_to_edit_destination));
                editDestinationDialog.setCancelable(true);
                editDestinationDialog.setPositiveButton(getString(R.string.yes),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                // destinationMarker is read when the rider confirms, not when the
                                // dialog is built.
                                startActivityForResult(new Intent(TripActivity.this.getBaseContext(), MapActivity.class)
                                        .putExtra("TRIP_EDIT_MODE", Constants.TRIP_EDIT_DESTINATION)
                                        .putExtra("CAMERA_POSITION", destinationMarker.getPosition()),
                                        INTENT_EDIT_DESTINATION);
                            }
                        });
                editDestinationDialog.setNegativeButton(getString(R.string.no),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                editDestinationDialog.show();
                break;
            case R.id.trip_txt_edit_second_destination:
                // Editing the second destination opens MapActivity at the second destination pin.
                CustomDialog editSecondDestinationDialog = new CustomDialog(this,
                        getString(R.string.edit_second_destination),
                        getString(R.string.do_you_want_to_edit_second_destination));
                editSecondDestinationDialog.setCancelable(true);
                editSecondDestinationDialog.setPositiveButton(getString(R.string.yes),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                startActivityForResult(new Intent(TripActivity.this.getBaseContext(), MapActivity.class)
                                        .putExtra("TRIP_EDIT_MODE", Constants.TRIP_EDIT_SECOND_DESTINATION)
                                        .putExtra("CAMERA_POSITION", secondDestinationMarker.getPosition()),
                                        INTENT_EDIT_SECOND_DESTINATION);
                            }
                        });
                editSecondDestinationDialog.setNegativeButton(getString(R.string.no),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                editSecondDestinationDialog.show();
                break;
            // Opens the drawer on the side given by the layout direction, matching onBackPressed.
            case R.id.trip_txt_menu:
                drawerLayout.openDrawer(Utils.getLayoutDirection(this));
                break;
            case R.id.trip_txt_origin_button:
                // The origin button has two roles decided by the first destination's X2: at 0 it
                // offers to add a destination, otherwise it offers to flip the round-trip setting.
                if (tripData.getTrip_info().getX2() == 0) {
                    CustomDialog addDestinationDialog = new CustomDialog(this,
                            getString(R.string.add_destination),
                            getString(R.string.do_you_want_to_add_destination));
                    addDestinationDialog.setCancelable(true);
                    addDestinationDialog.setPositiveButton(getString(R.string.yes),
                            new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    startActivityForResult(new Intent(TripActivity.this.getBaseContext(), MapActivity.class)
                                            .putExtra("TRIP_EDIT_MODE", Constants.TRIP_ADD_DESTINATION)
                                            .putExtra("CAMERA_POSITION", googleMap.getCameraPosition().target),
                                            INTENT_ADD_DESTINATION);
                                }
                            });
                    addDestinationDialog.setNegativeButton(getString(R.string.no),
                            new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    addDestinationDialog.show();
                } else {
                    // With a destination present the button toggles round trip; GetTripTask shows
                    // it green when round_trip is 1.
                    CustomDialog toggleRoundTripDialog = new CustomDialog(this,
                            getString(R.string.change_round_trip),
                            getString(R.string.do_you_want_to_change_round_trip));
                    toggleRoundTripDialog.setCancelable(true);
                    toggleRoundTripDialog.setPositiveButton(getString(R.string.yes),
                            new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                    new ToggleRoundTripTask().execute();
                                }
                            });
                    toggleRoundTripDialog.setNegativeButton(getString(R.string.no),
                            new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    toggleRoundTripDialog.show();
                }
                break;
            case R.id.trip_txt_remove_second_destination:
                // Removing the second stop needs confirmation before any server call.
                CustomDialog removeSecondDestinationDialog = new CustomDialog(this,
                        getString(R.string.delete_second_destination),
                        getString(R.string.do_you_want_to_delete_second_destination));
                removeSecondDestinationDialog.setCancelable(true);
                removeSecondDestinationDialog.setPositiveButton(getString(R.string.yes),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                                // Sends (0, 0) as the second destination, the same zero value that
                                // GetTripTask reads as no second stop when X3 is not above 0.
                                new EditDestinationTask(new LatLng(0.0, 0.0), 2).execute();
                            }
                        });
                removeSecondDestinationDialog.setNegativeButton(getString(R.string.no),
                        new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                removeSecondDestinationDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DrawerLayoutItem item) {
        switch (item.getId()) {
            case R.id.drawer_btn_credit_management:
                // Same payment launch as the payment row in the trip panel, with the same request
                // code and extras.
                startActivityForResult(new Intent(this, PaymentActivity.class)
                        .putExtra("COST", tripData.getTrip_info().getCost())
                        .putExtra("PAY_METHOD", tripData.getTrip_info().getPayment_method())
                        .putExtra("OFFER", tripData.getTrip_info().getOffer())
                        .putExtra("DRIVER_ID", driverId)
                        .putExtra("ORDER_ID", orderId)
                        .putExtra("IS_IN_TRIP", true), INTENT_PAY);
                break;
            case R.id.drawer_btn_free_trip:
                startActivity(new Intent(this, FreeTripActivity.class));
                break;
            case R.id.drawer_btn_jazb:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getHelpUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_nasr_news:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getNasrNewsUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
            case R.id.drawer_btn_support:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getHelpUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_trip_history:
                startActivity(new Intent(this, TripHistoryActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Map colours come from a raw JSON style resource.
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Runs after googleMap is assigned, because the grant listener writes to it.
        enableMyLocation();

        // Request data: its pins need the map.
        new GetTripTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister broadcast receivers.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(setTravelReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh credit
        if (txtCredit != null) {
            txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));
        }

        // Register broadcast receivers.
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(setTravelReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the cancel reason to the server, then stops the trip service and returns to the main
     * screen; the saved trip is cleared before the request starts.
     */
    private class CancelTripTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private String reason;

        private CancelTripTask(String reason) {
            this.reason = reason;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            // webServices is created in onPreExecute, which runs on the main thread before this
            // background call.
            return webServices.cancelTrip(reason);
        }

        @Override
        protected void onPostExecute(SimpleResponse cancelTripResponse) {
            super.onPostExecute(cancelTripResponse);
            progressDialog.dismiss();
            stopService(new Intent(getApplicationContext(), TripService.class));
            // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back from the main screen
            // cannot return to this cancelled trip.
            startActivity(new Intent(getApplicationContext(), MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage,
                                    int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    // The error dialog is shown only while the activity is not finishing, so no
                    // dialog is attached to a window being torn down.
                    if (!TripActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    // A fresh task is built for retry because an AsyncTask instance can only be
                    // executed once; the same reason is sent again.
                    new CancelTripTask(reason).execute();
                }
            };

            // The trip saved by GetTripTask is cleared under the same preference file and key.
            SharedPreferences preferences = getSharedPreferences("SAVE_TRIP", Context.MODE_PRIVATE);
            String tripString = preferences.getString("TRIP_INFO", "");
            // Only clears when more than two characters are stored: an empty string (0) or an
            // empty JSON object "{}" (2) is left as it is.
            if (tripString.length() > 2) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("TRIP_INFO", "");
                editor.apply();
            }
        }
    }

    /**
     * Sends a new point for one destination to the server and then rebuilds the activity; type 1
     * is the first destination and type 2 the second.
     */
    private class EditDestinationTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private LatLng latLng;
        private int type;
        private WebServices webServices;

        private EditDestinationTask(LatLng latLng, int type) {
            this.latLng = latLng;
            this.type = type;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            // Sends the trip ids, the destination type and the point's latitude and longitude.
            return webServices.editDestination(driverId, orderId, type,
                    latLng.latitude, latLng.longitude);
        }

        @Override
        protected void onPostExecute(SimpleResponse editDestinationResponse) {
            super.onPostExecute(editDestinationResponse);
            progressDialog.dismiss();
            // Rebuilds the activity so GetTripTask runs again once its map is ready and redraws the
            // rows and pins from the server's current trip. This happens whatever the response holds.
            TripActivity.this.recreate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage,
                                    int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    // Same guard as the other tasks: the spinner is dismissed and the error dialog
                    // shown only while the activity is alive.
                    if (!TripActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    // Retries with a new task holding the same point and type.
                    new EditDestinationTask(latLng, type).execute();
                }
            };
        }
    }

    /**
     * Loads the trip for driverId and orderId, stores it in tripData and preferences, fills the
     * driver panel, draws the stop pins, frames the camera and starts TripService; onMapReady
     * starts it, so googleMap is ready when pins are created.
     */
    private class GetTripTask extends AsyncTask<Object, Object, TripInfoResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @SuppressWarnings("unchecked")
        @Override
        protected TripInfoResponse doInBackground(Object... objects) {
            // Fetches the trip off the main thread with the ids read in onCreate.
            return webServices.getTrip(driverId, orderId);
        }

        @Override
        protected void onPostExecute(TripInfoResponse tripInfoResponse) {
            super.onPostExecute(tripInfoResponse);
            // Once this is set the receiver starts accepting driver updates, and the click
            // handlers can read trip details.
            tripData = tripInfoResponse;
            Gson gson = new Gson();
            // The trip info is saved as JSON under SAVE_TRIP and TRIP_INFO, and CancelTripTask
            // clears the same entry.
            String tripString = gson.toJson(tripInfoResponse.getTrip_info());
            SharedPreferences.Editor editor = getSharedPreferences("SAVE_TRIP", Context.MODE_PRIVATE).edit();
            editor.putString("TRIP_INFO", tripString);
            editor.apply();
            Log.e("saved", "trip_saved");
            Glide.with(TripActivity.this).load(tripInfoResponse.getDriver_info().getDriver_image())
                    .apply(avatarRequestOptions).into(imgDriver);
            // The car photo uses its own options: a car placeholder and a 400 by 200 decode size.
            Glide.with(TripActivity.this).load(tripInfoResponse.getDriver_info().getCar_image())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.car_placeholder)
                            .override(400, 200)
                            .dontAnimate())
                    .into(imgCar);
            txtDriverName.setText(tripInfoResponse.getDriver_info().getName());
            txtCarName.setText(tripInfoResponse.getDriver_info().getCar_name());
            txtCarNumber.setText(tripInfoResponse.getDriver_info().getCar_no());
            txtOriginAddress.setText(tripInfoResponse.getTrip_info().getStart_add());
            // The origin pin is always drawn, with no rotation.
            Marker originMarker = createMarker(tripInfoResponse.getTrip_info().getX1(),
                    tripInfoResponse.getTrip_info().getY1(), 0, R.mipmap.ic_pin_origin);
            // An X2 above 0 means there is a first destination: its row and pin are shown and the
            // origin button turns into the round-trip toggle.
            if (tripInfoResponse.getTrip_info().getX2() > 0)  {
                txtOriginButton.setText(R.string.mi_swap_vertical);
                // Green when round_trip is 1, the light text colour otherwise, so the button shows
                // the current round-trip state.
                txtOriginButton.setTextColor(tripInfoResponse.getTrip_info().getRound_trip() == 1 ?
                        ContextCompat.getColor(TripActivity.this.getBaseContext(), R.color.lightGreen600) :
                        ContextCompat.getColor(TripActivity.this.getBaseContext(), R.color.lightTextColor));
                txtDestinationAddress.setText(tripInfoResponse.getTrip_info().getDistance_add());
                llDestinationAddress.setVisibility(View.VISIBLE);
                destinationMarker = createMarker(tripInfoResponse.getTrip_info().getX2(),
                        tripInfoResponse.getTrip_info().getY2(), 0, R.mipmap.ic_pin_destination);
            }
            // An X3 above 0 means there is a second destination: the add button is hidden and its
            // row and pin are shown instead.
            if (tripInfoResponse.getTrip_info().getX3() > 0) {
                txtAddSecondDestination.setVisibility(View.GONE);
                txtSecondDestinationAddress.setText(tripInfoResponse.getTrip_info().getDistance2_add());
                llSecondDestinationAddress.setVisibility(View.VISIBLE);
                secondDestinationMarker = createMarker(tripInfoResponse.getTrip_info().getX3(),
                        tripInfoResponse.getTrip_info().getY3(), 0, R.mipmap.ic_pin_second_destination);
            }
            // The bottom panel stays hidden until trip details are filled in.
            findViewById(R.id.trip_ll_bottom).setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            // Framing depends on how many pins exist: only the origin centres on it at zoom 15,
            // origin and destination fit both, and with a second stop all three are fitted.
            if (destinationMarker == null)
                moveCameraToLatLng(originMarker.getPosition());
            else if (secondDestinationMarker == null)
                zoomOutToMarkers(originMarker, destinationMarker);
            else
                zoomOutToMarkers(originMarker, destinationMarker, secondDestinationMarker);
            // Starts TripService with the same ids; calling this again after each rebuild delivers
            // a new start command to it.
            startService(new Intent(TripActivity.this.getApplicationContext(), TripService.class)
                    .putExtra("DRIVER_ID", driverId)
                    .putExtra("ORDER_ID", orderId));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage,
                                    int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    // Same guard as the other tasks: the error dialog is shown only while the
                    // activity is not finishing.
                    if (!TripActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    // Leaving from the error dialog closes this screen, since it cannot work
                    // without trip data.
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // Retries with a new task because each AsyncTask runs only once.
                    new GetTripTask().execute();
                }
            };
        }
    }

    /**
     * Receives "com.evberex.evberex.SET_TRAVEL" local broadcasts carrying a SetTravelResponse under
     * TRAVEL_DATA. It updates the status message and the driver pin.
     */
    private class SetTravelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (tripData == null) {
                return;
            }

            SetTravelResponse travelResponse = (SetTravelResponse)
                    intent.getSerializableExtra("TRAVEL_DATA");
            if (travelResponse == null) {
                return;
            }

            // Result codes 1, 2 and 3 update the message and the driver pin; every other code
            // leaves the screen unchanged.
            switch (travelResponse.getResult_code()) {
                case 1:
                case 2:
                case 3:
                    txtMessage.setText(travelResponse.getResult_msg());
                    DriverLocation location = travelResponse.getDriver_location();
                    // The first update creates the driver pin with an icon chosen from the trip
                    // type; later updates move and rotate that same pin, so only one driver pin
                    // exists.
                    if (driverMarker == null) {
                        driverMarker = createMarker(location.getX(), location.getY(), location.getDegree(),
                                Utils.getServicePicture(tripData.getTrip_info().getType()));
                    } else {
                        driverMarker.setPosition(new LatLng(location.getX(), location.getY()));
                        driverMarker.setRotation(location.getDegree());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Flips the round-trip flag on the server, then rebuilds the activity so GetTripTask reloads
     * the trip and recolours the origin button.
     */
    private class ToggleRoundTripTask extends AsyncTask<Object, Object, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @SuppressWarnings("unchecked")
        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            // Sends the opposite of the current flag: 1 - 0 = 1 turns round trip on, and 1 - 1 = 0
            // turns it off.
            return webServices.toggleRoundTrip(driverId, orderId,
                    1 - tripData.getTrip_info().getRound_trip());
        }

        @Override
        protected void onPostExecute(SimpleResponse toggleRoundTripResponse) {
            super.onPostExecute(toggleRoundTripResponse);
            progressDialog.dismiss();
            // Rebuilds the activity whatever the response holds, so the shown state is read back
            // from the server.
            TripActivity.this.recreate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(TripActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, TripActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage,
                                    int resultCode, String resultMessage,
                                    CustomDialog dialog) {
                    // Same guard as the other tasks: the spinner is dismissed and the error dialog
                    // shown only while the activity is alive.
                    if (!TripActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    // Retries with a new task, which reads the round-trip flag from tripData
                    // again.
                    new ToggleRoundTripTask().execute();
                }
            };
        }
    }
}
