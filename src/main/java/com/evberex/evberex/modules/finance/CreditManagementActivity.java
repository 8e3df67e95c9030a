/*
 * Shows the user's credit balance and lets them pick a default payment method, top up credit,
 * redeem a discount code or open the transaction list. onCreate creates the number format and
 * ProfileManager before setupView, which reads the stored default pay to mark one of two
 * indicators; onResume then writes the formatted balance. Tapping the credit or cash row starts
 * UpdateSettingTask, which sends the default_pay setting and then stores it and repaints the
 * indicators. When the launching intent carries SERVICE 7, both rows are dimmed and get no click
 * listeners, so the choice cannot change.
 */
package com.evberex.evberex.modules.finance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;
import com.evberex.evberex.widgets.MaterialIconTextView;

import java.text.NumberFormat;

public class CreditManagementActivity extends BaseActivity implements View.OnClickListener {

    private IranSansTextView txtCredit;
    private MaterialIconTextView credit_select, cash_select;
    private ProfileManager profileManager;
    private NumberFormat numberFormat;
    /**
     * Holds the SERVICE extra from the launching intent; it stays -1 when the extra is absent or
     * reading it throws, which leaves both payment rows active.
     */
    private int serviceType=-1;

    /**
     * Binds views, applies the service 7 lock and wires clicks; it reads profileManager, so
     * onCreate must assign that field first or the default-pay check throws.
     */
    private void setupView() {
        txtCredit = findViewById(R.id.credit_txt_credit);
        credit_select = findViewById(R.id.credit_select);
        cash_select = findViewById(R.id.cash_select);
// Any exception here is only logged, so the screen still opens with serviceType at whatever was
// read before the failure.
try {
    if (getIntent() != null) {
         serviceType =  getIntent().getIntExtra("SERVICE", -1);
        // Service type 7 locks the payment method selection
        if (serviceType == 7) {
            findViewById(R.id.creditLayout).setEnabled(false);
            findViewById(R.id.cashLayout).setEnabled(false);
            RelativeLayout credit = findViewById(R.id.creditLayout);
            RelativeLayout cash = findViewById(R.id.cashLayout);
            // Alpha 0.3 greys the rows out; each child is disabled as well because setEnabled on a
            // layout does not pass down to its children.
            credit.setAlpha(0.3f);
            cash.setAlpha(0.3f);
            for (int i = 0; i < credit.getChildCount(); i++) {
                credit.getChildAt(i).setEnabled(false);
            }
            for (int i = 0; i < cash.getChildCount(); i++) {
                cash.getChildAt(i).setEnabled(false);
            }
            credit_select.setTextColor(getResources().getColor(R.color.grey700));
            cash_select.setTextColor(getResources().getColor(R.color.grey700));
        }
    }
}catch (Exception ex){
Log.e("ops",ex.toString());
}


        findViewById(R.id.credit_txt_back).setOnClickListener(this);
        findViewById(R.id.credit_ll_increase).setOnClickListener(this);
        findViewById(R.id.credit_ll_discount).setOnClickListener(this);
        findViewById(R.id.credit_ll_transactions).setOnClickListener(this);

        // Payment-row listeners are attached only outside service 7. A stored default pay of 1
        // gives the credit row the green check, and any other value gives it to cash.
        if (serviceType != 7) {
            findViewById(R.id.creditLayout).setOnClickListener(this);
            findViewById(R.id.cashLayout).setOnClickListener(this);
        if (profileManager.getDefaultPay() == 1) {
            credit_select.setText(R.string.mi_check_circle);
            credit_select.setTextColor(getResources().getColor(R.color.green500));
            cash_select.setText(R.string.mi_checkbox_blank_circle_outline);
            cash_select.setTextColor(getResources().getColor(R.color.grey700));
        } else {
            cash_select.setText(R.string.mi_check_circle);
            cash_select.setTextColor(getResources().getColor(R.color.green500));
            credit_select.setText(R.string.mi_checkbox_blank_circle_outline);
            credit_select.setTextColor(getResources().getColor(R.color.grey700));
        }
    }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_txt_back:
                onBackPressed();
                break;

            case R.id.credit_ll_increase:
                new IncreaseCreditDialog(this).show();
                break;

            case R.id.credit_ll_discount:
                // The anonymous subclass decides what a valid code does. A positive offer only
                // shows a message built from the offer number. Otherwise a positive credit
                // replaces the stored credit and redraws the balance, so credit 50000 is saved and
                // shown with numberFormat grouping. When both are zero, nothing happens.
                new DiscountCodeDialog(this) {
                    @Override
                    public void onCodeSubmit(int offer, int credit) {
                        if (offer > 0) {
                            CustomDialog dialog = new CustomDialog(CreditManagementActivity.this, null, offer + getString(R.string.offer_applied));
                            dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (credit > 0) {
                            profileManager.saveCredit(credit);
                            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(profileManager.getCredit())));
                        }
                    }
                }.show();
                break;

