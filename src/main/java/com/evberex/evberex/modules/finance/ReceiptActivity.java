/*
 * Shows the fare receipt for one finished trip and lets the passenger confirm it. onCreate clears
 * the saved trip entry, reads the driver and order ids from the intent and starts GetReceiptTask,
 * which fetches the receipt in the background and fills the text views. Pressing submit runs
 * ConfirmReceiptTask with the same ids; once the server answers, it opens RatingActivity and
 * closes this screen. Each task shows a progress dialog and creates its WebServices in
 * onPreExecute, then hands it to a ConnectionManager whose callbacks show an error dialog and
 * re-run a fresh task on retry.
 */
package com.evberex.evberex.modules.finance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.ReceiptResponse;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.trip.RatingActivity;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

import java.text.NumberFormat;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default-locale formatter used for the rial amounts, so 125000 is shown with grouping
     * separators, such as 125,000 in an English locale.
     */
    private NumberFormat numberFormat;
    /**
     * Read once in onCreate from the DRIVER_ID and ORDER_ID extras, or 0 when an extra is absent.
     * Both ids are sent with the receipt and confirm requests and are then passed on to
     * RatingActivity.
     */
    private int driverId, orderId;
    private IranSansTextView txtCost, txtPayType, txtDistance, txtStopTime, txtOff, txtCredit;

    private void setupView() {
        txtCost = findViewById(R.id.receipt_txt_cost);
        txtPayType = findViewById(R.id.receipt_txt_pay_type);
        txtDistance = findViewById(R.id.receipt_txt_distance);
        txtStopTime = findViewById(R.id.receipt_txt_stop_time);
        txtOff = findViewById(R.id.receipt_txt_off);
        txtCredit = findViewById(R.id.receipt_txt_credit);

        findViewById(R.id.receipt_txt_back).setOnClickListener(this);
        findViewById(R.id.receipt_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.receipt_txt_back:
                onBackPressed();
                break;

            case R.id.receipt_btn_submit:
                // A new task is built on each click, since an AsyncTask instance can execute only
                // once.
                new ConfirmReceiptTask().execute();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt);

        // Overwrites TRIP_INFO in the private SAVE_TRIP preferences with an empty string as soon
        // as the receipt opens. apply() updates the in-memory values at once and writes to disk
        // asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("SAVE_TRIP", MODE_PRIVATE).edit();
        editor.putString("TRIP_INFO", "");
        editor.apply();

        driverId = getIntent().getIntExtra("DRIVER_ID", 0);
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        numberFormat = NumberFormat.getInstance();

        // Views must be bound before the task starts, because its onPostExecute writes into them.
        setupView();
        new GetReceiptTask().execute();
    }

    private class GetReceiptTask extends AsyncTask<Object, Object, ReceiptResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected ReceiptResponse doInBackground(Object... objects) {
            return requestReceipt(objects);
        }

        /**
         * Runs on the worker thread. webServices is already set, because onPreExecute always runs
         * first on the UI thread.
         */
        protected ReceiptResponse requestReceipt(Object... params) {
            return webServices.getReceipt(driverId, orderId);
        }

        @Override
        protected void onPostExecute(ReceiptResponse receiptResponse) {
            showReceipt(receiptResponse);
        }

        /**
         * Runs on the UI thread. Rial amounts go through numberFormat, while distance and stop
         * time are inserted as plain numbers into the kilometer and minute strings.
         */
        protected void showReceipt(ReceiptResponse receiptResponse) {
            super.onPostExecute(receiptResponse);
            txtCost.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getPassenger_cost())));
            txtDistance.setText(getString(R.string.kilometer_with_value, String.valueOf(receiptResponse.getDistance())));
            txtStopTime.setText(getString(R.string.minute_with_value, String.valueOf(receiptResponse.getStop_time())));
            txtOff.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getOff())));
            txtCredit.setText(getString(R.string.rial_with_value, numberFormat.format(receiptResponse.getCredit())));

            // Pay method 1 marks a wallet payment in green and 2 marks cash in red. Any other
            // value leaves the pay-type view as the layout defines it.
            switch (receiptResponse.getPay_method()) {
                case 1:
                    txtPayType.setText(R.string.pay_with_wallet);
                    txtPayType.setBackgroundResource(R.drawable.bg_rect_solid_green_round);
                    break;

                case 2:
                    txtPayType.setText(R.string.pay_cash);
                    txtPayType.setBackgroundResource(R.drawable.bg_rect_solid_red_round);
                    break;
            }

            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ReceiptActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // The ConnectionManager receives the WebServices and this task. Its onError shows the
            // dialog only while the activity is not finishing, so no window opens on a screen
            // being torn down; Exit closes the receipt.
            new ConnectionManager(webServices, ReceiptActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if(!isFinishing()){
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {
                    finish();
                }

                @Override
                public void onRetrySelected() {
                    // Retry builds a fresh task, which shows a new progress dialog because onError
                    // already dismissed the old one.
                    new GetReceiptTask().execute();
                }
            };
        }
    }

    private class ConfirmReceiptTask extends AsyncTask<Object, Object, SimpleResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return requestConfirm(objects);
        }

        protected SimpleResponse requestConfirm(Object... params) {
            return webServices.confirmReceipt(driverId, orderId);
        }

        @Override
        protected void onPostExecute(SimpleResponse simpleResponse) {
            handleConfirmResult(simpleResponse);
        }

        /**
         * Moves on without reading any response field. It starts RatingActivity with the same ids,
         * then finish() removes the receipt from the back stack so Back does not return to it.
         */
        protected void handleConfirmResult(SimpleResponse simpleResponse) {
            super.onPostExecute(simpleResponse);
            progressDialog.dismiss();
            startActivity(new Intent(getBaseContext(), RatingActivity.class).putExtra("DRIVER_ID", driverId).putExtra("ORDER_ID", orderId));
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(ReceiptActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            new ConnectionManager(webServices, ReceiptActivity.this, this) {

                @Override
                public void onError(Exception exception, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if(!isFinishing()){
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onRetrySelected() {
                    new ConfirmReceiptTask().execute();
                }
            };
        }
    }
}
