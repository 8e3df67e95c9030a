/*
 * Robolectric tests of the main map screen, built on AppTest. Each test signs in against the
 * BackendServer stub, acts through the phone helper by view id name or by visible text, and checks
 * both the screen and what the stub recorded. The private helpers chain common steps.
 * chooseDestination runs the search flow and returns the fare text, selectService opens the
 * service list and taps a row, and tapWhileRefreshing taps a row just after its adapter is
 * invalidated. map reaches the GoogleMap inside a SupportMapFragment of the top activity. Trip and
 * order state is set on the stub before signIn in the tests that need past or pending orders.
 */
package com.evberex.evberex.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.R;
import com.evberex.evberex.modules.finance.CreditManagementActivity;
import com.evberex.evberex.modules.finance.PaymentActivity;
import com.evberex.evberex.modules.free_trip.FreeTripActivity;
import com.evberex.evberex.modules.search.SearchActivity;
import com.evberex.evberex.modules.settings.SettingsActivity;
import com.evberex.evberex.modules.trip.MapActivity;
import com.evberex.evberex.modules.trip.TripActivity;
import com.evberex.evberex.modules.trip_history.TripHistoryActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTest {

    /**
     * Casts the top activity to FragmentActivity and the fragment under id to SupportMapFragment.
     * It only works while a screen holding that map fragment is on top. Otherwise the cast throws,
     * or a null fragment fails on getMap.
     */
    private GoogleMap map(int id) {
        return ((SupportMapFragment) ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    /** Chooses Milad tower as the destination by typing, then its first fare, whose text it gives. */
    private String chooseDestination() {
        phone.click("main_txt_destination");
        phone.type("search_edt", "میلاد");
        // Waits a second before tapping, because the result row is found by its text and must
        // already be on screen.
        phone.waitSeconds(1);
        phone.clickText("برج میلاد");
        // Asserts that search has closed and the main screen is back before its fare row is read.
        phone.top(MainActivity.class);
        String cost = phone.text("item_service_info_cost");
        // The fare is read before this tap, so the returned text is the one that was on screen
        // when the destination was chosen.
        phone.click("layout");
        return cost;
    }

    /**
     * Keeps the row view at adapter position 0, marks the whole list changed, then clicks the kept
     * row before any layout pass. The tap therefore lands on a holder whose position is not yet
     * known again. The list must have a laid-out row at position 0, or
     * findViewHolderForAdapterPosition returns null.
     */
    private void tapWhileRefreshing(String listId, int rowId) {
        RecyclerView list = phone.view(listId);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        list.getAdapter().notifyDataSetChanged();
        row.findViewById(rowId).performClick();
        phone.settle();
    }

    /**
     * Scrolls and settles before the holder lookup, because findViewHolderForAdapterPosition only
     * returns rows that are laid out. position is zero-based, so 1 is the second row.
     */
    private void selectService(int position) {
        phone.click("main_txt_service");
        RecyclerView list = phone.view("services_rcv");
        list.scrollToPosition(position);
        phone.settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        phone.settle();
    }

    @Test
    public void choosingThePoints() {
        signIn(MOBILE, PASSWORD);
        phone.click("main_txt_destination");
        SearchActivity search = phone.top(SearchActivity.class);
        // The search screen's title must read as choosing the destination.
        assertEquals(phone.text("title"), search.getString(R.string.choose_destination));
        phone.type("search_edt", "میلاد");
        phone.waitSeconds(1);
        phone.clickText("برج میلاد");
        phone.top(MainActivity.class);
        assertEquals("نزدیک برج میلاد", phone.text("main_txt_destination"));

        // Picking on the map: the search screen gives way to the map, whose centre is the point.
        phone.back();
        // Back on the main screen, the second destination field opens search again, and its map
        // option leads to MapActivity.
        phone.click("main_txt_second_destination").click("search_ll_pick_from_map");
        phone.top(MapActivity.class);
        // Moving the camera sets the map centre, which submit sends back as the chosen point.
        map(R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.8040, 51.4340), 15));
        phone.click("map_btn_submit");
        phone.top(MainActivity.class);
        assertEquals("نزدیک میدان تجریش", phone.text("main_txt_second_destination"));
        // Markers are counted by icon resource, so only the two destination pins count and any
        // other markers are ignored.
        int pins = 0;
        for (com.google.android.gms.maps.model.Marker marker : map(R.id.main_map).getMarkers()) {
            int icon = marker.getIcon().getResourceId();
            if (icon == R.mipmap.ic_pin_destination || icon == R.mipmap.ic_pin_second_destination) pins++;
        }
        assertEquals(2, pins);
    }

    @Test
    public void recentPlacesComeFromPastTrips() {
        // A finished order placed before sign-in gives the account a past trip, whose destination
        // then shows among recent places.
        BackendServer.Order order = server.placeOrder(user, 1, 35.6892, 51.3890, 35.6997, 51.3380);
        server.driverAccept(order.id);
        server.driverFinish(order.id);
        // Clearing the pending receipt lets sign-in land on the main screen rather than the
        // receipt, which SplashTest shows for a finished order.
        user.receiptPending = null;
        signIn(MOBILE, PASSWORD);
        phone.click("main_txt_destination");
        // A tap that lands while a list is refreshed, before its next layout, is dropped.
        tapWhileRefreshing("search_rcv_recent_places", R.id.item_recent_place_ll_root);
        phone.type("search_edt", "میلاد");
        phone.waitSeconds(1);
        tapWhileRefreshing("search_rcv_places", R.id.item_place_ll_root);
        // Still being on the search screen proves that both refreshed taps were dropped.
        phone.top(SearchActivity.class);
        // An empty query brings back the recent places list, where the past trip's destination is
        // tapped by its text.
        phone.type("search_edt", "");
        phone.clickText("نزدیک میدان آزادی");
        phone.top(MainActivity.class);
        assertEquals("نزدیک میدان آزادی", phone.text("main_txt_destination"));

        // A failed lookup of the tapped place leaves no progress dialog behind its error.
        phone.click("layout").click("main_txt_destination");
        phone.type("search_edt", "میلاد");
        phone.waitSeconds(1);
        // The next request named place_coord fails at the stub, so the tap below hits the error
        // path.
        server.breakNext("place_coord");
        phone.clickText("برج میلاد");
        // Every dialog shown so far is checked. A progress dialog that opened and then closed
        // passes; one still showing fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof CircularProgressDialog && dialog.isShowing());
    }

    @Test
    public void choosingAServiceShowsItsDetailsAndTheLineRulesOnce() {
        signIn(MOBILE, PASSWORD);
        selectService(1);
        assertEquals("ویژه", phone.text("main_txt_service"));
        // The whole screen text is the failure message, so a missing fare shows what was on screen
        // instead.
        assertTrue(phone.screen(), phone.screen().contains("12000 ریال"));

        selectService(5);
        assertEquals("خطی", phone.text("main_txt_service"));
        // Row 5 brings up a rules dialog, found by its link view and closed with ok.
        phone.view("link");
        phone.click("ok");
        // Switching to another service and back to row 5 must not show the rules dialog a second
        // time.
        selectService(0);
        selectService(5);
        assertEquals(null, phone.dialog());
    }

    @Test
    public void thePriceIsTheChosenFareUntilTheOriginMoves() {
        signIn(MOBILE, PASSWORD);
        String fare = chooseDestination();
        // The fare is the assertion message, so a failure shows the text that lacked the rial
        // suffix.
        assertTrue(fare, fare.endsWith("ریال"));
        assertEquals(fare, phone.text("main_txt_cost"));
        // Moving the main map moves the origin, which drops the cost label back to the see-price
        // prompt.
        map(R.id.main_map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7009, 51.3912), 15));
        phone.settle();
        assertEquals(Phone.context().getString(R.string.see_price), phone.text("main_txt_cost"));
    }

    @Test
    public void payingFromAWalletTooSmallOffersCash() {
        // defaultPay 1 makes the wallet the starting pay method, as the next assertion checks.
        user.defaultPay = 1;
        signIn(MOBILE, PASSWORD);
        assertEquals(Phone.context().getString(R.string.wallet), phone.text("main_txt_pay_method"));
        chooseDestination();

        phone.click("main_txt_pay_method");
        // The payment screen must open outside a trip, with pay method 1 and service 1 as extras.
        Intent payment = phone.top(PaymentActivity.class).getIntent();
        assertFalse(payment.getBooleanExtra("IS_IN_TRIP", true));
        assertEquals(1, payment.getIntExtra("PAY_METHOD", 0));
        assertEquals(1, payment.getIntExtra("SERVICE", 0));
        phone.back();

        // Requesting with a wallet that cannot cover the fare offers cash. Choosing cash relabels
        // the method and sends the order with pay method 2.
        phone.click("main_btn_request");
        phone.click("pay_cash");
        assertEquals(Phone.context().getString(R.string.cash), phone.text("main_txt_pay_method"));
        assertEquals(2, server.lastOrder(MOBILE).payMethod);
    }

    @Test
    public void payingOnlineBeforeTheTripChoosesTheWallet() {
        // This credit is large enough for the wallet to cover the fare.
        user.credit = 1000000;
        signIn(MOBILE, PASSWORD);
        chooseDestination();
        phone.click("main_txt_pay_method").click("pay_ll_pay_online");
        // Paying online must not send a pay method change, yet the label still reads wallet after
        // going back.
        assertFalse(server.requests.contains("pay_method_change"));
        phone.back();
        assertEquals(Phone.context().getString(R.string.wallet), phone.text("main_txt_pay_method"));
    }

    @Test
    public void requestingARideUntilADriverAccepts() {
        signIn(MOBILE, PASSWORD);
        chooseDestination();
        phone.click("main_btn_request");
        // The searching panel is shown while the order waits for a driver.
        assertEquals(View.VISIBLE, phone.view("main_ll_searching").getVisibility());
        BackendServer.Order order = server.lastOrder(MOBILE);
        assertNotNull(order);
        // points follows placeOrder's coordinate order, so index 2 is the destination latitude of
        // the chosen place.
        assertEquals(35.7448, order.points[2], 0.0001);
        // A failed refresh of the map's area leaves the search running.
        server.breakNext("available_service");
        map(R.id.main_map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7009, 51.3912), 15));
        phone.settle();
        assertEquals(View.VISIBLE, phone.view("main_ll_searching").getVisibility());

        // The screen stays on MainActivity until the stub driver accepts. After that it moves to
        // TripActivity, carrying the order and driver ids.
        phone.waitSeconds(4);
        phone.top(MainActivity.class);
        server.driverAccept(order.id);
        phone.waitSeconds(4);
        Intent trip = phone.top(TripActivity.class).getIntent();
        assertEquals(order.id, trip.getIntExtra("ORDER_ID", 0));
        assertEquals(order.driver.id, trip.getIntExtra("DRIVER_ID", 0));
    }

    @Test
    public void cancellingWhileSearching() {
        signIn(MOBILE, PASSWORD);
        chooseDestination();
        phone.click("main_btn_request");
        phone.click("main_btn_cancel_request");
        assertEquals(BackendServer.CANCELLED, server.lastOrder(MOBILE).state);
        assertEquals(View.VISIBLE, phone.view("main_btn_request").getVisibility());
        // After time passes, the order must still be cancelled.
        phone.waitSeconds(4);
        assertEquals(BackendServer.CANCELLED, server.lastOrder(MOBILE).state);
    }

    @Test
    public void anOriginFarFromThePhoneOrNoLocationAsksFirst() {
        signIn(MOBILE, PASSWORD);
        chooseDestination();
        // The phone is placed away from the origin, so the request first shows a distance warning
        // in metres.
        phone.locate(35.80, 51.43);
        phone.click("main_btn_request");
        assertTrue(phone.text("req_evberex_with_far_distance_txt_message").contains("متر"));
        // Dismissing the warning sends no order; confirming it does.
        phone.click("req_evberex_with_far_distance_ll_dismiss");
        assertEquals(null, server.lastOrder(MOBILE));
        phone.click("main_btn_request").click("req_evberex_with_far_distance_btn_ok");
        assertNotNull(server.lastOrder(MOBILE));
    }

    @Test
    public void withoutALocationTheRequestAsksFirst() {
        // Location is denied both in the phone helper and on the shadow application, so the
        // request asks before ordering and confirming still places the order.
        phone.grantWhenAsked = false;
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(MOBILE, PASSWORD);
        chooseDestination();
        phone.click("main_btn_request").click("req_evberex_without_gps_btn_ok");
        assertNotNull(server.lastOrder(MOBILE));
    }

    @Test
    public void theDrawerOpensEachScreen() {
        signIn(MOBILE, PASSWORD);
        phone.click("main_txt_menu");
        phone.waitSeconds(1);
        // items and screens are parallel arrays: item i must open screens[i]. The news and help
        // items both open the web view, with URLs built from the server url and the user id.
        String[] items = {"مدیریت پرداخت", "سفرهای پیشین", "سفر رایگان", "اخبار", "راهنما و پشتیبانی", "تنظیمات"};
        Class<?>[] screens = {CreditManagementActivity.class, TripHistoryActivity.class, FreeTripActivity.class,
                WebViewActivity.class, WebViewActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            phone.clickText(items[i]);
            // The item text is the assertion message, so a failure names the drawer entry.
            assertEquals(items[i], screens[i], phone.top().getClass());
            if (i == 0) assertEquals(1, phone.top().getIntent().getIntExtra("SERVICE", 0));
            if (i == 3) assertEquals(server.url() + "/web/nasrnews/" + user.id, phone.top().getIntent().getStringExtra("URL"));
            if (i == 4) assertEquals(server.url() + "/web/help/" + user.id, phone.top().getIntent().getStringExtra("URL"));
            // Going back closes the opened screen, so the menu is opened again with the same
            // one-second wait before the next tap.
            phone.back();
            phone.click("main_txt_menu");
            phone.waitSeconds(1);
        }
    }

    @Test
    public void freeTripSharesTheReferralCode() {
        signIn(MOBILE, PASSWORD);
        phone.click("main_txt_menu").waitSeconds(1);
        phone.clickText("سفر رایگان");
        assertEquals(user.inviteCode, phone.text("free_trip_txt_code"));
        phone.click("free_trip_btn_copy");
        ClipboardManager clipboard = (ClipboardManager) Phone.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the invite code in the first clip item.
        assertEquals(user.inviteCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        phone.click("free_trip_btn_share");
        // The share intent is the last one sent outside the app. It wraps the sent intent in
        // EXTRA_INTENT, as Intent.createChooser does.
        Intent share = phone.otherIntents().get(phone.otherIntents().size() - 1);
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(user.inviteCode));
    }
}
