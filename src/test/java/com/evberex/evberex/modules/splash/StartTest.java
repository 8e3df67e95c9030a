/*
 * Tests launching without a session, which stores the stub's API and web base URLs and lands on
 * login. Also tests a signed-in launch, which shows the origin address and the service list taken
 * from the stub.
 */
package com.evberex.evberex.modules.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.evberex.evberex.AppTest;
import com.evberex.evberex.modules.account.LoginActivity;
import com.evberex.evberex.modules.main.MainActivity;
import com.evberex.evberex.stub.Phone;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void withoutSessionTheLauncherLandsOnLogin() {
        phone.launch();
        phone.top(LoginActivity.class);
        assertEquals(server.url() + "/api", PreferenceManager.getDefaultSharedPreferences(Phone.context()).getString("BASE_URL", null));
        assertEquals(server.url() + "/web", PreferenceManager.getDefaultSharedPreferences(Phone.context()).getString("WEB_VIEW_BASE_URL", null));
    }

    @Test
    public void signedInTheLauncherLandsOnTheMapWithOriginAndServices() {
        signIn(MOBILE, PASSWORD);
        phone.top(MainActivity.class);
        assertEquals("نزدیک میدان انقلاب", phone.text("main_txt_origin"));
        phone.click("main_txt_service");
        String services = phone.screen();
        assertTrue(services, services.contains("اقتصادی") && services.contains("ویژه"));
        // The service list must hold six rows.
        assertEquals(6, ((RecyclerView) phone.view("services_rcv")).getAdapter().getItemCount());

        // Started again, the stored session goes straight to the map.
        phone.launch();
        phone.top(MainActivity.class);
    }
}
