/*
 * Drives the app's older screens through the phone driver against the backend server, and checks
 * both what the screen shows and what the server recorded. The screens covered are login,
 * registration with SMS confirmation, password recovery, profile, balance top-up, gift codes, a
 * taxi trip from request to survey, and trip history. Each test starts from AppTest's fixture: a
 * server with one user and a phone with a location. oldSignIn leaves a session for screens that
 * need one. failsOnce wraps a step so the server's answer to a named request comes back as an
 * error, and the test then asserts the effect of the request sent after the dialog is closed.
 */
package com.evberex.evberex.Activites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.Utilities.PrefrenceManager;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

public class OlderVersionTest extends AppTest {

    /**
     * Builds a PrefrenceManager over the app context on each call; tests use it to read the
     * profile id, session, password and avatar uri the app stored.
     */
    private PrefrenceManager prefs() {
        return new PrefrenceManager(Phone.context());
    }

    /** Signs in on the older screen, as its user would. */
    private void oldSignIn() {
        // Always starts LoginActivity anew and signs in with the fixture's mobile and password, so
        // the session is in place before a test opens a screen that needs it.
        phone.start(new Intent(Phone.context(), LoginActivity.class));
        phone.type("editText_username", MOBILE).type("editText_password", PASSWORD).click("button_login");
    }

    /**
     * The server's next answer to this method is an error page: the screen says so, and asks again
     * only once the user closes the message.
     */
    private void failsOnce(String method, Runnable step) {
        server.breakNext(method);
        // The count taken before the step lets the assertion below require exactly one new request
        // of this method, e.g. 0 before and 1 after; a screen that retried on its own would send
        // two and fail.
        int sent = Collections.frequency(server.requests, method);
        step.run();
        // The screen text is passed as the failure message, so a missing error text shows what was
        // on screen instead.
        assertTrue(phone.screen(), phone.screen().contains("خطا در برقراری ارتباط با سرور"));
        assertEquals(sent + 1, Collections.frequency(server.requests, method));
        // Closing the dialog is what lets the screen ask again, and the calling test then checks
        // the effect of that second answer.
        phone.clickText("باشه");
    }

    @Test
    public void signingIn() {
        phone.start(new Intent(Phone.context(), LoginActivity.class));
        // Both fields are empty here: the mobile field's exact error text is checked, while for
        // the password only the presence of an error is checked.
        phone.click("button_login");
        assertEquals("شماره همراه خود را وارد کنید", ((EditText) phone.view("editText_username")).getError().toString());
        assertNotNull(((EditText) phone.view("editText_password")).getError());

        // A wrong password is a refusal with its own message, not a connection error, so it is
        // dismissed directly rather than through failsOnce.
        phone.type("editText_username", MOBILE).type("editText_password", "0000").click("button_login");
        assertTrue(phone.screen(), phone.screen().contains("رمز عبور نادرست است"));
        phone.clickText("باشه");

        // The retry after the broken passengerLogin answer must reach MainActivity with the
        // fixture user's id and session saved.
        failsOnce("passengerLogin", () -> phone.type("editText_password", PASSWORD).click("button_login"));
        phone.top(MainActivity.class);
        assertEquals(user.id, prefs().getProfileID());
        assertEquals(user.session, prefs().getSessionID());
    }

    @Test
    public void registeringConfirmingBySmsAndTheUnconfirmedSignIn() {
        phone.start(new Intent(Phone.context(), RegisterActivity.class));
        phone.type("editText_firstname", "مینا").type("editText_lastname", "احمدی").type("editText_email", "mina@example.com")
                .type("editText_mobile", "09127778899").type("editText_password", "2468");
        // button_register opens a dialog whose button_legal_ok sends the request, so both taps
        // make up the failing step.
        failsOnce("register", () -> phone.click("button_register").click("button_legal_ok"));
        phone.waitSeconds(2);
        ConfirmRegistrationActivity confirm = phone.top(ConfirmRegistrationActivity.class);
        // The server already holds the new account at this point, still unconfirmed.
        BackendServer.User created = server.user("09127778899");
        assertFalse(created.confirmed);

        // The code can be asked for again after 30 seconds.
        assertFalse(phone.view("button_send_confirm_again").isShown());
        // 31 seconds passes the 30-second limit by one; the resend button must not show before
        // then.
        phone.waitSeconds(31);
        failsOnce("passengerResendCode", () -> phone.click("button_send_confirm_again"));
        // Two requests were sent in all: the broken one and the one after the dialog.
        assertEquals(2, Collections.frequency(server.requests, "passengerResendCode"));

        // The SMS from the service number fills the code in.
        phone.receiveSms(BackendServer.SMS_NUMBER, "کد فعال‌سازی: " + created.confirmCode);
        // After the SMS the screen stays on confirmation with the code only filled in, so
        // confirming still needs a tap.
        phone.top(ConfirmRegistrationActivity.class);
        assertEquals(created.confirmCode, phone.text("editText_confirm"));
        // Confirming is counted as a passengerLogin request; its retry both confirms the account
        // and stores the session the server gave the new user.
        failsOnce("passengerLogin", () -> phone.click("button_confirm"));
        phone.waitSeconds(2);
        phone.top(MainActivity.class);
        assertTrue(created.confirmed);
        assertEquals(created.session, prefs().getSessionID());
    }

