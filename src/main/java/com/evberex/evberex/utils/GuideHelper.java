/*
 * Shows a one-step tap-target prompt over a view and remembers which views have already been
 * introduced. Callers get a fresh builder from getInstance, chain text, colour, listener and
 * justOnce settings, then call show. The shown flag is stored in the guides preferences file under
 * the target view's resource entry name. alreadyShown reads that same key, and resetGuides wipes
 * every key.
 */
package com.evberex.evberex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.evberex.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class GuideHelper {
    private Activity activity;
    private SharedPreferencesHelper preferencesHelper;
    private boolean justOnce;
    private String primaryText;
    private String secondaryText;
    private int focalColor;
    private int backgroundColor;
    private MaterialTapTargetPrompt.PromptStateChangeListener listener;

    private GuideHelper(Activity activity) {
        this.activity = activity;
        preferencesHelper = new SharedPreferencesHelper(activity.getApplicationContext(), "guides");
        focalColor = ContextCompat.getColor(activity.getApplicationContext(),R.color.colorAccent);
        // The default backdrop is black with alpha 0xAF, about 69% opaque, so the screen behind
        // stays faintly visible.
        backgroundColor = Color.parseColor("#AF000000");
    }

    public static GuideHelper getInstance(Activity activity) {
        return new GuideHelper(activity);
    }

    /**
     * The view id must be a resource id. For example, an id declared as btnSearch becomes the key
     * "btnSearch", which is the same key show writes.
     */
    public boolean alreadyShown(int resId) {
        String name = activity.getResources().getResourceEntryName(resId);

        return preferencesHelper.getBoolean(name, false);
    }

    public GuideHelper backgroundColor(@ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;

        return this;
    }

    public GuideHelper focalColor(@ColorInt int focalColor) {
        this.focalColor = focalColor;

        return this;
    }

    /**
     * Without this call, the prompt appears every time show runs, although the shown flag is still
     * written.
     */
    public GuideHelper justOnce() {
        this.justOnce = true;

        return this;
    }

    public GuideHelper listener(MaterialTapTargetPrompt.PromptStateChangeListener listener) {
        this.listener = listener;

        return this;
    }

    public GuideHelper primaryText(String primaryText) {
        this.primaryText = primaryText;

        return this;
    }

    public void resetGuides() {
        preferencesHelper.clear();
    }

    public GuideHelper secondaryText(String secondaryText) {
        this.secondaryText = secondaryText;

        return this;
    }

    public void show(View target) {
        // When justOnce is unset, the check short-circuits and the prompt shows every time. When
        // it is set, a view that is already flagged is skipped silently.
        if (!justOnce || !alreadyShown(target.getId())) {
            MaterialTapTargetPrompt.Builder tapTargetPromptBuilder = new MaterialTapTargetPrompt.Builder(activity, R.style.MaterialTapTargetPromptTheme);

            tapTargetPromptBuilder.setTarget(target);
            tapTargetPromptBuilder.setCaptureTouchEventOnFocal(true);
            tapTargetPromptBuilder.setPrimaryText(primaryText);
            tapTargetPromptBuilder.setSecondaryText(secondaryText);
            tapTargetPromptBuilder.setPrimaryTextTypeface(Typefaces.IRAN_SANS);
            tapTargetPromptBuilder.setSecondaryTextTypeface(Typefaces.IRAN_SANS);
            tapTargetPromptBuilder.setFocalColour(focalColor);
            tapTargetPromptBuilder.setBackgroundColour(backgroundColor);

            if (listener != null) {
                tapTargetPromptBuilder.setPromptStateChangeListener(listener);
            }

            tapTargetPromptBuilder.show();
            // The flag is written on every display, even when justOnce is unset, so a later
            // justOnce request for the same view will skip it.
            preferencesHelper.putBoolean(activity.getResources().getResourceEntryName(target .getId()), true);
        }
    }
}
