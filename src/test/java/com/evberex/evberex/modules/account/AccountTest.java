/*
 * Covers the newer sign-in and sign-up flow through the phone driver. Entering a mobile leads to
 * the password screen for a number the server knows and to SMS activation for a new one, which
 * then goes on through registration and optional details to the main screen. Each test starts from
 * the fixture user and reads back what the server and CredentialManager recorded. Toast and dialog
 * texts are compared with the app's own string resources, read through the same context the app
 * uses.
 */
package com.evberex.evberex.modules.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.R;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.modules.web_view.WebViewActivity;
import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;
import com.evberex.evberex.utils.CredentialManager;

import org.junit.Test;


public class AccountTest extends AppTest {
    private static final String NEW_MOBILE = "09121112233";

    /**
     * Reads a resource string in the app's current locale, so the expected text matches what the
     * app shows.
     */
    private static String string(int id) {
        return Phone.context().getString(id);
    }

    /**
     * Launches the app and submits a mobile number; the next screen depends on whether the server
     * knows that number.
     */
    private void enterMobile(String mobile) {
        phone.launch();
        phone.click("login_ll_insert_number");
        phone.type("insert_mobile_edt_mobile", mobile).click("insert_mobile_btn_submit");
    }

    @Test
    public void signInWithAKnownMobile() {
        signIn(MOBILE, PASSWORD);
        phone.top(MainActivity.class);
        assertEquals(user.session, CredentialManager.getSession(Phone.context()));
        // Signing in also sends device details, and the server must have received screen_size
        // among them.
        assertTrue(user.deviceInfo.containsKey("screen_size"));
    }

    @Test
    public void signInRefusesAShortMobileAnEmptyAndAWrongPassword() {
        // Four digits is too short and is refused with a toast, without leaving the mobile screen.
        enterMobile("0912");
        assertEquals(string(R.string.entered_mobile_is_wrong), Phone.toast());
        phone.top(InsertMobileActivity.class);

        phone.type("insert_mobile_edt_mobile", MOBILE).click("insert_mobile_btn_submit");
        // An empty password is refused with a toast.
        phone.click("insert_password_btn_submit");
        assertEquals(string(R.string.enter_password), Phone.toast());

        // A wrong password comes back as a dialog and leaves the user on the password screen.
        phone.type("insert_password_edt_password", "9999").click("insert_password_btn_submit");
        assertTrue(phone.screen(), phone.screen().contains("شماره یا رمز عبور نادرست است"));
        phone.top(InsertPasswordActivity.class);
    }

    @Test
    public void signUpWithANewMobile() {
        enterMobile(NEW_MOBILE);
        phone.top(ActivationActivity.class);
        // Typing the code the server sent is enough; without any submit tap the screen moves on to
        // registration.
        phone.type("activation_edt_code", server.getSentCode(NEW_MOBILE));
        phone.top(RegisterActivity.class);
        phone.click("register_txt_terms");
        // The terms link opens the web view at the server's policy path.
        assertEquals(server.url() + "/web/policy", phone.top(WebViewActivity.class).getIntent().getStringExtra("URL"));
        phone.back();

        phone.type("register_edt_fname", "علی").type("register_edt_lname", "کریمی")
                .type("register_edt_password", "5678").type("register_edt_password_confirm", "5678");
        phone.click("register_chb_terms").click("register_btn_submit");
        phone.top(OptionalInfoActivity.class);
        // The fixture user's invite code is given, and the 50000 checked below is credited to that
        // inviting user, not to the new account.
        phone.type("optional_edt_email", "ali@example.com").type("optional_edt_inviter_code", user.inviteCode)
                .click("optional_btn_submit");
        phone.top(MainActivity.class);

        BackendServer.User created = server.user(NEW_MOBILE);
        assertEquals("5678", created.pass);
        assertEquals("ali@example.com", created.email);
        assertEquals(50000, user.credit);
    }

