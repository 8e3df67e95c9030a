package com.evberex.evberex.widgets;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.evberex.evberex.utils.LocaleHelper;

/**
 * Every screen of the app: its resources resolve in the saved language from the first lookup.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        LocaleHelper helper = LocaleHelper.getInstance(base);
        super.attachBaseContext(helper.setLocale(helper.getCurrentLanguage()));
    }
}
