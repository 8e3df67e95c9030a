/*
 * Wraps a bare ProgressBar in a dialog that the user cannot cancel.
 */
package com.evberex.evberex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a request runs.
 */
public class CircularProgressDialog extends Dialog {
    public CircularProgressDialog(Activity activity) {
        super(activity);
        // Back and outside taps don't close it, so the caller must call dismiss.
        setCancelable(false);
        setContentView(new ProgressBar(activity));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