    @Test
    public void anUnconfirmedAccountGoesToConfirming() {
        // The fixture user is made unconfirmed, so the correct password leads to the
        // unconfirmed-account message and then to confirmation rather than the main screen.
        user.confirmed = false;
        user.confirmCode = "12345";
        oldSignIn();
        assertTrue(phone.screen().contains("حساب شما هنوز تأیید نشده است"));
        phone.clickText("باشه");
        phone.top(ConfirmRegistrationActivity.class);
    }

    @Test
    public void aRefusedRegistrationStopsTheDialogsButtonSpinning() {
        phone.start(new Intent(Phone.context(), RegisterActivity.class));
        // The fixture's MOBILE is already known to the server, so this registration is refused.
        phone.type("editText_firstname", "سارا").type("editText_lastname", "رضایی").type("editText_email", "sara@example.com")
                .type("editText_mobile", MOBILE).type("editText_password", "2468");
        phone.click("button_register").click("button_legal_ok");
        assertTrue(phone.screen(), phone.screen().contains("این شماره پیش‌تر ثبت شده است"));
        // Progress 0 is CircularProgressButton's idle state, so after the refusal the dialog's
        // button is not left spinning.
        assertEquals(0, ((com.dd.CircularProgressButton) phone.view("button_legal_ok")).getProgress());
    }

    @Test
    public void passwordRecovery() {
        phone.start(new Intent(Phone.context(), PasswordRecoveryActivity.class));
        // The recovery form's editText_email field is given the mobile number here.
        failsOnce("resetPassengerPassword", () -> phone.type("editText_email", MOBILE).click("button_password_recovery"));
        assertTrue(phone.screen().contains("رمز تازه با پیامک فرستاده شد"));
        // The server must have replaced the password, so the fixture PASSWORD no longer matches
        // the stored one.
        assertFalse(PASSWORD.equals(user.pass));
        phone.clickText("باشه");
        phone.top(LoginActivity.class);
    }