    @Test
    public void signUpRefusalsAndSkippingTheOptionalStep() {
        enterMobile(NEW_MOBILE);
        String code = server.getSentCode(NEW_MOBILE);
        // Picks a code sure to differ from the one sent: 2222 if it was 1111, else 1111.
        phone.type("activation_edt_code", code.equals("1111") ? "2222" : "1111");
        assertTrue(phone.screen().contains("کد تأیید نادرست است"));
        phone.click("custom_dialog_btn_negative");

        // The code can be sent again only 30 s after the last one.
        phone.click("activation_txt_resend");
        assertTrue(phone.screen(), phone.screen().contains("ثانیه دیگر دوباره تلاش کنید"));
        phone.click("custom_dialog_btn_positive");
        // The refused resend leaves the same code on the server.
        assertEquals(code, server.getSentCode(NEW_MOBILE));
        // The support option asks for the code by phone call, and the server's list of calls must
        // start with the new number.
        phone.click("activation_txt_support").click("activation_support_btn_code_via_call");
        assertEquals(string(R.string.code_will_be_sent_via_call), Phone.toast());
        assertEquals(NEW_MOBILE, server.getCalls().get(0));

        // The correct code leads to registration, where each check below is refused in turn with
        // its own toast.
        phone.type("activation_edt_code", server.getSentCode(NEW_MOBILE));
        phone.click("register_btn_submit");
        assertEquals(string(R.string.enter_your_name_and_last_name), Phone.toast());
        phone.type("register_edt_fname", "علی").type("register_edt_lname", "کریمی").type("register_edt_password", "567");
        phone.click("register_btn_submit");
        assertEquals(string(R.string.password_minimum_length_is_4), Phone.toast());
        phone.type("register_edt_password", "5678").type("register_edt_password_confirm", "5679").click("register_btn_submit");
        assertEquals(string(R.string.password_repeat_is_wrong), Phone.toast());
        phone.type("register_edt_password_confirm", "5678").click("register_btn_submit");
        assertEquals(string(R.string.you_have_not_accepted_the_rules), Phone.toast());
        // No account exists on the server until every check has passed.
        assertNull(server.user(NEW_MOBILE));

        phone.click("register_chb_terms").click("register_btn_submit");
        phone.type("optional_edt_email", "not an email").click("optional_btn_submit");
        assertEquals(string(R.string.entered_email_is_wrong), Phone.toast());
        // Skipping asks for confirmation, and the account is then created without an email.
        phone.click("optional_btn_skip").click("custom_dialog_btn_positive");
        phone.top(MainActivity.class);
        assertNull(server.user(NEW_MOBILE).email);
    }

    @Test
    public void resendIsAllowedAfterThirtySeconds() {
        enterMobile(NEW_MOBILE);
        // Writes the last SMS time as 31 s ago in the app's default shared preferences, past the
        // 30 s limit, so the resend goes through without waiting; commit writes it before the tap.
        Phone.context().getSharedPreferences(Phone.context().getPackageName() + "_preferences", 0).edit()
                .putLong("LAST_SMS_TIME", System.currentTimeMillis() - 31000).commit();
        phone.click("activation_txt_resend");
        assertTrue(phone.screen(), phone.screen().contains("کد دوباره فرستاده شد"));
    }

    @Test
    public void forgottenPassword() {
        enterMobile(MOBILE);
        phone.click("insert_password_txt_forget").click("custom_dialog_btn_positive");
        phone.top(ActivationActivity.class);
        phone.type("activation_edt_code", server.getSentCode(MOBILE));
        phone.top(ResetPasswordActivity.class);
        phone.type("reset_password_edt_password", "4321").type("reset_password_edt_password_confirm", "4321")
                .click("reset_password_btn_submit");
        phone.top(MainActivity.class);

        // Clearing the stored credentials forces a new sign-in, where the old password must now be
        // refused.
        CredentialManager.deleteCredential(Phone.context());
        signIn(MOBILE, PASSWORD);
        phone.top(InsertPasswordActivity.class);
        phone.click("custom_dialog_btn_negative");
        phone.type("insert_password_edt_password", "4321").click("insert_password_btn_submit");
        phone.top(MainActivity.class);
    }

    @Test
    public void theSmsCodeFillsItself() {
        enterMobile(NEW_MOBILE);
        String marker = "\u06a9\u062f\u062a\u0627\u06cc\u06cc\u062f\u0634\u0645\u0627:";
        // A message from an unknown sender, even with the marker and a code, must not fill the
        // field.
        phone.receiveSms("0000", marker + "1234");
        phone.top(ActivationActivity.class);
        assertEquals("", phone.text("activation_edt_code"));
        // Another message from the service, with no code in it, is left alone.
        phone.receiveSms(BackendServer.SMS_NUMBER, "اوبرکس به شما خوش آمد می‌گوید");
        assertEquals("", phone.text("activation_edt_code"));

        // From the service number, the marker followed by the real code fills the field and moves
        // on to registration.
        phone.receiveSms(BackendServer.SMS_NUMBER, "اوبرکس " + marker + " " + server.getSentCode(NEW_MOBILE));
        phone.top(RegisterActivity.class);
    }

    @Test
    public void languageSwitchesToEnglishAndBack() {
        phone.launch();
        // Choosing English reopens the login screen in English with a left-to-right layout.
        phone.click("login_txt_select_language").click("select_language_btn_english");
        LoginActivity login = phone.top(LoginActivity.class);
        assertTrue(phone.screen(), phone.screen().contains("Enter your mobile number"));
        assertEquals(View.LAYOUT_DIRECTION_LTR, login.getWindow().getDecorView().getLayoutDirection());
        // On the next launch the app reports its chosen language to the server.
        phone.launch();
        assertEquals("en", server.lastLanguage);

        phone.click("login_txt_select_language").click("select_language_btn_persian");
        login = phone.top(LoginActivity.class);
        assertEquals(View.LAYOUT_DIRECTION_RTL, login.getWindow().getDecorView().getLayoutDirection());
    }
}
