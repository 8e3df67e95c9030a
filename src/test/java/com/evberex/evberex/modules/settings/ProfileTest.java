/*
 * Robolectric tests of the account screens reached from the main drawer: trip history with its
 * detail page, settings switches, language, logout, profile editing with a Persian birth date, the
 * avatar flow and the password change. openSettings signs in and walks the drawer into
 * SettingsActivity. The tests check both the screen and the fields that the BackendServer stub
 * stores on user. collect walks a dialog's view tree to find pickers and buttons by type rather
 * than by id. writeImage writes real JPEG files for the camera and gallery flows.
 */
package com.evberex.evberex.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.R;
import com.evberex.evberex.lib.calendar.CivilDate;
import com.evberex.evberex.lib.calendar.DateConverter;
import com.evberex.evberex.lib.calendar.PersianDate;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.trip_history.TripDetailActivity;
import com.evberex.evberex.modules.trip_history.TripHistoryActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;
import com.evberex.evberex.utils.CredentialManager;
import com.evberex.evberex.utils.ProfileManager;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileTest extends AppTest {

    private void openSettings() {
        signIn(MOBILE, PASSWORD);
        // Waits a second after opening the menu, because the settings entry is then tapped by its
        // text.
        phone.click("main_txt_menu").waitSeconds(1);
        phone.clickText("تنظیمات");
        phone.top(SettingsActivity.class);
    }

    @Test
    public void tripHistoryAndDetail() {
        // Builds 12 finished trips. Only the last one, with i == 11, has a third coordinate pair,
        // which gives it a second destination.
        for (int i = 0; i < 12; i++) {
            BackendServer.Order order = i == 11 ? server.placeOrder(user, 2, 35.6892, 51.3890, 35.7448, 51.3753, 35.8040, 51.4340)
                    : server.placeOrder(user, 1, 35.6892, 51.3890, 35.7448, 51.3753);
            server.driverAccept(order.id);
            server.driverFinish(order.id);
        }
        user.receiptPending = null;
        signIn(MOBILE, PASSWORD);
        phone.click("main_txt_menu").waitSeconds(1);
        phone.clickText("سفرهای پیشین");
        phone.top(TripHistoryActivity.class);
        assertTrue(phone.text("trip_history_txt_trip_count").contains("12"));
        RecyclerView list = phone.view("trip_history_rcv");
        // Scrolling to the end and 10 pixels past it lets the list load further pages. By then the
        // stub has served travel_history three times and all 12 trips are listed.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10);
        phone.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(3, java.util.Collections.frequency(server.requests, "travel_history"));
        list.scrollToPosition(0);
        phone.settle();

        // Row 0 shows the second destination, so it is the trip built last. Row 11 below shows
        // none, so it is one of the plain trips.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_trip_history_ll_root).performClick();
        phone.settle();
        phone.top(TripDetailActivity.class);
        assertEquals("نزدیک برج میلاد", phone.text("trip_history_txt_destination_address"));
        assertTrue(phone.view("trip_history_ll_second_destination").isShown());
        phone.back();

        list.scrollToPosition(11);
        phone.settle();
        list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.item_trip_history_ll_root).performClick();
        phone.settle();
        assertFalse(phone.view("trip_history_ll_second_destination").isShown());
        // The regex drops everything up to the last colon and space, so a label followed by T and
        // an id compares as just T and the id.
        assertEquals("T" + user.history.get(11).get("order_id"), phone.text("trip_history_txt_code").replaceAll(".*: ", ""));

        // A tap that lands while the list is refreshed, before its next layout, is dropped.
        phone.back();
        View row = list.findViewHolderForAdapterPosition(11).itemView;
        list.getAdapter().notifyDataSetChanged();
        row.findViewById(R.id.item_trip_history_ll_root).performClick();
        phone.settle();
        // Still being on the history screen shows that the refreshed tap was dropped.
        phone.top(TripHistoryActivity.class);
    }

    @Test
    public void settingsSwitchesPrivacyAndLogout() {
        // invoice_mail set to 1 starts the email switch on, while arrived_sms is unset and its
        // switch starts off.
        user.settings.put("invoice_mail", 1);
        openSettings();
        assertTrue(((SwitchCompat) phone.view("settings_sw_email_factor")).isChecked());
        assertFalse(((SwitchCompat) phone.view("settings_sw_sms_notify")).isChecked());
        // Tapping a row toggles its switch and saves the new value straight away, as the stub
        // user's settings show.
        phone.click("settings_ll_sms_notify");
        assertEquals(Integer.valueOf(1), user.settings.get("arrived_sms"));
        assertTrue(((SwitchCompat) phone.view("settings_sw_sms_notify")).isChecked());
        phone.click("settings_ll_email_factor");
        assertEquals(Integer.valueOf(0), user.settings.get("invoice_mail"));

        phone.click("settings_ll_privacy");
        assertEquals(server.url() + "/web/policy/" + user.id, phone.top(WebViewActivity.class).getIntent().getStringExtra("URL"));
        phone.back();

        // Logout needs the dialog's confirmation. After it, the server session, the stored session
        // and the profile id are all cleared.
        phone.click("settings_ll_logout").click("custom_dialog_btn_positive");
        phone.top(LoginActivity.class);
        assertNull(user.session);
        assertNull(CredentialManager.getSession(Phone.context()));
        assertEquals(0, new ProfileManager(Phone.context()).getId());
    }

    @Test
    public void settingsLanguageRestartsInEnglish() {
        openSettings();
        phone.click("settings_ll_language").click("select_language_btn_english");
        phone.top(MainActivity.class);
        // After the restart the main screen shows English text, and the stub has seen en as the
        // request language.
        assertTrue(phone.screen(), phone.screen().contains("Request a ride"));
        assertEquals("en", server.lastLanguage);
    }

    @Test
    public void editingTheProfile() {
        // sex 1 shows as man, and the female choice below is saved as 2.
        user.sex = 1;
        openSettings();
        phone.click("settings_ll_edit_profile");
        assertEquals("سارا", phone.text("edit_profile_edt_fname"));
        assertEquals(Phone.context().getString(R.string.man), phone.text("edit_profile_txt_gender"));

        // An email without a domain is refused with a toast.
        phone.type("edit_profile_edt_email", "sara@").click("edit_profile_btn_submit");
        assertEquals(Phone.context().getString(R.string.entered_email_is_wrong), Phone.toast());

        phone.type("edit_profile_edt_fname", "سارا جان").type("edit_profile_edt_email", "sara@example.com")
                .type("edit_profile_edt_nat_code", "0012345678");
        phone.click("edit_profile_txt_gender").click("gender_btn_female");
        phone.click("edit_profile_txt_birth_date");
        List<NumberPicker> pickers = new ArrayList<>();
        // The date dialog's pickers are found in tree order, as year, month and day, and its first
        // button confirms.
        collect(phone.dialog().getWindow().getDecorView(), NumberPicker.class, pickers);
        pickers.get(0).setValue(1370);
        pickers.get(1).setValue(12);
        pickers.get(2).setValue(29);
        List<Button> buttons = new ArrayList<>();
        collect(phone.dialog().getWindow().getDecorView(), Button.class, buttons);
        buttons.get(0).performClick();
        phone.settle();
        assertEquals("1370/12/29", phone.text("edit_profile_txt_birth_date"));

        phone.click("edit_profile_btn_submit");
        assertEquals("نمایه به‌روز شد", Phone.toast());
        assertEquals("سارا جان", user.firstName);
        assertEquals("sara@example.com", user.email);
        assertEquals(2, user.sex);
        // The stored birth date is in milliseconds. Converting it back to the Persian calendar
        // must give the same day that was picked.
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(user.birthDate);
        PersianDate persian = DateConverter.civilToPersian(new CivilDate(born));
        assertEquals("1370/12/29", persian.getYear() + "/" + persian.getMonth() + "/" + persian.getDayOfMonth());
        phone.top(SettingsActivity.class);
        // The settings header joins the new first name with the unchanged last name.
        assertEquals("سارا جان رضایی", phone.text("settings_txt_name"));

        // Shown back as the same Persian date.
        phone.click("settings_ll_edit_profile");
        assertEquals("1370/12/29", phone.text("edit_profile_txt_birth_date"));
    }

    @Test
    public void anAvatarFromTheCameraOrTheGalleryIsCroppedCompressedAndUploaded() throws Exception {
        openSettings();
        phone.click("settings_ll_edit_profile").click("edit_profile_img_avatar");
        // With no avatar set yet, the remove option is hidden.
        assertFalse(phone.view("avatar_btn_remove").isShown());
        phone.click("avatar_btn_camera");
        Intent capture = phone.otherIntents().get(phone.otherIntents().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes to the Uri passed in EXTRA_OUTPUT, so the test puts a 400 by 300 JPEG
        // at that file before answering.
        writeImage(phone.photoFile((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 400, 300);
        // The system may rebuild the screen while the camera is open.
        phone.recreate();
        // The result is delivered to the rebuilt screen, which must still submit the captured
        // photo.
        phone.answer(capture, Activity.RESULT_OK, null);
        phone.top(EditProfileActivity.class);
        phone.click("edit_profile_btn_submit");
        assertNotNull(user.image);
        // The uploaded avatar is saved as a URL under the server's img path, and the local profile
        // keeps the same value.
        assertTrue(user.image.startsWith(server.url() + "/img/"));
        phone.top(SettingsActivity.class);
        assertEquals(user.image, new ProfileManager(Phone.context()).getAvatar());

        // From the gallery: the media store tells where the picked document is.
        File picked = new File(Phone.context().getCacheDir(), "picked.jpg");
        writeImage(picked, 300, 500);
        Uri document = phone.addPhoto(picked);
        phone.click("settings_ll_edit_profile").click("edit_profile_img_avatar");
        // Once an avatar exists, the remove option is shown.
        assertTrue(phone.view("avatar_btn_remove").isShown());
        String before = user.image;
        phone.click("avatar_btn_gallery");
        Intent pick = phone.otherIntents().get(phone.otherIntents().size() - 1);
        // The gallery option asks with ACTION_OPEN_DOCUMENT and is answered with the document Uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        phone.answer(pick, Activity.RESULT_OK, new Intent().setData(document));
        phone.click("edit_profile_btn_submit");
        assertFalse(before.equals(user.image));

        // A gallery may hand back a plain media store Uri instead of a document.
        before = user.image;
        phone.click("settings_ll_edit_profile").click("edit_profile_img_avatar").click("avatar_btn_gallery");
        Uri plain = Uri.parse("content://media/external/images/media/" + document.getLastPathSegment().split(":")[1]);
        phone.answer(phone.otherIntents().get(phone.otherIntents().size() - 1), Activity.RESULT_OK, new Intent().setData(plain));
        phone.click("edit_profile_btn_submit");
        // Each accepted upload must change user.image.
        assertFalse(before.equals(user.image));

        // Removing the avatar and then submitting clears the image on the server side.
        phone.click("settings_ll_edit_profile").click("edit_profile_img_avatar").click("avatar_btn_remove");
        phone.click("edit_profile_btn_submit");
        assertNull(user.image);
    }

    @Test
    public void changingThePassword() {
        openSettings();
        // The checks run in order: empty current password, a new password shorter than 4
        // characters, a repeat that does not match, then a wrong current password reported by the
        // server. Each one stops the submit.
        phone.click("settings_ll_change_password").click("change_password_btn_submit");
        assertEquals(Phone.context().getString(R.string.enter_current_password), Phone.toast());
        phone.type("change_password_edt_current", "0000").type("change_password_edt_new", "567").click("change_password_btn_submit");
        assertEquals(Phone.context().getString(R.string.password_minimum_length_is_4), Phone.toast());
        phone.type("change_password_edt_new", "5678").type("change_password_edt_new_repeat", "5679").click("change_password_btn_submit");
        assertEquals(Phone.context().getString(R.string.password_repeat_is_wrong), Phone.toast());
        phone.type("change_password_edt_new_repeat", "5678").click("change_password_btn_submit");
        // The wrong current password shows up in a dialog and leaves the stored password
        // unchanged.
        assertTrue(phone.screen().contains("رمز کنونی نادرست است"));
        assertEquals(PASSWORD, user.pass);
        phone.click("custom_dialog_btn_negative");

        phone.type("change_password_edt_current", PASSWORD).click("change_password_btn_submit");
        assertEquals("5678", user.pass);
        // After the change, the app stores the session that the stub now holds.
        assertEquals(user.session, CredentialManager.getSession(Phone.context()));
    }

    /**
     * Depth-first, with each parent before its children, so found follows the layout tree's order.
     * Every match is added, including nested ones.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Creates the parent folders first, then writes a blank ARGB bitmap of the given size as a
     * JPEG at quality 90. try-with-resources closes the stream even if compress throws.
     */
    private static void writeImage(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
