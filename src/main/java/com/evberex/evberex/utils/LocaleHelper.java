/*
 * Keeps the chosen language code in the default preferences and applies it to a Context.
 * saveLanguage and getCurrentLanguage share the lang key, which defaults to Persian. setLocale
 * builds a Locale from the code and returns a Context that carries it.
 */
package com.evberex.evberex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
    public static final String EN = "en";
    public static final String FA = "fa";
    public static final String AZ = "az";
    public static final String AZ_IR = "az-ir";

    private final String lang = "lang";

    private Context context;
    private SharedPreferencesHelper preferencesHelper;

    private LocaleHelper(Context context) {
        this.context = context;
        preferencesHelper = new SharedPreferencesHelper(context);
    }

    public static LocaleHelper getInstance(Context context) {
        return new LocaleHelper(context);
    }

    public String getCurrentLanguage() {
        return preferencesHelper.getString(lang, FA);
    }

    public void saveLanguage(String locale) {
        preferencesHelper.putString(lang, locale);
    }

    @SuppressWarnings("deprecation")
    public Context setLocale(String locale) {
        Locale newLocale;

        // Codes longer than two characters must contain a hyphen. For example, "az-ir" splits into
        // language "az" and country "ir", while "fa" becomes a Locale with a language only.
        if (locale.length() > 2) {
            String[] strings = locale.split("-");
            newLocale = new Locale(strings[0], strings[1]);
        } else {
            newLocale = new Locale(locale);
        }

        Locale.setDefault(newLocale);

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(newLocale);
        // Layout direction follows the locale, so a right-to-left language flips view layout as
        // well.
        configuration.setLayoutDirection(newLocale);

        Context newContext;
        // From API 24, the configuration goes into a new Context, and callers must use the
        // returned one. On earlier versions, the shared resources are updated in place and the
        // same Context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newContext = context.createConfigurationContext(configuration);
        } else {
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
            newContext = context;
        }

        return newContext;
    }
}
