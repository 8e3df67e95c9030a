/*
 * A payment-choice dialog shown when a trip needs more credit. Submit opens the fuller
 * IncreaseCreditDialog with this dialog's price. Pay-cash hands control to the listener given
 * through setPositiveButton. A third button opens CreditManagementActivity, and the dismiss area
 * just closes the dialog. It also holds IncreaseCreditTask, which asks WebServices for a payment
 * link and opens it through openBrowser in a Custom Tab. Views exist only after onCreate has set
 * the layout, so all wiring happens there.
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

@SuppressWarnings("All")
public class IncreaseCreditDialogSimple extends Dialog implements View.OnClickListener {

    /**
     * Kept as an Activity rather than the dialog's context because the Custom Tab helper and the
     * startActivity calls need an Activity.
     */
    private Activity activity;
    /**
     * Stays 0 with the one-argument constructor, so the title is not applied and submit forwards
     * an amount of 0.
     */
    private int price = 0;
    private String title = "";
    private IranSansTextView txt_title;
    /**
     * Called by the pay-cash button, so setPositiveButton has to be called before the user can tap
     * it.
     */
    private DialogClickListenerSimple positiveButtonClickListener;

    public IncreaseCreditDialogSimple(Activity context) {

        super(context, R.style.TransparentDialogTheme);
        activity = context;
    }

    public IncreaseCreditDialogSimple(Activity activity, String title, int price) {

        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
        this.title = title;
    }

    /**
     * Builds a Custom Tab that shows the page title, has instant apps off and takes its toolbar
     * colours from the app palette. If the helper takes its fallback path, the link opens with a
     * plain ACTION_VIEW intent instead.
     */
    private void openBrowser(String url){

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setShowTitle(true);
        builder.setInstantAppsEnabled(false);
        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        CustomTabActivityHelper.openCustomTab(activity, builder.build(), Uri.parse(url), new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }

    /**
     * Must run after setContentView in onCreate, since findViewById on a Dialog finds nothing
     * before the content is set.
     */
    private void setupView() {

        txt_title = findViewById(R.id.txt_title);
        findViewById(R.id.increase_credit_btn_submit).setOnClickListener(this);
        findViewById(R.id.increase_credit_ll_dismiss).setOnClickListener(this);
        findViewById(R.id.pay_cash).setOnClickListener(this);
        findViewById(R.id.chenge_default_pay_method).setOnClickListener(this);
        // Title text is applied only for a positive price. For example, with price 0 the layout's
        // own title text stays.
        if(price > 0){
            txt_title.setText(title);
        }
    }

    @Override
    public void onClick(View v) {

        // Every action branch dismisses this dialog after it starts the next screen or callback,
        // so the user never returns to it.
        switch (v.getId()) {

            case R.id.increase_credit_btn_submit:
                // Hands off to the fuller dialog with the same price and a fixed prompt.
                new IncreaseCreditDialog(activity,"مبلغ زیر باید به اعتبار افزوده شود : ",price).show();
                dismiss();
                break;
            case R.id.pay_cash:
                // The listener receives this dialog; dismiss runs only after the listener returns.
                positiveButtonClickListener.onClick(this);
                dismiss();
                break;
            case R.id.chenge_default_pay_method:
                activity.startActivity(new Intent(activity, CreditManagementActivity.class));
                dismiss();
                break;
            case R.id.increase_credit_ll_dismiss:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_increase_credit_simple);
        setupView();
    }
    public void setPositiveButton(DialogClickListenerSimple positiveButtonClickListener) {
        this.positiveButtonClickListener = positiveButtonClickListener;
    }

    public interface DialogClickListenerSimple {
        void onClick(IncreaseCreditDialogSimple dialog);
    }
    /**
     * onPreExecute runs on the UI thread, shows a progress dialog and creates WebServices wrapped
     * by ConnectionManager for error handling. doInBackground calls increaseCredit with the
     * amount. onPostExecute closes the progress, opens the returned link via openBrowser and
     * dismisses this dialog.
     */
    private class IncreaseCreditTask extends AsyncTask<Object, Object, IncreaseCreditResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;
        private int amount;

        public IncreaseCreditTask(int amount) {

            this.amount = amount;
        }

        @Override
        protected IncreaseCreditResponse doInBackground(Object[] objects) {
            return webServices.increaseCredit(amount);
        }

        @Override
        protected void onPostExecute(IncreaseCreditResponse response) {

            super.onPostExecute(response);

            progressDialog.dismiss();
            openBrowser(response.getLink());
            dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(activity);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, activity, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {

                    // Skips UI work if the activity is already finishing, where showing a dialog
                    // would fail.
                    if (!activity.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // Retry builds a fresh task with the same amount, because an AsyncTask
                    // instance can run only once.
                    new IncreaseCreditTask(amount).execute();
                }
            };
        }
    }
}
