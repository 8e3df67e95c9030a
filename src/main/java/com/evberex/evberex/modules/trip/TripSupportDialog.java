/*
 * Shows a dialog with a dismiss row and two call buttons, and any click closes it. The numbers
 * given at construction are kept until a call button is tapped. The tapped button's number is then
 * put into a tel: URI for the dialer. The layout and its listeners are set in onCreate, so the
 * views exist only once the dialog is shown.
 */
package com.evberex.evberex.modules.trip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evberex.evberex.R;

/**
 * Opens the dialer with the driver's or the support number filled in.
 */
class TripSupportDialog extends Dialog implements View.OnClickListener {

    private String driverMobile;
    private String supportNumber;

    TripSupportDialog(Activity context, String driverMobile, String supportNumber) {
        super(context, R.style.TransparentDialogTheme);
        this.driverMobile = driverMobile;
        this.supportNumber = supportNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trip_support);
        setCancelable(true);
        setupView();
    }

    private void setupView() {
        findViewById(R.id.trip_support_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.trip_support_btn_call_driver).setOnClickListener(this);
        findViewById(R.id.trip_support_btn_call_support).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trip_support_btn_call_driver:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                getContext().startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + driverMobile)));
                break;
            case R.id.trip_support_btn_call_support:
                getContext().startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + supportNumber)));
                break;
        }
        // Reached after every click, so the dismiss row, which has no case above, only closes the
        // dialog.
        dismiss();
    }
}