    @Test
    public void editingTheProfile() throws Exception {
        oldSignIn();
        phone.start(new Intent(Phone.context(), ProfileActivity.class));
        // The avatar is read once the user allows reading the storage, then cropped and sent.
        File picked = new File(Phone.context().getCacheDir(), "old.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        phone.click("imageView_Profile_img");
        // The last intent the app sent outside itself is the image picker; answering it with the
        // photo's uri resumes the profile screen as if the user had chosen it.
        phone.answer(phone.otherIntents().get(phone.otherIntents().size() - 1), Activity.RESULT_OK, new Intent().setData(phone.addPhoto(picked)));
        assertEquals(PackageManager.PERMISSION_GRANTED, Phone.context().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        // The cropped avatar is kept as a file: uri in preferences.
        assertTrue(prefs().getProfileImageURI().startsWith("file:"));
        phone.type("editText_firstname", "سارا").type("editText_lastname", "کریمی").type("editText_email", "sara@example.com");
        // Tapping the password field opens the change-password fields that are filled next.
        phone.click("editText_password");
        phone.type("editText_current_Password", PASSWORD).type("editText_New_Password", "9753").type("editText_New_Password_Confirm", "9753");
        phone.click("button_edit_password");
        failsOnce("updateProfileInfo", () -> phone.click("button_update"));
        // The profile and the password change both reach the server through the single retried
        // updateProfileInfo request.
        assertEquals("کریمی", user.lastName);
        assertEquals("9753", user.pass);
        // The new password is the current one for the next change.
        assertEquals("9753", prefs().getPassword());
        assertTrue(phone.screen().contains("اطلاعات شما به‌روز شد"));
        // The server must serve the uploaded avatar at user.image; its first two bytes, 0xFF 0xD8,
        // are the JPEG start-of-image marker, so the upload arrived as a JPEG.
        HttpURLConnection avatar = (HttpURLConnection) new URL(user.image).openConnection();
        assertEquals(200, avatar.getResponseCode());
        byte[] head = new byte[2];
        avatar.getInputStream().read(head);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
    }

    @Test
    public void balanceNeedsFiftyThousandThenOpensTheBank() {
        oldSignIn();
        phone.start(new Intent(Phone.context(), BalanceManagementActivity.class));
        // Emptied, the field keeps the " ریال " suffix of its watcher.
        phone.type("editText_charge", "5").type("editText_charge", "").click("button_pay");
        // An empty amount keeps the user on the balance screen without opening the bank.
        phone.top(BalanceManagementActivity.class);
        // 20000 is below the fifty-thousand minimum, so a minimum-amount dialog appears instead of
        // a request.
        phone.type("editText_charge", "20000").click("button_pay");
        assertTrue(phone.screen().contains("حداقل مبلغ"));
        phone.clickText("باشه");
        // An amount beyond what the app can count is refused on the field.
        phone.type("editText_charge", "99999999999").click("button_pay");
        assertEquals("مبلغ نامعتبر است", ((EditText) phone.view("editText_charge")).getError().toString());
        // 80000 clears the minimum; the broken createBankTransaction answer is followed by a
        // successful retry after the dialog.
        failsOnce("createBankTransaction", () -> phone.type("editText_charge", "80000").click("button_pay"));
        BankPaymentActivity bank = phone.top(BankPaymentActivity.class);
        // The bank screen gets the amount as a string extra, and the page it opens must carry the
        // same amount and its order_id as ResNum in the address.
        assertEquals("80000", bank.getIntent().getStringExtra("amount"));
        // The last intent sent outside the app is the bank page.
        Intent page = phone.otherIntents().get(phone.otherIntents().size() - 1);
        assertTrue(page.getDataString(), page.getDataString().contains("Amount=80000"));
        assertTrue(page.getDataString().contains("ResNum=" + bank.getIntent().getStringExtra("order_id")));
    }

    @Test
    public void giftCode() {
        oldSignIn();
        phone.start(new Intent(Phone.context(), GetGiftActivity.class));
        failsOnce("giftCahrge", () -> phone.type("editText_Gift", "GIFT50").click("button_send_gift_code"));
        // The gift code's value is added to the user's credit on the server, which the test reads
        // directly.
        assertEquals(50000, user.credit);
        phone.clickText("باشه");
        phone.top(MainActivity.class);
    }

    @Test
    public void aTaxiFromRequestToPaymentAndSurvey() {
        // There is enough credit for the wallet payment, and the final check expects exactly the
        // trip cost to be taken from it.
        user.credit = 500000;
        oldSignIn();
        // The extras give the pickup point; the order reaches the server within the four-second
        // wait.
        phone.start(new Intent(Phone.context(), TaxiRequestActivity.class).putExtra("latitude", 35.6892).putExtra("longitude", 51.3890));
        phone.waitSeconds(4);
        phone.top(TaxiRequestActivity.class);
        BackendServer.Order order = server.lastOrder(MOBILE);
        // The order's second coordinate pair is set to the same values other tests pass as the end
        // point of placeOrder.
        order.points[2] = 35.7448;
        order.points[3] = 51.3753;
        // The app asks for the driver's info after the server accepts, so the failure and the
        // retry both happen inside this wait.
        failsOnce("acceptorDriverInfo", () -> {
            server.driverAccept(order.id);
            phone.waitSeconds(4);
        });
        phone.top(TravelActivity.class);
        assertTrue(phone.text("textView_Driver_Name").contains(order.driver.name));

        server.driverArrive(order.id);
        // Each six-second wait gives the trip screen time to notice the driver's new state and
        // change its toolbar title.
        phone.waitSeconds(6);
        assertEquals("راننده رسیده است", phone.text("toolbar_title"));
        phone.clickText("باشه");
        server.driverStart(order.id);
        phone.waitSeconds(6);
        assertEquals("مسافرت شروع شده است.", phone.text("toolbar_title"));
        failsOnce("getTravelCost", () -> {
            server.driverFinish(order.id);
            phone.waitSeconds(6);
        });

        phone.top(PaymentActivity.class);
        // All non-digits are stripped, so the cost must contain at least one digit whatever its
        // formatting.
        assertTrue(phone.text("textView_Travel_Cost").replaceAll("[^0-9]", "").length() > 0);
        // A failed payment is not sent again on its own: the user taps pay once more.
        failsOnce("pay", () -> phone.click("wallet_payment").click("button_pay"));
        phone.top(PaymentActivity.class);
        // This second tap is the only repeat of the payment.
        phone.click("button_pay");
        phone.top(SurveyActivity.class);
        assertTrue(order.paid);
        // The wallet payment takes exactly the order's cost, e.g. a cost of 100000 would leave
        // 400000.
        assertEquals(500000 - order.cost, user.credit);
        ((RatingBar) phone.view("ratingBar")).setRating(4);
        failsOnce("newReview", () -> phone.type("editText_survey", "خوب بود").click("button_set_survey"));
        phone.top(MainActivity.class);
        // The rating is a float, compared with a tolerance of zero.
        assertEquals(4, order.rate, 0);
        assertEquals("خوب بود", order.review);
    }

    @Test
    public void cancellingTheTaxiRequest() {
        oldSignIn();
        phone.start(new Intent(Phone.context(), TaxiRequestActivity.class).putExtra("latitude", 35.6892).putExtra("longitude", 51.3890));
        ((android.support.v7.widget.Toolbar) phone.view("toolbar")).getChildAt(0).performClick();
        // Lets the dialog appear before its button is looked up.
        phone.settle();
        failsOnce("cancelTaxiRequest", () -> phone.clickText("بلی"));
        assertEquals(BackendServer.CANCELLED, server.lastOrder(MOBILE).state);
        phone.clickText("باشه");
        phone.top(MainActivity.class);
    }

    @Test
    public void pastTripsAndTheirMap() {
        // The finished trip is made on the server before signing in, so the history list must hold
        // exactly one item.
        BackendServer.Order order = server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
        server.driverAccept(order.id);
        server.driverFinish(order.id);
        oldSignIn();
        // Opening the list sends getPassengerTravelList at once, so starting the screen is itself
        // the failing step.
        failsOnce("getPassengerTravelList", () -> phone.start(new Intent(Phone.context(), TravelsListActivity.class)));
        RecyclerView list = phone.view("rv");
        assertEquals(1, list.getAdapter().getItemCount());
        // Only the driver's first name is required on screen.
        assertTrue(phone.screen(), phone.screen().contains(order.driver.name.split(" ")[0]));
        phone.click("ImageView_map");
        MapsActivity map = phone.top(MapsActivity.class);
        // The map screen gets coordinates as strings; end_x is the end latitude 35.7448 given to
        // placeOrder.
        assertEquals("35.7448", map.getIntent().getStringExtra("end_x"));
        assertTrue(phone.text("textView_StartTime").length() > 0);

        // A refused list stops the spinner and says why.
        user.session = "elsewhere"; // signed in on another phone
        phone.start(new Intent(Phone.context(), TravelsListActivity.class));
        assertTrue(phone.screen(), phone.screen().contains("نشست شما پایان یافته است"));
        // The list screen must leave the spinner INVISIBLE after the refusal.
        assertEquals(View.INVISIBLE, phone.view("progress_view").getVisibility());
    }

    @Test
    public void leavingTheSearchOrCancellingTheTripStopsPolling() {
        oldSignIn();
        phone.start(new Intent(Phone.context(), TaxiRequestActivity.class).putExtra("latitude", 35.6892).putExtra("longitude", 51.3890));
        phone.top(TaxiRequestActivity.class).onBackPressed();
        // Settling before counting lets requests already under way finish, so only calls made
        // after leaving are caught.
        phone.settle();
        int polls = Collections.frequency(server.requests, "taxiRequest");
        phone.waitSeconds(7);
        // Seven seconds with no new taxiRequest shows the search stopped when the screen was left.
        assertEquals(polls, Collections.frequency(server.requests, "taxiRequest"));

        server.driverAccept(server.lastOrder(MOBILE).id);
        // Backing out of an accepted trip asks whether to cancel it; after saying yes, no setCoord
        // request may arrive in the next eleven seconds.
        phone.start(new Intent(Phone.context(), TravelActivity.class)).onBackPressed();
        failsOnce("cancelTaxiRequest", () -> phone.clickText("بلی"));
        phone.top(MainActivity.class);
        polls = Collections.frequency(server.requests, "setCoord");
        phone.waitSeconds(11);
        assertEquals(polls, Collections.frequency(server.requests, "setCoord"));
    }

    @Test
    public void aTripThatHasAlreadyStartedShowsOnTheMap() {
        BackendServer.Order order = server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
        server.driverAccept(order.id);
        server.driverStart(order.id);
        oldSignIn();
        phone.start(new Intent(Phone.context(), TravelActivity.class));
        // The phone reports a position near the pickup, and one second later the title must
        // already show the trip as started.
        phone.locate(35.6900, 51.3895);
        phone.waitSeconds(1);
        assertEquals("مسافرت شروع شده است.", phone.text("toolbar_title"));
    }

    @Test
    public void aSurveyOpensWithoutTheDriversPhoto() {
        oldSignIn();
        // Driver id 500 comes with no photo; the test passes if the survey screen opens at all.
        phone.start(new Intent(Phone.context(), SurveyActivity.class).putExtra("driver_id", "500"));
        phone.top(SurveyActivity.class);
    }
}
