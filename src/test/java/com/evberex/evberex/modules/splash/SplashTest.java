/*
 * Tests of app start through phone.launch: the version check against the versions the stub
 * reports, moving an older stored sign-in into the session, routing a signed-in user by their
 * pending state, and signing out when the server refuses the session. Each launch reads whatever
 * the stub holds at that moment. autoLoginRoutesByTheUsersState therefore sets one user flag or
 * order per launch and resets it before the next.
 */
package com.evberex.evberex.modules.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.modules.account.OptionalInfoActivity;
import com.evberex.evberex.modules.finance.ReceiptActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.trip.RatingActivity;
import com.evberex.evberex.modules.trip.TripActivity;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;

import org.junit.Test;

public class SplashTest extends AppTest {
    @Test
    public void anOlderVersionMayUpdateOrGoOn() {
        server.setVersions(2000, 2022);
        phone.launch();
        // With versions 2000 and 2022, declining the offered update carries on to login.
        phone.click("custom_dialog_btn_negative");
        phone.top(LoginActivity.class);
    }

    @Test
    public void aVersionBelowTheMinimumMustUpdateOrExit() {
        server.setVersions(2022, 2022);
        phone.launch();
        phone.click("custom_dialog_btn_positive");
        // Accepting the required update opens the download page in another app and leaves no
        // screen on top. Declining it on the next launch also leaves none.
        Intent update = phone.otherIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(server.url() + "/web/download", update.getDataString());
        assertNull(phone.top());

        phone.launch();
        phone.click("custom_dialog_btn_negative");
        assertNull(phone.top());
    }

    @Test
    public void theOlderVersionsSignInIsUsedOnceThenCleared() {
        Context context = Phone.context();
        // commit writes synchronously, so the old mobile and password are stored before launch
        // runs.
        context.getSharedPreferences("Evberex", Context.MODE_PRIVATE).edit()
                .putString("mobile", MOBILE).putString("password", PASSWORD).commit();
        phone.launch();
        phone.top(MainActivity.class);
        assertEquals(user.session, CredentialManager.getSession(context));
        // The old mobile key is removed once it has been used for sign-in.
        assertNull(context.getSharedPreferences("Evberex", Context.MODE_PRIVATE).getString("mobile", null));
    }

    @Test
    public void autoLoginRoutesByTheUsersState() {
        signIn(MOBILE, PASSWORD);
        phone.top(MainActivity.class);

        // Each case sets one flag or order, launches and checks the screen, then resets it so the
        // next launch sees only its own state.
        user.optionalDone = false;
        phone.launch();
        phone.top(OptionalInfoActivity.class);
        user.optionalDone = true;

        BackendServer.Order order = server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
        server.driverAccept(order.id);
        phone.launch();
        assertEquals(order.id, phone.top(TripActivity.class).getIntent().getIntExtra("ORDER_ID", 0));

        server.driverFinish(order.id);
        phone.launch();
        // A finished trip whose receipt is still pending goes to the receipt, carrying the driver
        // id.
        assertEquals(order.driver.id, phone.top(ReceiptActivity.class).getIntent().getIntExtra("DRIVER_ID", 0));

        user.receiptPending = null;
        user.ratingPending = order;
        phone.launch();
        phone.top(RatingActivity.class);
        user.ratingPending = null;

        BackendServer.Order cancelled = server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
        server.driverAccept(cancelled.id);
        server.driverCancel(cancelled.id);
        phone.launch();
        // A trip the driver cancelled shows a notice, which must be confirmed before the main
        // screen appears.
        assertTrue(phone.screen(), phone.screen().contains("راننده سفر را لغو کرد"));
        phone.click("custom_dialog_btn_positive");
        phone.top(MainActivity.class);
    }

    @Test
    public void aSessionTheServerRefusesSignsOut() {
        signIn(MOBILE, PASSWORD);
        // A session the server refuses at start clears the stored session and the profile id.
        server.expireSession(user);
        phone.launch();
        phone.top(LoginActivity.class);
        assertNull(CredentialManager.getSession(Phone.context()));
        assertEquals(0, new ProfileManager(Phone.context()).getId());
    }
}