            case R.id.credit_ll_transactions:
                startActivity(new Intent(this, TransactionsActivity.class));
                break;
            case R.id.creditLayout:
                // A request goes out only when the tapped row differs from the stored default, so
                // tapping the row already selected does nothing; 1 is credit and 2 is cash.
                if (profileManager.getDefaultPay() != 1) {
                    new UpdateSettingTask(1).execute();
                }
                break;
            case R.id.cashLayout:
                if (profileManager.getDefaultPay() != 2) {
                    new UpdateSettingTask(2).execute();
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_management);

        numberFormat = NumberFormat.getInstance();
        profileManager = new ProfileManager(this);

        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the stored credit each time the screen returns to the foreground; the null
        // check covers a resume without setupView having bound the view.
        if (txtCredit != null){
            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(profileManager.getCredit())));
        }
    }

    /**
     * Sends the chosen payment method off the main thread; status is fixed at construction and
     * reused for retries.
     */
    private class UpdateSettingTask extends AsyncTask<Object, Integer, SimpleResponse> {

        private CircularProgressDialog progressDialog;
        private WebServices webServices;
        private String tag;
        private int status;

        private UpdateSettingTask(int status) {
            this.status = status;
        }

        protected SimpleResponse requestSettingUpdate(Object... params) {
            return webServices.updateSetting("default_pay", status);
        }

        /**
         * The response contents are not inspected; the stored default and both indicators are set
         * from status alone, with the same mapping as setupView.
         */
        protected void handleSettingUpdated(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);

            progressDialog.dismiss();
            profileManager.saveDefaultPay(status);
            if (status == 1) {
                credit_select.setText(R.string.mi_check_circle);
                credit_select.setTextColor(getResources().getColor(R.color.green500));
                cash_select.setText(R.string.mi_checkbox_blank_circle_outline);
                cash_select.setTextColor(getResources().getColor(R.color.grey700));
            } else {
                cash_select.setText(R.string.mi_check_circle);
                cash_select.setTextColor(getResources().getColor(R.color.green500));
                credit_select.setText(R.string.mi_checkbox_blank_circle_outline);
                credit_select.setTextColor(getResources().getColor(R.color.grey700));
            }
        }

        @Override
        protected SimpleResponse doInBackground(Object... params) {
            return requestSettingUpdate(params);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            handleSettingUpdated(simpleResponse);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(CreditManagementActivity.this);
            progressDialog.show();

            webServices = new WebServices();
            // ConnectionManager gets the service object, the activity and this task. Its callbacks
            // show the supplied error dialog unless the activity is finishing, start a fresh task
            // with the same status on retry, and close the activity on exit.
            new ConnectionManager(webServices, CreditManagementActivity.this, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new UpdateSettingTask(UpdateSettingTask.this.status).execute();
                }

                @Override
                public void onExitSelected() {
                    finish();
                }
            };
        }
    }
}
