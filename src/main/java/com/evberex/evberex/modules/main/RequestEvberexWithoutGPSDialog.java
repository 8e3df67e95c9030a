/*
 * Asks the user to confirm a request made without GPS. Only the OK button reaches the subclass,
 * through onConfirmClicked; the dismiss row and cancellation just close the dialog.
 */
package com.evberex.evberex.modules.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;

/**
 * @desc New info dialog
 */
abstract class RequestEvberexWithoutGPSDialog extends Dialog implements View.OnClickListener {

    RequestEvberexWithoutGPSDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    /**
     * Called from onCreate after setContentView so the view ids resolve in the inflated layout.
     */
    private void setupView() {
        findViewById(R.id.req_evberex_without_gps_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.req_evberex_without_gps_btn_ok).setOnClickListener(this);
    }

    abstract void onConfirmClicked();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.req_evberex_without_gps_ll_dismiss:
                dismiss();
                break;
            case R.id.req_evberex_without_gps_btn_ok:
                // The hook runs before dismiss, so a subclass acting on it still sees the dialog
                // open.
                onConfirmClicked();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_req_evberex_without_gps);
        setCancelable(true);
        setupView();
    }
}
