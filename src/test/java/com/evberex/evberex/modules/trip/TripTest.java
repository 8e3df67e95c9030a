/*
 * Tests the trip screen and the trip service while a stub driver carries out an order: the
 * driver's position, state notifications, destination edits, sharing, calls, payment, cancelling,
 * receipt, rating, returning after boot, and push handling. inTrip places and accepts an order
 * before signing in, so sign-in lands on TripActivity. It keeps that order in a field, which tests
 * then change through server calls or directly. Each driver step is followed by a three-second
 * wait before the screen or notifications are checked. opens reads the intent stored in a
 * notification's content PendingIntent.
 */
package com.evberex.evberex.modules.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.R;
import com.evberex.evberex.modules.finance.PaymentActivity;
import com.evberex.evberex.modules.finance.ReceiptActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.receiver.StartupReceiver;
import com.evberex.evberex.service.MyFirebaseInstanceIDService;
import com.evberex.evberex.service.MyFirebaseMessagingService;
import com.evberex.evberex.service.TripService;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.text.NumberFormat;

public class TripTest extends AppTest {
    /**
     * Set by inTrip or editingTheDestinations and read by the test body; its fields reflect what
     * the app has sent.
     */
    private BackendServer.Order order;

    /** The user signs in while a driver is coming to take them to Milad tower. */
    private TripActivity inTrip() {
        order = server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
        server.driverAccept(order.id);
        signIn(MOBILE, PASSWORD);
        return phone.top(TripActivity.class);
    }

    private GoogleMap map(int id) {
        return ((SupportMapFragment) ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(id)).getMap();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Phone.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent opens(Notification notification) {
        // Uses Robolectric's shadow of the content PendingIntent to get the intent that tapping
        // the notification would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void theTripScreenShowsTheTripAndFollowsTheDriver() {
        inTrip();
        assertEquals(order.driver.name, phone.text("trip_txt_driver_name"));
        assertEquals(order.driver.carNo, phone.text("trip_txt_car_number"));
        assertEquals("نزدیک برج میلاد", phone.text("trip_txt_destination_address"));
        // Three markers at first. After the driver moves, the marker at index 2 carries the car
        // icon at the driver's new position.
        assertEquals(3, map(R.id.trip_map).getMarkers().size());

        server.driverMove(order.id, 35.6900, 51.3895);
        phone.waitSeconds(3);
        Marker driver = map(R.id.trip_map).getMarkers().get(2);
        assertEquals(R.mipmap.car_type_1, driver.getIcon().getResourceId());
        assertEquals(new LatLng(35.6900, 51.3895), driver.getPosition());
        assertEquals("راننده در راه است", phone.text("trip_txt_message"));
    }

    @Test
    public void theTripsStatesReachTheUser() {
        inTrip();
        TripService service = phone.service(TripService.class);
        // The trip service runs in the foreground, and its ongoing notification opens the trip
        // with the order and driver ids.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(order.id, opens(ongoing).getIntExtra("ORDER_ID", 0));
        assertEquals(order.driver.id, opens(ongoing).getIntExtra("DRIVER_ID", 0));

        server.driverArrive(order.id);
        phone.waitSeconds(3);
        // State notifications all use id 1000, so each new state replaces the previous one under
        // that id.
        Notification arrived = shadowOf(notifications()).getNotification(1000);
        assertEquals(Phone.context().getString(R.string.driver_arrived), shadowOf(arrived).getContentTitle());
        assertEquals(order.id, opens(arrived).getIntExtra("ORDER_ID", 0));

        server.driverStart(order.id);
        phone.waitSeconds(3);
        assertEquals(Phone.context().getString(R.string.trip_started), shadowOf(shadowOf(notifications()).getNotification(1000)).getContentTitle());

        server.sendTripMessage(order.id, "پیام", "متن پیام", server.url() + "/web/news");
        phone.waitSeconds(3);
        Notification message = shadowOf(notifications()).getNotification(1000);
        assertEquals("پیام", shadowOf(message).getContentTitle());
        assertEquals(server.url() + "/web/news", opens(message).getStringExtra("URL"));
        // A trip message carrying a URL opens that page in the web view.
        assertEquals(WebViewActivity.class.getName(), opens(message).getComponent().getClassName());

        server.driverFinish(order.id);
        phone.waitSeconds(3);
        phone.top(ReceiptActivity.class);
        // Finishing the trip moves to the receipt and stops the trip service.
        assertNull(phone.service(TripService.class));
    }

    @Test
    public void aDriverCancellingLeadsToTheMainScreen() {
        inTrip();
        server.driverCancel(order.id);
        phone.waitSeconds(3);
        phone.top(MainActivity.class);
        Notification cancelled = shadowOf(notifications()).getNotification(1000);
        assertEquals(Phone.context().getString(R.string.trip_canceled), shadowOf(cancelled).getContentTitle());
        assertEquals(MainActivity.class.getName(), opens(cancelled).getComponent().getClassName());
        assertNull(phone.service(TripService.class));
    }

    @Test
    public void aTripEndedElsewhereRestartsAtTheSplash() {
        inTrip();
        // The state is changed directly, without a server call, so the app must notice the ended
        // trip on its own and return to the main screen.
        order.state = BackendServer.CANCELLED;
        phone.waitSeconds(3);
        phone.top(MainActivity.class);
        assertNull(phone.service(TripService.class));
    }

    @Test
    public void editingTheDestinations() {
        // Only an origin is given, so the trip starts without a destination and the origin button
        // first asks for one on the map.
        order = server.placeOrder(user, 1, 35.6892, 51.3890);
        server.driverAccept(order.id);
        signIn(MOBILE, PASSWORD);
        phone.click("trip_txt_origin_button").click("custom_dialog_btn_positive");
        phone.top(MapActivity.class);
        map(R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7448, 51.3753), 15));
        phone.click("map_btn_submit");
        assertEquals("نزدیک برج میلاد", phone.text("trip_txt_destination_address"));

