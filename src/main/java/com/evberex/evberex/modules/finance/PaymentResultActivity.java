/*
 * Shows the outcome of an online payment reached through a deep link. onCreate strips a fixed
 * prefix from the ACTION_VIEW data string and splits the rest on "/" into params. setupView binds
 * the labels, then setData fills them and saves the returned credit to ProfileManager, where
 * PaymentActivity's onResume reads it. Both buttons simply go back.
 */
package com.evberex.evberex.modules.finance;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.IranSansTextView;
import com.evberex.evberex.widgets.MaterialIconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;

public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {

    private NumberFormat numberFormat;
    private ProfileManager profileManager;

    private IranSansTextView txtResult;
    private MaterialIconTextView txtIcon;
    private IranSansTextView txtMessage;
    private IranSansTextView txtTrackingNumber;
    private IranSansTextView txtFactorNumber;
    private IranSansTextView txtAmount;
    private IranSansTextView txtBank;
    private IranSansTextView txtTime;
    private IranSansTextView txtCredit;

    /**
     * Set only when the activity is opened by ACTION_VIEW with data. setData reads indexes 0 to 7,
     * so it needs at least eight segments.
     */
    private String[] params;

    // Path segments: status, message, tracking number, factor number, amount, credit, bank, time
    private void setData() {

        // "1" shows the success icon and text, "-1" the failure ones. Any other status leaves the
        // layout defaults.
        if (params[0].equals("1")) {
            txtIcon.setText(getString(R.string.mi_checkbox_marked_circle_outline));
            txtIcon.setTextColor(ContextCompat.getColor(this, R.color.lightGreen600));
            txtResult.setText(R.string.successful);
        } else if (params[0].equals("-1")) {
            txtIcon.setText(getString(R.string.mi_close_circle_outline));
            txtIcon.setTextColor(ContextCompat.getColor(this, R.color.red400));
            txtResult.setText(R.string.unsuccessful);
        }
        // Message, bank and time may carry percent-encoded text, so they are URL-decoded as UTF-8
        // ("%20" becomes a space). The tracking and factor numbers are shown as sent.
        try {
            txtMessage.setText(URLDecoder.decode(params[1], "UTF-8"));
            txtBank.setText(URLDecoder.decode(params[6], "UTF-8"));
            txtTime.setText(URLDecoder.decode(params[7], "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        txtTrackingNumber.setText(params[2]);
        txtFactorNumber.setText(params[3]);
        // Amount and credit are parsed as int and grouped by the default locale, so "150000" shows
        // as "150,000" in an English locale.
        txtAmount.setText(getString(R.string.rial_with_value, numberFormat.format(Integer.parseInt(params[4]))));
        txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(Integer.parseInt(params[5]))));
        // Stores the credit from the link as the user's current wallet balance.
        profileManager.saveCredit(Integer.parseInt(params[5]));
    }

    private void setupView() {

        txtIcon = findViewById(R.id.pay_result_txt_icon);
        txtResult = findViewById(R.id.pay_result_txt_result);
        txtMessage = findViewById(R.id.pay_result_txt_message);
        txtTrackingNumber = findViewById(R.id.pay_result_txt_tracking_number);
        txtFactorNumber = findViewById(R.id.pay_result_txt_factor_number);
        txtAmount = findViewById(R.id.pay_result_txt_amount);
        txtBank = findViewById(R.id.pay_result_txt_bank);
        txtTime = findViewById(R.id.pay_result_txt_time);
        txtCredit = findViewById(R.id.pay_result_txt_credit);
        findViewById(R.id.pay_result_btn_submit).setOnClickListener(this);
        findViewById(R.id.pay_result_txt_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pay_result_btn_submit:
                onBackPressed();
                break;
            case R.id.pay_result_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_result);

        String action = getIntent().getAction();
        String data = getIntent().getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            // Removing the fixed prefix leaves only the slash-separated values, so segment 0 is
            // the status.
            data = data.replace("exampleapp://pay.example/pay/", "");
            params = data.split("/");
        }

        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();

        // setupView must come first, because setData writes into the views it binds.
        setupView();
        setData();
    }
}
