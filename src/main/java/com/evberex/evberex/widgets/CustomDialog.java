/*
 * Builds a message dialog from a layout, with or without a title, and lets callers reveal an icon
 * and two buttons one by one. Each button passes its click to the caller's listener along with
 * this dialog, so closing it is the listener's job.
 */
package com.evberex.evberex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evberex.evberex.R;

/**
 * A message with an optional title, icon and up to two buttons. A button does not close the
 * dialog by itself: its listener decides.
 */
public class CustomDialog extends Dialog {
    private Activity activity;

    public CustomDialog(Activity activity, String title, String message) {
        super(activity);
        this.activity = activity;
        // Must come before setContentView, since Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        TextView titleText = findViewById(R.id.custom_dialog_txt_title);
        // A null title leaves the title view as the layout sets it; only a given title is made
        // visible.
        if (title != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.custom_dialog_txt_message)).setText(message);
    }

    public void setIcon(int icon) {
        TextView iconText = findViewById(R.id.custom_dialog_txt_icon);
        // icon is a string resource id, and its text is what the view shows.
        iconText.setText(activity.getString(icon));
        iconText.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, DialogClickListener listener) {
        setButton(R.id.custom_dialog_btn_positive, text, listener);
    }

    public void setNegativeButton(String text, DialogClickListener listener) {
        setButton(R.id.custom_dialog_btn_negative, text, listener);
    }

    private void setButton(int id, String text, final DialogClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Calling a setter again replaces both the text and the listener of that button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CustomDialog.this);
            }
        });
    }

    public interface DialogClickListener {
        void onClick(CustomDialog dialog);
    }
}
