/*
 * A dialog where the user types a top-up amount, with a thousands-separator watcher on the field.
 * On submit the text is validated. Amounts under one million go straight to IncreaseCreditTask,
 * which fetches a payment link, opens it in a custom tab and closes the dialog. Larger amounts are
 * handed to IncreaseCreditConfirmDialog along with this dialog. Optional constructor arguments
 * prefill a title and an amount.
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
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.IncreaseCreditResponse;
import com.evberex.evberex.utils.custom_tabs.CustomTabActivityHelper;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;
import com.evberex.evberex.widgets.IranSansTextView;
import com.evberex.evberex.widgets.NumberTextWatcherForThousand;

public class IncreaseCreditDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private IranSansTextView txt_title;
    private IranSansEditText edtAmount;
    /**
     * Prefill amount. The default of 0 leaves both the field and the title untouched, so a title
     * is shown only when price is positive.
     */
    private int price=0;
    private String title="";

    public IncreaseCreditDialog(Activity activity) {
        super(activity, R.style.TransparentDialogTheme);

        this.activity = activity;
    }
    public IncreaseCreditDialog(Activity activity,int price) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
    }
    public IncreaseCreditDialog(Activity activity,String title,int price) {
        super(activity, R.style.TransparentDialogTheme);
        this.activity = activity;
        this.price = price;
        this.title = title;
    }

    /**
     * Uses the same custom-tab launch as the confirmation dialog: title shown, instant apps off,
     * primary colours on the toolbars, and an ACTION_VIEW fallback.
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

    private void setupView() {
        edtAmount = findViewById(R.id.increase_credit_edt_amount);
        txt_title = findViewById(R.id.txt_title);
        findViewById(R.id.increase_credit_btn_submit).setOnClickListener(this);
        findViewById(R.id.increase_credit_ll_dismiss).setOnClickListener(this);
        // The watcher is attached before the prefill, so the prefilled price also passes through
        // it.
        edtAmount.addTextChangedListener(new NumberTextWatcherForThousand(edtAmount));
        if (price > 0){
            txt_title.setText(title);
            edtAmount.setText(price+"");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_increase_credit);

        setupView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.increase_credit_btn_submit:
                if (edtAmount.length() == 0) {
                    Toast.makeText(getContext(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
                } else if (NumberTextWatcherForThousand.trimCommaOfString(edtAmount.getText().toString()).length() > 7) {
                    Toast.makeText(getContext(), R.string.enter_amount_extra, Toast.LENGTH_SHORT).show();
                } else {
                    int amount = Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(edtAmount.getText().toString()));
                    // Amounts of one million or more go through a confirmation dialog first
                    if (amount >= 1000000) {
                        // This dialog is passed along so the confirmation dialog can close it
                        // after a successful request; until then it stays open.
                        new IncreaseCreditConfirmDialog(activity, this, amount).show();
                    } else {
                        new IncreaseCreditTask(amount).execute();
                    }
                }
                break;

            case R.id.increase_credit_ll_dismiss:
                dismiss();
                break;
        }
    }

    /**
     * Requests a payment link for an amount fixed at construction; retries reuse that amount.
     */
    private class IncreaseCreditTask extends AsyncTask<Object, Integer, IncreaseCreditResponse> {

        private WebServices webServices;
        private int amount;
        private CircularProgressDialog progressDialog;

        public IncreaseCreditTask(int amount) {
            this.amount = amount;
        }

        protected IncreaseCreditResponse requestIncreaseCredit(Object... params) {
            return webServices.increaseCredit(amount);
        }

        /**
         * Runs on the main thread. The spinner closes, the link opens, and then the outer dialog
         * is dismissed.
         */
        protected void handleIncreaseResult(IncreaseCreditResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();
            openBrowser(response.getLink());
            IncreaseCreditDialog.this.dismiss();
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
            // Errors show the supplied dialog only while the activity is alive. Retry runs a new
            // task with the same amount, and exit does nothing, so this dialog stays open for
            // another attempt.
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
                    new IncreaseCreditTask(amount).execute();
                }

                @Override
                public void onExitSelected() {
                }
            };
        }
    }
}
