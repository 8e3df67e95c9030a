/*
 * A trip-payment screen showing cost, wallet credit, discount and payment method. The user can
 * apply a discount code, top up credit or switch between wallet (1) and cash. onCreate reads the
 * cost, method, offer, ids and trip state from intent extras and the credit from ProfileManager.
 * Dialog callbacks then change these fields and their labels. Before a trip a method change is
 * kept locally; during a trip it goes to the server through ChangePayMethodTask. Leaving returns
 * the current PAY_METHOD and OFFER as RESULT_OK.
 */
package com.evberex.evberex.modules.finance;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.utils.ProfileManager;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    private NumberFormat numberFormat;
    private ProfileManager profileManager;

    private IranSansTextView txtDiscount;
    private IranSansTextView txtPayMethod;
    private IranSansTextView txtCredit;

    /**
     * Refreshed from ProfileManager in onCreate and onResume, so a top-up saved by another screen
     * shows on return.
     */
    private int credit;
    /**
     * 0 when the COST extra is absent, which the screen shows as a placeholder amount.
     */
    private int cost;
    /**
     * A percentage, shown with a trailing "%".
     */
    private int offer;
    /**
     * 1 means wallet; setupView and the task label any other value as cash.
     */
    private int payMethod;

    /**
     * Decides whether a method change is only stored here or sent to the server for orderId and
     * driverId.
     */
    private boolean isInTrip;

    private int orderId;
    private int driverId;

    /**
     * Value 7 blocks method changes and shows a fixed message instead.
     */
    private int selectedServiceType;

    /**
     * Needs credit, cost, offer and payMethod already loaded, because it formats them straight
     * into the labels.
     */
    private void setupView() {

        IranSansTextView txtCost = findViewById(R.id.pay_txt_cost);
        txtCredit = findViewById(R.id.pay_txt_credit);
        txtDiscount = findViewById(R.id.pay_txt_discount_status);
        txtPayMethod = findViewById(R.id.pay_txt_method);

        txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(credit)));
        if (cost == 0) {
            txtCost.setText("؟ ريال");
        } else {
            txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(cost)));
        }
        if (offer == 0) {
            txtDiscount.setText(R.string.there_is_no_any_discount);
        } else {
            txtDiscount.setText(getString(R.string.amount_of_applied_discount_for_this_trip, offer) + "%");
        }
        // Wallet is labelled in green, anything else as cash in red. The pay method dialog and
        // ChangePayMethodTask repeat this same rule.
        txtPayMethod.setText((payMethod == 1) ? getString(R.string.wallet) : getString(R.string.cash));
        txtPayMethod.setTextColor((payMethod == 1) ?
                ContextCompat.getColor(getApplicationContext(), R.color.lightGreen600) : ContextCompat.getColor(getApplicationContext(), R.color.red400));
        findViewById(R.id.pay_ll_discount).setOnClickListener(this);
        findViewById(R.id.pay_ll_method).setOnClickListener(this);
        findViewById(R.id.pay_txt_back).setOnClickListener(this);
        findViewById(R.id.pay_ll_increase_credit).setOnClickListener(this);
        findViewById(R.id.pay_ll_pay_online).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // Returns both values even if unchanged, so the caller always receives the screen's final
        // state. The back label on screen also ends up here.
        setResult(RESULT_OK, new Intent().putExtra("PAY_METHOD", payMethod).putExtra("OFFER", offer));
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.pay_ll_discount:
                // A positive off wins over cred: with off=10 and cred=5000 only the 10% discount
                // is applied and credit stays as it was. New credit is also saved to
                // ProfileManager so later reads see it.
                new DiscountCodeDialog(PaymentActivity.this) {
                    @Override
                    public void onCodeSubmit(int off, int cred) {

                        Toast.makeText(getBaseContext(), R.string.discount_code_applied, Toast.LENGTH_SHORT).show();
                        if (off > 0) {
                            offer = off;
                            txtDiscount.setText(getString(R.string.amount_of_applied_discount_for_this_trip, off) + "%");
                        } else if (cred > 0) {
                            credit = cred;
                            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(cred)));
                            profileManager.saveCredit(cred);
                        }
                    }
                }.show();
                break;
            case R.id.pay_ll_increase_credit:
                // Opens the top-up dialog with no preset amount, unlike the pay-online branch.
                new IncreaseCreditDialog(PaymentActivity.this).show();
                break;
            case R.id.pay_ll_method:
                if (selectedServiceType != 7) {
                    // The method dialog is offered only with some credit; with 0 a fixed message
                    // shows instead.
                    if (credit > 0) {
                        new PayMethodDialog(PaymentActivity.this) {
                            @Override
                            public void onSelected(int type, String name) {
                                // Choosing wallet is refused while credit is below cost. For
                                // example, credit 20000 and cost 35000 shows the warning and
                                // leaves the method unchanged. Picking the current method again
                                // does nothing.
                                if (type == 1 && credit < cost) {
                                    CustomDialog dialog = new CustomDialog(PaymentActivity.this, "اعتبار نا کافی",
                                            "اعتبار کیف پول شما کمتر از هزینه سفر میباشد.");
                                    dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                                        @Override
                                        public void onClick(CustomDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                } else if (payMethod != type) {
                                    // During a trip the field and label change only when
                                    // ChangePayMethodTask finishes, not here.
                                    if (!isInTrip) {
                                        payMethod = type;
                                        txtPayMethod.setText(name);
                                        txtPayMethod.setTextColor((payMethod == 1) ?
                                                ContextCompat.getColor(getApplicationContext(), R.color.lightGreen600) :
                                                ContextCompat.getColor(getApplicationContext(), R.color.red400));
                                    } else {
                                        new ChangePayMethodTask(type).execute();
                                    }
                                }

                            }
                        }.show();
                    } else {
                        CustomDialog dialog = new CustomDialog(PaymentActivity.this, null, "کیف پول شما اعتبار ندارد.");
                        dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    CustomDialog dialog = new CustomDialog(PaymentActivity.this, null, "در سرویس خطی پرداخت فقط بصورت اعتباری می باشد.");
                    dialog.setPositiveButton(getString(R.string.ok), new CustomDialog.DialogClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.pay_ll_pay_online:
                // When credit is short, the top-up dialog gets only the difference: cost 50000 and
                // credit 30000 asks for 20000. Otherwise the method switches to wallet if it isn't
                // already.
                if (credit < cost) {
                    new IncreaseCreditDialog(PaymentActivity.this, cost - credit).show();
                } else if (payMethod != 1) {
                    // Before the trip the choice is only kept here, as in the pay method dialog.
                    if (!isInTrip) {
                        payMethod = 1;
                        txtPayMethod.setText(R.string.wallet);
                        txtPayMethod.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightGreen600));
                    } else {
                        new ChangePayMethodTask(1).execute();
                    }
                    // The toast shows at once, even during a trip before the server has replied.
                    Toast.makeText(getBaseContext(), "هزینه این سفر شما به صورت اعتباری پرداخت می شود", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.pay_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        profileManager = new ProfileManager(this);
        numberFormat = NumberFormat.getInstance();

        // Missing extras fall back to 0, or false for IS_IN_TRIP, which means cash, no discount
        // and not in a trip.
        cost = getIntent().getIntExtra("COST", 0);
        payMethod = getIntent().getIntExtra("PAY_METHOD", 0);
        offer = getIntent().getIntExtra("OFFER", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        selectedServiceType = getIntent().getIntExtra("SERVICE", 0);
        isInTrip = getIntent().getBooleanExtra("IS_IN_TRIP", false);

        // Read before setupView, which formats it into the credit label.
        credit = profileManager.getCredit();

        setupView();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to the screen, picking up credit saved elsewhere, such as by
        // PaymentResultActivity. The null check only guards the label before setupView has bound
        // it.
        credit = profileManager.getCredit();
        if (txtCredit != null) txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(credit)));
    }

    /**
     * onPreExecute shows progress and sets up WebServices with ConnectionManager error handling.
     * doInBackground sends the driver id, order id and new method. onPostExecute applies the
     * method to the field and label and then closes the progress.
     */
    private class ChangePayMethodTask extends AsyncTask<Object, Object, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;
        private int newPayMethod;

        private ChangePayMethodTask(int newPayMethod) {

            this.newPayMethod = newPayMethod;
        }

        @Override
        protected SimpleResponse doInBackground(Object[] objects) {

            return webServices.changePayMethod(PaymentActivity.this.driverId, orderId, newPayMethod);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {

            super.onPostExecute(response);
            // Uses the same green wallet / red cash rule as setupView.
            payMethod = newPayMethod;
            txtPayMethod.setText((payMethod == 1) ? getString(R.string.wallet) : getString(R.string.cash));
            txtPayMethod.setTextColor((payMethod == 1) ?
                    ContextCompat.getColor(getApplicationContext(), R.color.lightGreen600) : ContextCompat.getColor(getApplicationContext(), R.color.red400));
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new CircularProgressDialog(PaymentActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, PaymentActivity.this, this) {
                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog dialog) {
                    // Avoids dismissing or showing dialogs once the activity is finishing.
                    if (!PaymentActivity.this.isFinishing()) {
                        progressDialog.dismiss();
                        dialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                }

                @Override
                public void onRetrySelected() {
                    // Retry starts a fresh task with the same method, since an AsyncTask runs only
                    // once.
                    new ChangePayMethodTask(newPayMethod).execute();
                }
            };
        }
    }
}
