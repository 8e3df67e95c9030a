/*
 * Loads the app's font files from assets once, when the class is first used, and shares the
 * resulting typefaces; the App instance must already exist at that point.
 */
package com.evberex.evberex.utils;

import android.graphics.Typeface;

import com.evberex.evberex.App;

public class Typefaces {
    public static final Typeface IRAN_SANS_PERSIAN_NUMBER2 = Typeface.createFromAsset(App.getInstance().getAssets(),
            "fonts/iran_sans_fa_num_5.ttf");
    public static final Typeface IRAN_SANS = Typeface.createFromAsset(App.getInstance().getAssets(),
            "fonts/IRANYekanFanum.ttf");
    /**
     * Reads the same file as IRAN_SANS, which gives a second Typeface object with identical
     * glyphs.
     */
    public static final Typeface IRAN_SANS_PERSIAN_NUMBER = Typeface.createFromAsset(App.getInstance().getAssets(),
            "fonts/IRANYekanFanum.ttf");
    public static final Typeface MATERIAL_ICON = Typeface.createFromAsset(App.getInstance().getAssets(),
            "fonts/material_icons_2.0.46.ttf");
}
