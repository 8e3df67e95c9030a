/*
 * Sets up the application object: it wraps the base context using the locale helper's current
 * language, keeps a static instance for getInstance, and starts OneSignal so notifications show
 * even while the app is in the foreground.
 */
package com.evberex.evberex;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.onesignal.OneSignal;
import com.evberex.evberex.utils.LocaleHelper;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        LocaleHelper helper = LocaleHelper.getInstance(base);
        super.attachBaseContext(helper.setLocale(helper.getCurrentLanguage()));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs, and adapters call it in their
        // constructors.
        instance = this;

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .disableGmsMissingPrompt(true)
                .init();

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }
}
