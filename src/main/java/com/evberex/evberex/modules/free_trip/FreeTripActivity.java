/*
 * Shows the user's referral code with a message and lets them copy or share it. onCreate binds the
 * views, gets the system clipboard and starts GetFreeTripTask, which fetches a FreeTripResponse in
 * the background, keeps it in a field and fills the message and code views. The copy button copies
 * whatever txtCode currently shows. The share button sends the stored response's message through a
 * system chooser, so both buttons depend on the fetch having completed. Errors go through a
 * ConnectionManager that offers exit, or a retry with a new task.
 */
package com.evberex.evberex.modules.free_trip;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.FreeTripResponse;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansTextView;

public class FreeTripActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Obtained in onCreate from the system clipboard service and used only by the copy button.
     */
    private ClipboardManager clipboardManager;
    /**
     * Set on the UI thread once the fetch completes; the share text is read from it.
     */
    private FreeTripResponse freeTripResponse;
    private IranSansTextView txtMessage, txtCode;

    private void setupView() {
        txtMessage = findViewById(R.id.free_trip_txt_message);
        txtCode = findViewById(R.id.free_trip_txt_code);

        findViewById(R.id.free_trip_txt_back).setOnClickListener(this);
        findViewById(R.id.free_trip_btn_copy).setOnClickListener(this);
        findViewById(R.id.free_trip_btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.free_trip_txt_back:
                onBackPressed();
                break;

            case R.id.free_trip_btn_copy:
                // Plain-text clip with a fixed label. Its content is the code as displayed in
                // txtCode, not read back from the response.
                ClipData clip = ClipData.newPlainText("Evberex referral code", txtCode.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
                break;

            case R.id.free_trip_btn_share:
                // The text/plain type and startChooser let the user pick any app that accepts
                // shared text. The subject is null, and the body is getMessage(), a different
                // field from the getResult_msg text shown on screen.
                ShareCompat.IntentBuilder.from(this)
                        .setChooserTitle(getString(R.string.share))
                        .setType("text/plain")
                        .setSubject(null)
                        .setText(freeTripResponse.getMessage())
                        .startChooser();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trip);
        setupView();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        new GetFreeTripTask().execute();
    }

    private class GetFreeTripTask extends AsyncTask<Object, Object, FreeTripResponse> {
        private CircularProgressDialog progressDialog;
        private WebServices webServices;

        @Override
        protected FreeTripResponse doInBackground(Object... objects) {
            return requestFreeTrip(objects);
        }

        /**
         * Runs off the UI thread, after onPreExecute has created webServices.
         */
        protected FreeTripResponse requestFreeTrip(Object... params) {
            return webServices.getFreeTrip();
        }

        @Override
        protected void onPostExecute(FreeTripResponse freeTripResponse) {
            showFreeTrip(freeTripResponse);
        }

        protected void showFreeTrip(FreeTripResponse freeTripResponse) {
            super.onPostExecute(freeTripResponse);
            // Stored on the activity rather than the task, so the share button can read it after
            // the task ends.
            FreeTripActivity.this.freeTripResponse = freeTripResponse;
            txtMessage.setText(freeTripResponse.getResult_msg());
            txtCode.setText(freeTripResponse.getReferral_code());
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new CircularProgressDialog(FreeTripActivity.this);
            progressDialog.show();
            webServices = new WebServices();
            // On error the progress dialog is dismissed and the manager's dialog is shown, unless
            // the activity is finishing. Exit closes the screen, and Retry starts a new task,
            // since an AsyncTask runs only once.
            new ConnectionManager(webServices, FreeTripActivity.this, this) {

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
                    new GetFreeTripTask().execute();
                }
            };
        }
    }
}
