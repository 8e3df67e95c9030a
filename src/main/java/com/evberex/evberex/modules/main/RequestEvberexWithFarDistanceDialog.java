/*
 * Warns that the requested origin is far away, filling the message with the distance, and lets
 * subclasses react to the two buttons. The float distance is cut to an int in the constructor and
 * inserted into the far_origin_warning format string in setupView. Each button runs its abstract
 * hook first and then dismisses the dialog.
 */
package com.evberex.evberex.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.IranSansTextView;

/**
 * @desc New request confirmation dialog
 */
abstract class RequestEvberexWithFarDistanceDialog extends Dialog implements View.OnClickListener {

    private int distance;

    RequestEvberexWithFarDistanceDialog(Activity activity, float distance) {
        super(activity, R.style.TransparentDialogTheme);
        // The cast truncates toward zero, so a distance of 1234.9 is shown as 1234.
        this.distance = (int) distance;
    }

    private void setupView() {
        IranSansTextView txtMessage = findViewById(R.id.req_evberex_with_far_distance_txt_message);
        txtMessage.setText(getContext().getString(R.string.far_origin_warning, distance));

        // The dismiss row and the OK button are both handled by onClick through this dialog.
        findViewById(R.id.req_evberex_with_far_distance_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.req_evberex_with_far_distance_btn_ok).setOnClickListener(this);
    }

    abstract void onConfirmClicked();

    abstract void onDismissClicked();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.req_evberex_with_far_distance_ll_dismiss:
                onDismissClicked();
                dismiss();
                break;
            case R.id.req_evberex_with_far_distance_btn_ok:
                onConfirmClicked();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_req_evberex_with_far_distance);
        // Cancelling, for example with the back key, closes the dialog without calling
        // onDismissClicked; only the dismiss row triggers that hook.
        setCancelable(true);
        setupView();
    }
}
