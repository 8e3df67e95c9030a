/*
 * The start command: runs the app under Robolectric against the backend stand-in, launches the
 * manifest's MAIN/LAUNCHER activity and prints each screen it lands on. The system property steps
 * holds what a user does next, separated by ";":
 *   click ID | text VISIBLE_TEXT | type ID TEXT | rate ID STARS | back | wait SECONDS | sms (the code just sent)
 * and what the simulated driver does with the newest order: accept | arrive | begin | finish | cancel.
 * The stand-in knows the user 09120000001 with password 1234.
 */
package com.evberex.evberex.stub;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final String MOBILE = "09120000001";
    public static final String PASSWORD = "1234";

    private final BackendServer server = new BackendServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        server.start();
        server.addUser(MOBILE, PASSWORD, "سارا", "رضایی").credit = 200000;
        Phone phone = new Phone(server).grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .locate(35.6892, 51.3890);
        phone.launch();
        System.out.println(phone.screen());
        String lastMobile = MOBILE;
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            BackendServer.Order order = server.lastOrder(lastMobile);
            switch (words[0]) {
                case "click": phone.click(words[1]); break;
                case "text": phone.clickText(step.trim().substring(5)); break;
                case "type":
                    phone.type(words[1], words.length > 2 ? words[2] : "");
                    if (words[1].contains("mobile")) lastMobile = words.length > 2 ? words[2] : "";
                    break;
                case "rate":
                    phone.<android.widget.RatingBar>view(words[1]).setRating(Float.parseFloat(words[2]));
                    phone.settle();
                    break;
                case "back": phone.back(); break;
                case "wait": phone.waitSeconds(Integer.parseInt(words[1])); break;
                case "sms": phone.type("activation_edt_code", server.getSentCode(lastMobile)); break;
                case "accept": server.driverAccept(order.id); break;
                case "arrive": server.driverArrive(order.id); break;
                case "begin": server.driverStart(order.id); break;
                case "finish": server.driverFinish(order.id); break;
                case "cancel": server.driverCancel(order.id); break;
                default: throw new IllegalArgumentException("Unknown step " + step);
            }
            String toast = Phone.toast();
            System.out.println(phone.screen() + (toast == null ? "" : "\n  (toast) " + toast));
        }
    }
}
