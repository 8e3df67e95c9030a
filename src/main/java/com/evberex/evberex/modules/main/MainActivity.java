/*
 * Runs the screen where a passenger picks and requests a ride. The map's camera target is the
 * origin: each time the camera stops, AreaInfoTask loads the address, services and nearby cars,
 * and choosing a service starts ServiceInfoTask, UpdateDriversTask and, once a destination exists,
 * CalculateTask, whose fare dialog sets cost. Destinations come back through onActivityResult from
 * the search or map screens and pass through setDestination. The request button checks credit,
 * then the distance from the device, then starts RequestTask, which the handler repeats until the
 * server reports a driver and TripActivity opens. The tasks share the activity's fields, reading
 * destinations, orderId, requestCount and payMethod when they run.
 */
package com.evberex.evberex.modules.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evberex.evberex.R;
import com.evberex.evberex.adapter.DrawerLayoutAdapter;
import com.evberex.evberex.adapter.ServiceInfoAdapter;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.AreaInfo;
import com.evberex.evberex.model.CalculateResponse;
import com.evberex.evberex.model.CalculateResponseItem;
import com.evberex.evberex.model.CancelEvberexRequestResponse;
import com.evberex.evberex.model.DrawerLayoutItem;
import com.evberex.evberex.model.RequestEvberexResponse;
import com.evberex.evberex.model.Service;
import com.evberex.evberex.model.ServiceInfo;
import com.evberex.evberex.model.ServiceInfoResponse;
import com.evberex.evberex.model.UpdateDriversInfo;
import com.evberex.evberex.model.Vehicle;
import com.evberex.evberex.modules.finance.CreditManagementActivity;
import com.evberex.evberex.modules.finance.IncreaseCreditDialog;
import com.evberex.evberex.modules.finance.IncreaseCreditDialogSimple;
import com.evberex.evberex.modules.finance.PaymentActivity;
import com.evberex.evberex.modules.free_trip.FreeTripActivity;
import com.evberex.evberex.modules.search.SearchActivity;
import com.evberex.evberex.modules.settings.SettingsActivity;
import com.evberex.evberex.modules.trip.MapActivity;
import com.evberex.evberex.modules.trip.TripActivity;
import com.evberex.evberex.modules.trip_history.TripHistoryActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.utils.Constants;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.utils.Utils;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;
import com.github.jksiezni.permissive.Permissive;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in home screen: the map's pin is the origin, the destinations come from the search
 * screen, and a ride is priced, paid for and requested here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener, DrawerLayoutAdapter.OnItemClickListener {

    /**
     * Request codes must stay distinct, because onActivityResult tells results apart only by them.
     */
    private final int INTENT_SEARCH_ORIGIN = 30;
    /**
     * Each destination has its own search code and map code, so a result always knows which slot
     * it fills.
     */
    private final int INTENT_SEARCH_DESTINATION = 31;
    private final int INTENT_SEARCH_SECOND_DESTINATION = 32;
    private final int INTENT_MAP_DESTINATION = 33;
    private final int INTENT_MAP_SECOND_DESTINATION = 34;
    private final int INTENT_PAY = 35;
    private final int INTENT_SETTINGS = 36;
    /**
     * An origin farther than this many metres from the device asks before requesting.
     */
    private static final float FAR_DISTANCE = 500;
    /**
     * Service type for which selectService may show KhattiRulesDialogFragment, when the saved
     * khatti value is 1.
     */
    private static final int LINE_SERVICE = 7;

    private CircularImageView imgAvatar;
    private DrawerLayout drawerLayout;
    private GoogleMap googleMap;
    private IranSansTextView txtAds;
    private IranSansTextView txtCost;
    private IranSansTextView txtCredit;
    private IranSansTextView txtDestination;
    private IranSansTextView txtName;
    private IranSansTextView txtOrigin;
    private IranSansTextView txtPayMethod;
    private IranSansTextView txtSecondDestination;
    private IranSansTextView txtService;
    /**
     * Built with the activity on the main thread, so the delayed repeat requests it runs may touch
     * views; the cancel button and onDestroy clear it.
     */
    private Handler handler = new Handler();
    /**
     * Null until a search or map result arrives; the second-destination row appears only after
     * this is set.
     */
    private LatLng destination;
    private LatLng secondDestination;
    /**
     * Kept so that a new destination removes the old pin before adding its own.
     */
    private Marker destinationMarker;
    private Marker secondDestinationMarker;
    /**
     * Car pins now on the map; showCars removes and replaces them all at once.
     */
    private List<Marker> carMarkers = new ArrayList<>();
    /**
     * The services of the last area result; while it is empty, tapping the service field does
     * nothing.
     */
    private List<Service> services = new ArrayList<>();
    private NumberFormat numberFormat;
    private ProfileManager profileManager;
    private RequestOptions avatarRequestOptions;
    /**
     * Null until the first area result offers a service; once set, it is never set back to null.
     */
    private Service selectedService;
    private ServiceInfoAdapter serviceInfoAdapter;

    /**
     * The fare picked in the calculation dialog, 0 when none is picked. A new origin or
     * destination resets it, and the wallet check and PaymentActivity read it.
     */
    private int cost;
    private int offer;
    /**
     * 0 while no order exists; RequestTask sends the full first request when it is 0 and a repeat
     * for this order otherwise.
     */
    private int orderId;
    /**
     * 1 shows and pays by wallet; any other value shows cash, and the shortfall dialog sets 2.
     */
    private int payMethod;
    /**
     * Starts at 1 for each new request and is raised before each repeat, so the first repeat sends
     * 2.
     */
    private int requestCount;
    /**
     * The newest request task, kept so the cancel button can stop it; each repeat and retry
     * replaces it.
     */
    private RequestTask requestTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The profile store comes first because payMethod below and setupView both read from it.
        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();
        // Shared by the first avatar load and the reload after settings, so both use the same size
        // and placeholder.
        avatarRequestOptions = new RequestOptions()
                .override(256, 256)
                .placeholder(R.drawable.user_placeholder)
                .dontAnimate();
        // Read before setupView, whose showPayMethod displays this value.
        payMethod = profileManager.getDefaultPay();
        setupView();
        // Only asks for the permission; getDeviceLocation checks it again on every call, so a
        // refusal just yields no device location.
        new Permissive.Request(Manifest.permission.ACCESS_FINE_LOCATION).execute(this);
    }

    private void setupView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_map);
        // The map arrives later in onMapReady; until then googleMap is null, which search guards
        // against.
        mapFragment.getMapAsync(this);

        // Find all views
        drawerLayout = findViewById(R.id.main_drawer_layout);
        txtOrigin = findViewById(R.id.main_txt_origin);
        txtDestination = findViewById(R.id.main_txt_destination);
        txtSecondDestination = findViewById(R.id.main_txt_second_destination);
        txtService = findViewById(R.id.main_txt_service);
        txtCost = findViewById(R.id.main_txt_cost);
        txtPayMethod = findViewById(R.id.main_txt_pay_method);
        txtAds = findViewById(R.id.main_txt_ads);
        imgAvatar = findViewById(R.id.drawer_trip_img_avatar);
        txtName = findViewById(R.id.drawer_trip_txt_name);
        txtCredit = findViewById(R.id.drawer_trip_txt_credit);
        IranSansTextView txtVersion = findViewById(R.id.drawer_trip_txt_version);
        RecyclerView rcvServiceInfo = findViewById(R.id.main_rcv_service_info);
        RecyclerView rcvItems = findViewById(R.id.drawer_trip_rcv_items);

        // Initialize views
        showPayMethod();
        serviceInfoAdapter = new ServiceInfoAdapter();
        // An empty list lets the list show before the first ServiceInfoTask result.
        serviceInfoAdapter.setList(new ArrayList<ServiceInfo>());
        rcvServiceInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvServiceInfo.setAdapter(serviceInfoAdapter);

        Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
        txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
        txtVersion.setText(getString(R.string.version_with_value, "2.2.1"));
        DrawerLayoutAdapter adapter = new DrawerLayoutAdapter(this, createDrawerLayoutItems());
        adapter.setOnItemClickListener(this);
        rcvItems.setHasFixedSize(true);
        rcvItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rcvItems.setAdapter(adapter);

        // Set Click-Listener
        txtOrigin.setOnClickListener(this);
        txtDestination.setOnClickListener(this);
        txtSecondDestination.setOnClickListener(this);
        txtService.setOnClickListener(this);
        txtCost.setOnClickListener(this);
        txtPayMethod.setOnClickListener(this);
        findViewById(R.id.main_btn_request).setOnClickListener(this);
        findViewById(R.id.main_btn_cancel_request).setOnClickListener(this);
        findViewById(R.id.main_txt_menu).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_terms).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_increase_credit).setOnClickListener(this);
        findViewById(R.id.drawer_trip_img_avatar).setOnClickListener(this);
        findViewById(R.id.drawer_trip_txt_name).setOnClickListener(this);
    }

    /**
     * The order here is the drawer's order; each id is matched again in onClick(DrawerLayoutItem).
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
        items.add(new DrawerLayoutItem(R.id.drawer_btn_settings, R.string.mi_information_outline,
                getString(R.string.settings)));
        return items;
    }

    @Override
    public void onClick(DrawerLayoutItem item) {
        switch (item.getId()) {
            case R.id.drawer_btn_credit_management:
                // SERVICE is -1 when no service has been chosen yet.
                startActivity(new Intent(this, CreditManagementActivity.class)
                        .putExtra("SERVICE", selectedService == null ? -1 : selectedService.getType()));
                break;
            case R.id.drawer_btn_trip_history:
                startActivity(new Intent(this, TripHistoryActivity.class));
                break;
            case R.id.drawer_btn_free_trip:
                startActivity(new Intent(this, FreeTripActivity.class));
                break;
            case R.id.drawer_btn_nasr_news:
                // The page address is the base address, a slash and the user's id.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getNasrNewsUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_support:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getHelpUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_btn_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getApplicationContext(), R.raw.map_style));
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setTiltGesturesEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        // Set before the first camera move, so that move ends in onCameraIdle and starts the first
        // AreaInfoTask.
        googleMap.setOnCameraIdleListener(this);
        Location location = getDeviceLocation();
        // Without a known location the map opens on Tehran.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location == null ? new LatLng(35.6892, 51.3890)
                : new LatLng(location.getLatitude(), location.getLongitude()), 15));
    }

    /**
     * The pin stays in the middle of the map, so each new camera target is a new origin, which
     * needs a new price.
     */
    @Override
    public void onCameraIdle() {
        cost = 0;
        txtCost.setText(R.string.see_price);
        // The task takes the current target now, so later camera moves do not change what it asks
        // about.
        new AreaInfoTask(getOrigin()).execute();
    }

    /**
     * Reads the map, so it runs on the main thread only; tasks take its value when they are built.
     */
    private LatLng getOrigin() {
        return googleMap.getCameraPosition().target;
    }

    @SuppressLint("MissingPermission")
    private Location getDeviceLocation() {
        // Without the fine-location permission there is no device location, which every caller
        // treats as unknown.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The last GPS fix is preferred and the network fix is the fallback; both may be null.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_txt_origin:
                // States 0, 1 and 2 go with the origin, destination and second-destination fields,
                // and the request code routes each result back.
                search(0, INTENT_SEARCH_ORIGIN);
                break;
            case R.id.main_txt_destination:
                search(1, INTENT_SEARCH_DESTINATION);
                break;
            case R.id.main_txt_second_destination:
                search(2, INTENT_SEARCH_SECOND_DESTINATION);
                break;
            case R.id.main_txt_service:
                if (!services.isEmpty()) {
                    // Opens with the current service type, or 0 when none is chosen.
                    new ServicesDialog(this, services, selectedService == null ? 0 : selectedService.getType(), 0, 0) {
                        @Override
                        public void onServiceSelected(Service service) {
                            selectService(service);
                        }
                    }.show();
                }
                break;
            case R.id.main_txt_cost:
                // Pricing needs both a destination and a service, so a tap before either is
                // ignored.
                if (destination != null && selectedService != null) calculate();
                break;
            case R.id.main_txt_pay_method:
                // PaymentActivity gets the current fare, method and offer; its OK result brings
                // back the method and offer.
                startActivityForResult(new Intent(this, PaymentActivity.class)
                        .putExtra("COST", cost)
                        .putExtra("PAY_METHOD", payMethod)
                        .putExtra("OFFER", offer)
                        .putExtra("SERVICE", selectedService == null ? 0 : selectedService.getType())
                        .putExtra("IS_IN_TRIP", false), INTENT_PAY);
                break;
            case R.id.main_btn_request:
                if (selectedService != null) checkCreditAndRequest();
                break;
            case R.id.main_btn_cancel_request:
                // The pending repeat is removed too, so no new RequestTask starts after the server
                // is told to cancel.
                if (requestTask != null) requestTask.cancel(true);
                handler.removeCallbacksAndMessages(null);
                new CancelRequestTask().execute();
                break;
            case R.id.main_txt_menu:
                drawerLayout.openDrawer(Utils.getLayoutDirection(this));
                break;
            case R.id.drawer_trip_txt_terms:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("URL", Utils.getPrivacyUrl(this) + "/" + profileManager.getId()));
                break;
            case R.id.drawer_trip_txt_increase_credit:
                new IncreaseCreditDialog(this).show();
                break;
            case R.id.drawer_trip_img_avatar:
            case R.id.drawer_trip_txt_name:
                startActivityForResult(new Intent(this, SettingsActivity.class), INTENT_SETTINGS);
                break;
        }
    }

    private void search(int state, int requestCode) {
        // getOrigin reads the map, so searching waits for onMapReady.
        if (googleMap == null) return;
        startActivityForResult(new Intent(this, SearchActivity.class)
                .putExtra("CAMERA_POSITION", getOrigin())
                .putExtra("SEARCH_STATE", state), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK payment result carries new values; each falls back to the current one when
        // its extra is missing.
        if (requestCode == INTENT_PAY && resultCode == RESULT_OK) {
            payMethod = data.getIntExtra("PAY_METHOD", payMethod);
            offer = data.getIntExtra("OFFER", offer);
            showPayMethod();
        } else if (requestCode == INTENT_SETTINGS) {
            txtName.setText(profileManager.getFirstName() + " " + profileManager.getLastName());
            Glide.with(this).load(profileManager.getAvatar()).apply(avatarRequestOptions).into(imgAvatar);
        } else if (requestCode == INTENT_SEARCH_ORIGIN && resultCode == RESULT_OK) {
            // Moving the camera ends in onCameraIdle, which reprices from the new origin.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom((LatLng) data.getParcelableExtra("SEARCH_RESULT"), 15));
        } else if (requestCode == INTENT_SEARCH_DESTINATION || requestCode == INTENT_SEARCH_SECOND_DESTINATION) {
            boolean second = requestCode == INTENT_SEARCH_SECOND_DESTINATION;
            // For destinations any result other than OK, including backing out of the search, goes
            // on to the map picker.
            if (resultCode == RESULT_OK) {
                setDestination(second, (LatLng) data.getParcelableExtra("SEARCH_RESULT"));
            } else {
                // The search screen leaves picking on the map to this screen.
                startActivityForResult(new Intent(this, MapActivity.class)
                        .putExtra("TRIP_EDIT_MODE", second ? Constants.TRIP_ADD_SECOND_DESTINATION : Constants.TRIP_ADD_DESTINATION)
                        .putExtra("CAMERA_POSITION", getOrigin()), second ? INTENT_MAP_SECOND_DESTINATION : INTENT_MAP_DESTINATION);
            }
        } else if ((requestCode == INTENT_MAP_DESTINATION || requestCode == INTENT_MAP_SECOND_DESTINATION) && resultCode == RESULT_OK) {
            // The map picker returns its point under CAMERA_POSITION, not SEARCH_RESULT.
            setDestination(requestCode == INTENT_MAP_SECOND_DESTINATION, (LatLng) data.getParcelableExtra("CAMERA_POSITION"));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is shut.
        if (drawerLayout.isDrawerOpen(Utils.getLayoutDirection(this))) {
            drawerLayout.closeDrawer(Utils.getLayoutDirection(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Replaces the pin of the chosen slot, then clears the old fare and reprices at once.
     */
    private void setDestination(boolean second, LatLng point) {
        if (second) {
            secondDestination = point;
            if (secondDestinationMarker != null) secondDestinationMarker.remove();
            secondDestinationMarker = createMarker(point, R.mipmap.ic_pin_second_destination);
        } else {
            destination = point;
            if (destinationMarker != null) destinationMarker.remove();
            destinationMarker = createMarker(point, R.mipmap.ic_pin_destination);
            // The second destination can be chosen only after the first is set.
            findViewById(R.id.main_ll_second_destination).setVisibility(View.VISIBLE);
        }
        // A new point needs a new price.
        cost = 0;
        txtCost.setText(R.string.see_price);
        // Prices straight away even with no service chosen, in which case type 0 is sent.
        calculate();
    }

    /** A point not chosen is sent as 0, 0. */
    private static double latitude(LatLng point) {
        return point == null ? 0 : point.latitude;
    }

    private static double longitude(LatLng point) {
        return point == null ? 0 : point.longitude;
    }

    /**
     * Needs the map to be ready, since it adds the pin to googleMap.
     */
    private Marker createMarker(LatLng point, int icon) {
        return googleMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    private void selectService(Service service) {
        selectedService = service;
        txtService.setText(service.getName());
        // The rules dialog shows for the line service only while the saved value is 1; the dialog
        // stores 0 when it is created, so it does not show again unless the value is set back to
        // 1.
        if (service.getType() == LINE_SERVICE && profileManager.getKhatti() == 1) {
            new KhattiRulesDialogFragment(this).show();
        }
        // Both tasks take the origin now; the fare is repriced only if a destination exists.
        new ServiceInfoTask(service.getType(), getOrigin()).execute();
        new UpdateDriversTask(service.getType(), getOrigin()).execute();
        if (destination != null) calculate();
    }

    private void calculate() {
        new CalculateTask(getOrigin(), selectedService == null ? 0 : selectedService.getType()).execute();
    }

    private void showCars(List<Vehicle> vehicles) {
        // Old pins go first, so a null list leaves the map with no car pins.
        for (Marker marker : carMarkers) marker.remove();
        carMarkers.clear();
        if (vehicles == null) return;
        // The pin picture follows the chosen service type, or type 1 when none is chosen.
        int icon = Utils.getServicePicture(selectedService == null ? 1 : selectedService.getType());
        for (Vehicle vehicle : vehicles) {
            carMarkers.add(createMarker(new LatLng(vehicle.getX(), vehicle.getY()), icon));
        }
    }

    private void showPayMethod() {
        txtPayMethod.setText(payMethod == 1 ? R.string.wallet : R.string.cash);
    }

    /**
     * Paying from a wallet that holds less than the cost offers to top it up or to pay cash.
     */
    private void checkCreditAndRequest() {
        // Example: with credit 20,000 and cost 35,000 the dialog asks for 15,000 more. With no
        // fare picked cost is 0, so the check passes unless credit is negative.
        if (payMethod == 1 && profileManager.getCredit() < cost) {
            IncreaseCreditDialogSimple dialog = new IncreaseCreditDialogSimple(this, getString(R.string.not_enough_credit),
                    cost - profileManager.getCredit());
            dialog.setPositiveButton(new IncreaseCreditDialogSimple.DialogClickListenerSimple() {
                @Override
                public void onClick(IncreaseCreditDialogSimple dialog) {
                    // Choosing this switches to cash (2) and goes on with the request without a
                    // top-up.
                    payMethod = 2;
                    showPayMethod();
                    checkLocationAndRequest();
                }
            });
            dialog.show();
        } else {
            checkLocationAndRequest();
        }
    }

    private void checkLocationAndRequest() {
        Location location = getDeviceLocation();
        if (location == null) {
            // With no device location the user must confirm before the request goes out.
            new RequestEvberexWithoutGPSDialog(this) {
                @Override
                void onConfirmClicked() {
                    request();
                }
            }.show();
            return;
        }
        float[] distance = new float[1];
        LatLng origin = getOrigin();
        // The distance in metres from the device to the map's origin lands in distance[0].
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), origin.latitude, origin.longitude, distance);
        // E.g. 650 m asks the user first, while 400 m requests at once.
        if (distance[0] > FAR_DISTANCE) {
            new RequestEvberexWithFarDistanceDialog(this, distance[0]) {
                @Override
                void onConfirmClicked() {
                    request();
                }

                // Dismissing sends nothing and leaves the screen idle.
                @Override
                void onDismissClicked() {
                }
            }.show();
        } else {
            request();
        }
    }

    private void request() {
        // Resetting orderId makes the first RequestTask send the full request, and the first wait
        // is 0.
        orderId = 0;
        requestCount = 1;
        showSearching(true);
        // selectedService is non-null here because the request button needs it and nothing sets it
        // back to null.
        requestTask = new RequestTask(getOrigin(), selectedService.getType(), 0);
        requestTask.execute();
    }

    private void showSearching(boolean searching) {
        // The request button and the searching row are never shown together.
        findViewById(R.id.main_btn_request).setVisibility(searching ? View.GONE : View.VISIBLE);
        findViewById(R.id.main_ll_searching).setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that credit changed on another screen shows on return.
        txtCredit.setText(getString(R.string.credit_with_rial_value, numberFormat.format(profileManager.getCredit())));
    }

    @Override
    protected void onDestroy() {
        // Stops a scheduled repeat from starting a request after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Loads the address, the advertisement, the services and the cars around the origin.
     */
    private class AreaInfoTask extends AsyncTask<Object, Object, AreaInfo> {

        private LatLng origin;
        private WebServices webServices;

        private AreaInfoTask(LatLng origin) {
            this.origin = origin;
        }

        @Override
        protected AreaInfo doInBackground(Object... objects) {
            // Runs off the main thread, so it uses the origin taken at construction instead of
            // reading the map.
            return webServices.getAreaInfo(origin.latitude, origin.longitude);
        }

        @Override
        protected void onPostExecute(AreaInfo areaInfo) {
            super.onPostExecute(areaInfo);
            txtOrigin.setText(areaInfo.getAdd());
            txtAds.setText(areaInfo.getAds());
            // A missing list counts as no services.
            services = areaInfo.getAvailebles() == null ? new ArrayList<Service>() : areaInfo.getAvailebles();
            Service stillOffered = null;
            // On a match the new Service object replaces the old one, without rerunning the
            // service tasks.
            for (Service service : services) {
                if (selectedService != null && service.getType() == selectedService.getType()) stillOffered = service;
            }
            // If the chosen type is gone, or nothing was chosen, the first service is chosen,
            // which loads its details, cars and fare; an empty list leaves the old choice as it
            // is.
            if (stillOffered == null && !services.isEmpty()) {
                selectService(services.get(0));
            } else if (stillOffered != null) {
                selectedService = stillOffered;
            }
            // Drawn after the choice above, so the pins use the chosen service's picture; the
            // UpdateDriversTask from selectService may replace them later.
            showCars(areaInfo.getDrivers());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The WebServices object is built on the main thread before doInBackground and handed
            // to a ConnectionManager together with this task, whose callbacks below react to
            // failures.
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    // Dialogs are shown only while the activity is not finishing.
                    if (!MainActivity.this.isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    new AreaInfoTask(origin).execute();
                }
            };
        }
    }

    /**
     * Loads the cars of the chosen service around the origin.
     */
    private class UpdateDriversTask extends AsyncTask<Object, Object, UpdateDriversInfo> {

        private LatLng origin;
        private int type;
        private WebServices webServices;

        private UpdateDriversTask(int type, LatLng origin) {
            this.type = type;
            this.origin = origin;
        }

        @Override
        protected UpdateDriversInfo doInBackground(Object... objects) {
            // Asks for cars of the type captured when the task was built, even if the choice has
            // changed since.
            return webServices.getUpdatedDrivers(origin.latitude, origin.longitude, type);
        }

        @Override
        protected void onPostExecute(UpdateDriversInfo updateDriversInfo) {
            super.onPostExecute(updateDriversInfo);
            // Replaces whatever pins the area result drew.
            showCars(updateDriversInfo.getVehicles());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!MainActivity.this.isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    new UpdateDriversTask(type, origin).execute();
                }
            };
        }
    }

    /**
     * Loads the details of the chosen service at the origin.
     */
    private class ServiceInfoTask extends AsyncTask<Object, Object, ServiceInfoResponse> {

        private LatLng origin;
        private int type;
        private WebServices webServices;

        private ServiceInfoTask(int type, LatLng origin) {
            this.type = type;
            this.origin = origin;
        }

        @Override
        protected ServiceInfoResponse doInBackground(Object... objects) {
            // Type and origin are those captured when the service was chosen.
            return webServices.getServiceInfo(type, origin.latitude, origin.longitude);
        }

        @Override
        protected void onPostExecute(ServiceInfoResponse serviceInfoResponse) {
            super.onPostExecute(serviceInfoResponse);
            // The new list replaces the old one, and the notify call redraws the rows.
            serviceInfoAdapter.setList(serviceInfoResponse.getInfo());
            serviceInfoAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!MainActivity.this.isFinishing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    new ServiceInfoTask(type, origin).execute();
                }
            };
        }
    }

    /**
     * Prices the route from the origin through the chosen destinations; the fare picked in the
     * dialog becomes the cost.
     */
    private class CalculateTask extends AsyncTask<Object, Object, CalculateResponse> {

        private CircularProgressDialog progressDialog;
        private LatLng origin;
        private int type;
        private WebServices webServices;

        private CalculateTask(LatLng origin, int type) {
            this.origin = origin;
            this.type = type;
        }

        @Override
        protected CalculateResponse doInBackground(Object... objects) {
            // The destinations are read from the fields at run time, so a destination set
            // meanwhile is included.
            return webServices.calculate(origin.latitude, origin.longitude, latitude(destination), longitude(destination),
                    latitude(secondDestination), longitude(secondDestination), false, type, null);
        }

        @Override
        protected void onPostExecute(CalculateResponse calculateResponse) {
            super.onPostExecute(calculateResponse);
            // The progress dialog from onPreExecute closes before the fare dialog opens.
            progressDialog.dismiss();
            txtDestination.setText(calculateResponse.getAdd());
            // The second address is shown only when a second destination exists.
            if (secondDestination != null) txtSecondDestination.setText(calculateResponse.getAdd2());
            // cost changes only when a row is tapped; closing the dialog otherwise leaves it
            // unchanged.
            new CollectionInfoDialog(MainActivity.this, calculateResponse.getItems(), new CollectionInfoDialog.DialogOnItemClickListener() {
                @Override
                public void onDialogItemClick(CalculateResponseItem item) {
                    cost = item.getCost();
                    // E.g. 45000 shows with the locale's digit grouping, as 45,000 in English
                    // locales.
                    txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(cost)));
                }
            }).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the call and closed in onPostExecute or onError.
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!MainActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    new CalculateTask(origin, type).execute();
                }
            };
        }
    }

    /**
     * The first request sends every point; while the server answers 1 (still searching) the same
     * order is asked again after its wait, from the same origin and service, and 2 (a driver
     * accepted) opens the trip.
     */
    private class RequestTask extends AsyncTask<Object, Object, RequestEvberexResponse> {

        private LatLng origin;
        private int type;
        private int wait;
        private WebServices webServices;

        private RequestTask(LatLng origin, int type, int wait) {
            this.origin = origin;
            this.type = type;
            this.wait = wait;
        }

        @Override
        protected RequestEvberexResponse doInBackground(Object... objects) {
            // orderId is 0 only before the server has answered the first request.
            if (orderId == 0) {
                // The first point is where the phone is; the origin and destinations follow.
                Location location = getDeviceLocation();
                // Without a device location the phone's point goes as 0, 0.
                return webServices.requestEvberex(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude(),
                        origin.latitude, origin.longitude, latitude(destination), longitude(destination),
                        latitude(secondDestination), longitude(secondDestination), false, type, payMethod);
            }
            // Repeats send the order id, the attempt count and the last wait instead of the
            // destinations.
            return webServices.requestEvberexRepeat(origin.latitude, origin.longitude, orderId, type, requestCount, wait);
        }

        @Override
        protected void onPostExecute(final RequestEvberexResponse response) {
            super.onPostExecute(response);
            // Code 2 opens the trip with the driver and order ids and closes this screen.
            if (response.getResult_code() == 2) {
                startActivity(new Intent(MainActivity.this, TripActivity.class)
                        .putExtra("DRIVER_ID", response.getDriver_id())
                        .putExtra("ORDER_ID", response.getOrder_id()));
                finish();
            } else {
                // Any other code keeps the order id and schedules the next attempt after the
                // server's wait in seconds, e.g. 5 gives 5000 ms.
                orderId = response.getOrder_id();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through the handler, and the new task is stored
                        // so cancel can reach it.
                        requestCount++;
                        requestTask = new RequestTask(origin, type, response.getWait());
                        requestTask.execute();
                    }
                }, response.getWait() * 1000L);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!MainActivity.this.isFinishing()) {
                        // A failed request returns the screen to idle before the error dialog.
                        showSearching(false);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    showSearching(true);
                    // The retry keeps the same wait, orderId and count, so a failure on the first
                    // request resends it in full and a later failure repeats the same order.
                    requestTask = new RequestTask(origin, type, wait);
                    requestTask.execute();
                }
            };
        }
    }

    /**
     * Cancels the order being searched for and returns the screen to idle.
     */
    private class CancelRequestTask extends AsyncTask<Object, Object, CancelEvberexRequestResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected CancelEvberexRequestResponse doInBackground(Object... objects) {
            // Sends the current orderId, which is still 0 if the server has not yet answered.
            return webServices.cancelEvberexRequest(orderId);
        }

        @Override
        protected void onPostExecute(CancelEvberexRequestResponse response) {
            super.onPostExecute(response);
            progressDialog.dismiss();
            // The screen returns to idle with no order.
            orderId = 0;
            showSearching(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(MainActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            new ConnectionManager(webServices, MainActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!MainActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        // On failure the screen also returns to idle, while the order id is kept.
                        showSearching(false);
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // A new task is built because an AsyncTask can be executed only once.
                    new CancelRequestTask().execute();
                }
            };
        }
    }
}