        phone.click("trip_txt_add_second_destination").click("custom_dialog_btn_positive");
        map(R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.8040, 51.4340), 15));
        phone.click("map_btn_submit");
        assertEquals("نزدیک میدان تجریش", phone.text("trip_txt_second_destination_address"));

        phone.click("trip_txt_edit_second_destination").click("custom_dialog_btn_positive");
        map(R.id.map).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.7575, 51.4098), 15));
        phone.click("map_btn_submit");
        assertEquals("نزدیک میدان ونک", phone.text("trip_txt_second_destination_address"));

        phone.click("trip_txt_remove_second_destination").click("custom_dialog_btn_positive");
        // points[4] is the second destination's latitude, set to zero on removal.
        assertEquals(0, order.points[4], 0);
        assertFalse(phone.view("trip_ll_second_destination").isShown());

        // The one-way cost is kept. With a destination set, the same origin button makes the trip
        // a round trip at a higher cost.
        int oneWay = order.cost;
        phone.click("trip_txt_origin_button").click("custom_dialog_btn_positive");
        assertEquals(1, order.roundTrip);
        assertTrue(order.cost > oneWay);
    }

    @Test
    public void sharingCallingAndPayingDuringTheTrip() {
        user.credit = 500000;
        inTrip();
        phone.click("trip_ll_share");
        // The sent intent is wrapped in the chooser's EXTRA_INTENT, and its text carries the trip
        // page URL with the order id.
        Intent share = phone.otherIntents().get(phone.otherIntents().size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(server.url() + "/web/trip/" + order.id));

        phone.click("trip_ll_call").click("trip_support_btn_call_driver");
        // Both call options dial with a tel: Uri, one to the driver's number and one to the
        // support number.
        assertEquals("tel:" + order.driver.mobile, phone.otherIntents().get(phone.otherIntents().size() - 1).getDataString());
        phone.click("trip_ll_call").click("trip_support_btn_call_support");
        assertEquals("tel:" + BackendServer.SUPPORT_NUMBER, phone.otherIntents().get(phone.otherIntents().size() - 1).getDataString());

        phone.click("trip_ll_payment_management");
        // Payment opened from the trip is marked as in-trip, and choosing method 1 changes the
        // order's pay method at once.
        assertTrue(phone.top(PaymentActivity.class).getIntent().getBooleanExtra("IS_IN_TRIP", false));
        phone.click("pay_ll_method").click("pay_method_btn_1");
        assertEquals(1, order.payMethod);
        phone.back();

        // The trip drawer's increase credit entry opens a screen with an amount field.
        phone.click("drawer_trip_txt_increase_credit");
        assertNotNull(phone.view("increase_credit_edt_amount"));
    }

    @Test
    public void cancellingTheTrip() {
        inTrip();
        // The second cancel option is saved as the order's cancel reason text.
        phone.click("trip_ll_cancel").click("cancel_trip_btn_2");
        assertEquals(BackendServer.CANCELLED, order.state);
        assertEquals("منصرف شدم", order.cancelReason);
        phone.top(MainActivity.class);
        assertNull(phone.service(TripService.class));
    }

    @Test
    public void receiptThenRating() {
        inTrip();
        server.driverFinish(order.id);
        phone.waitSeconds(3);
        phone.top(ReceiptActivity.class);
        // The expected label fills the rial string resource with the cost in the default locale's
        // number format, so 12000 would show with grouping, as 12,000.
        assertEquals(phone.top().getString(R.string.rial_with_value, NumberFormat.getInstance().format(order.cost)),
                phone.text("receipt_txt_cost"));
        phone.click("receipt_btn_submit");
        phone.top(RatingActivity.class);
        assertEquals(order.driver.name, phone.text("rating_txt_driver_name"));

        phone.click("rating_btn_submit");
        // Submitting with no stars is refused with a message dialog that must be closed.
        assertEquals(Phone.context().getString(R.string.at_least_fill_one_star), phone.text("custom_dialog_txt_message"));
        phone.click("custom_dialog_btn_positive");

        ((android.widget.RatingBar) phone.view("rating_bar")).setRating(2);
        // A low rating asks for a reason. The fourth option is stored as the review, together with
        // rate 2.
        phone.click("rating_btn_submit").click("low_rating_btn_4");
        assertEquals("رانندگی ناایمن", order.review);
        assertEquals(2, order.rate, 0);
        phone.top(MainActivity.class);
    }

    @Test
    public void afterARebootTheTripServiceComesBack() {
        inTrip();
        // Stopping the service first means only the boot broadcast to StartupReceiver can start it
        // again while the order is still active.
        phone.service(TripService.class).stopSelf();
        phone.settle();
        assertNull(phone.service(TripService.class));
        phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(Phone.context(), StartupReceiver.class));
        assertNotNull(phone.service(TripService.class));
    }

    @Test
    public void pushesShowANotificationThatOpensTheirPage() {
        // The title and body travel in extras named like Firebase notification keys, and url names
        // the page to open.
        Intent push = new Intent(Phone.context(), MyFirebaseMessagingService.class)
                .putExtra("gcm.notification.title", "خبر").putExtra("gcm.notification.body", "متن")
                .putExtra("url", server.url() + "/web/nasrnews");
        // startCommand hands the intent straight to the service, as an incoming push would be.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications()).getNotification(100);
        assertEquals("خبر", shadowOf(notification).getContentTitle());
        assertEquals(server.url() + "/web/nasrnews", opens(notification).getStringExtra("URL"));
        // A second push before the first is opened leads to its own page.
        Robolectric.buildService(MyFirebaseMessagingService.class, push.putExtra("url", server.url() + "/web/help")).create().startCommand(0, 1);
        assertEquals(server.url() + "/web/help", opens(shadowOf(notifications()).getNotification(100)).getStringExtra("URL"));

        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // Starting the instance id service must log exactly one token_refresh entry.
        assertEquals(1, ShadowLog.getLogsForTag("token_refresh").size());
    }
}
