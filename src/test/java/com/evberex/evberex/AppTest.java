package com.evberex.evberex;

import android.Manifest;

import com.evberex.evberex.stub.BackendServer;
import com.evberex.evberex.stub.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app on a stand-in phone against the backend stand-in; the phone is in Tehran and the
 * stand-in knows one user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MOBILE = "09120000001";
    protected static final String PASSWORD = "1234";

    protected BackendServer server;
    protected Phone phone;
    protected BackendServer.User user;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        user = server.addUser(MOBILE, PASSWORD, "سارا", "رضایی");
        phone = new Phone(server).grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .locate(35.6892, 51.3890);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in through the screens, as a user would, and lands where the app leads. */
    protected void signIn(String mobile, String password) {
        phone.launch();
        phone.click("login_ll_insert_number");
        phone.type("insert_mobile_edt_mobile", mobile).click("insert_mobile_btn_submit");
        phone.type("insert_password_edt_password", password).click("insert_password_btn_submit");
    }
}
