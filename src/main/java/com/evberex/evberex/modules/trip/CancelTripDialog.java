/*
 * Shows a cancellable dialog with five cancel reasons and a dismiss area. Tapping a reason passes
 * that button's own label to the abstract onCancelClick, which the caller supplies in an anonymous
 * subclass, and then closes the dialog.
 */
package com.evberex.evberex.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.widgets.IranSansButton;

abstract class CancelTripDialog extends Dialog implements View.OnClickListener {

    /**
     * Called before dismiss with the tapped button's exact label, so the reason text comes from
     * the layout.
     */
    public abstract void onCancelClick(String reason);

    CancelTripDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);
    }

    private void setupView() {
        findViewById(R.id.cancel_trip_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_1).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_2).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_3).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_4).setOnClickListener(this);
        findViewById(R.id.cancel_trip_btn_5).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_trip_ll_dismiss:
                dismiss();
                break;
            case R.id.cancel_trip_btn_1:
            case R.id.cancel_trip_btn_2:
            case R.id.cancel_trip_btn_3:
            case R.id.cancel_trip_btn_4:
            case R.id.cancel_trip_btn_5:
                // The cast needs each reason view in the layout to be an IranSansButton; any other
                // type throws here.
                onCancelClick(((IranSansButton) view).getText().toString());
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cancel_trip);
        setCancelable(true);
        // Must follow setContentView, because findViewById finds views only after the layout is
        // set.
        setupView();
    }

}
