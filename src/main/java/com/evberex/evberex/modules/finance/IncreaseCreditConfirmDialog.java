/*
 * The second step for large top-ups. It displays the requested amount and, on confirmation, asks
 * the server for a payment link for that amount and opens it in a custom tab. It holds the
 * IncreaseCreditDialog that created it, so both dialogs close together once the link arrives.
 * Dismissing only this dialog leaves the amount dialog open underneath.
 */
package com.evberex.evberex.modules.finance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.IncreaseCreditResponse;
import com.evberex.evberex.utils.custom_tabs.CustomTabActivityHelper;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;

class IncreaseCreditConfirmDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private NumberFormat numberFormat;
    /**
     * The amount-entry dialog that opened this one; it is dismissed on success together with this
     * dialog.
     */
    private IncreaseCreditDialog increaseDialog;

    private int amount;

    IncreaseCreditConfirmDialog(Activity activity, IncreaseCreditDialog increaseDialog, int amount) {
        super(activity, R.style.TransparentDialogTheme);

        this.activity = activity;
        this.increaseDialog = increaseDialog;
        this.amount = amount;
    }

    /**
     * Opens the link in a custom tab with the page title shown, instant apps off and the app's
     * primary colours on both toolbars. The fallback handed to CustomTabActivityHelper opens the
     * URI with a plain ACTION_VIEW intent instead.
     */
    private void openBrowser(String url){
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
        customTabsIntent.setShowTitle(true);
        customTabsIntent.setInstantAppsEnabled(false);
        customTabsIntent.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        customTabsIntent.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent.build(), Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    /**
     * Relies on numberFormat, which onCreate assigns just before this call. The amount is shown
     * with locale grouping, so 1500000 appears as 1,500,000 in an English locale.
     */
    private void setupView() {
        IranSansTextView txtAmount = findViewById(R.id.increase_credit_confirm_txt_amount);
        txtAmount.setText(activity.getString(R.string.amount_rial_with_value, numberFormat.format(amount)));

        findViewById(R.id.increase_credit_confirm_btn_submit).setOnClickListener(this);
        findViewById(R.id.increase_credit_confirm_ll_dismiss).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_increase_credit_confirm);

        numberFormat = NumberFormat.getInstance();
        setupView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.increase_credit_confirm_btn_submit:
                // The amount sent is the one fixed at construction; nothing is re-read from the
                // screen.
                new IncreaseCreditTask().execute();
                break;

            case R.id.increase_credit_confirm_ll_dismiss:
                dismiss();
                break;
        }
    }

    private class IncreaseCreditTask extends AsyncTask<Object, Integer, IncreaseCreditResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        protected IncreaseCreditResponse requestIncreaseCredit(Object... params) {
            return webServices.increaseCredit(amount);
        }

        /**
         * Runs on the main thread after the request. It closes the parent dialog and the spinner,
         * opens the returned link, and dismisses this dialog last.
         */
        protected void handleIncreaseResult(IncreaseCreditResponse response) {
            super.onPostExecute(response);

            increaseDialog.dismiss();
            progressDialog.dismiss();
            openBrowser(response.getLink());
            dismiss();
        }

        @Override
        protected IncreaseCreditResponse doInBackground(Object... params) {
            return requestIncreaseCredit(params);
        }

        @Override
        protected void onPostExecute(IncreaseCreditResponse response) {
            handleIncreaseResult(response);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();

            webServices = new WebServices();
            // The error dialog appears only while the activity is alive. Retry runs a fresh task
            // for the same amount, and exit leaves both dialogs as they are.
            new ConnectionManager(webServices, activity, this) {
                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onRetrySelected() {
                    new IncreaseCreditTask().execute();
                }

                @Override
                public void onExitSelected() {
                }
            };
        }
    }
}
