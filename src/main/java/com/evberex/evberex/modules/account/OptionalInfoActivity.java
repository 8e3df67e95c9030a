/*
 * Last, optional step of registration. It collects an email and an inviter code, or lets the user
 * skip them, and both paths end by clearing the task and opening the splash screen. Submit runs
 * PostOptionalDataTask after checking the email; skip asks for confirmation and then runs
 * SkipTask. Both tasks build their WebServices and ConnectionManager in onPreExecute, call the
 * server on a worker thread and navigate in onPostExecute.
 */
package com.evberex.evberex.modules.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.evberex.evberex.R;
import com.evberex.evberex.data.server.ConnectionManager;
import com.evberex.evberex.data.server.WebServices;
import com.evberex.evberex.model.SimpleResponse;
import com.evberex.evberex.modules.splash.SplashActivity;
import com.evberex.evberex.widgets.BaseActivity;
import com.evberex.evberex.widgets.CircularProgressDialog;
import com.evberex.evberex.widgets.CustomDialog;
import com.evberex.evberex.widgets.IranSansEditText;

public class OptionalInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both fields are read only when PostOptionalDataTask starts; SkipTask ignores them.
     */
    private IranSansEditText edtInviterCode;
    private IranSansEditText edtEmail;

    private void setupView() {
        edtInviterCode = findViewById(R.id.optional_edt_inviter_code);
        edtEmail = findViewById(R.id.optional_edt_email);

        findViewById(R.id.optional_txt_back)
                .setOnClickListener(this);

        findViewById(R.id.optional_btn_skip)
                .setOnClickListener(this);

        findViewById(R.id.optional_btn_submit)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.optional_btn_skip:
                // Skipping needs confirmation; only the positive button is set here, and it
                // dismisses the dialog before SkipTask starts, so the progress dialog does not
                // appear beneath it.
                CustomDialog customDialog = new CustomDialog(this,
                        getString(R.string.you_have_not_entered_your_email),
                        getString(R.string.trip_invoice_will_be_sent_to_your_email));
                customDialog.setIcon(R.string.mi_information_outline);
                customDialog.setPositiveButton(getString(R.string.skip), new CustomDialog.DialogClickListener() {
                    @Override
                    public void onClick(CustomDialog customDialog) {
                        customDialog.dismiss();
                        new SkipTask().execute();
                    }
                });
                customDialog.show();
                break;
            case R.id.optional_btn_submit:
                if (edtEmail.length() == 0 || (edtEmail.length() > 0 &&
                        Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches()))
                    new PostOptionalDataTask().execute();
                else
                    Toast.makeText(this, R.string.entered_email_is_wrong, Toast.LENGTH_SHORT).show();
                break;
            case R.id.optional_txt_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional_info);

        setupView();
    }

    /**
     * Captures both fields in onPreExecute; either may be an empty string, and both are sent
     * unchanged.
     */
    private class PostOptionalDataTask
            extends AsyncTask<Object, Void, SimpleResponse> {

        private String inviterCode;
        private String email;
        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(OptionalInfoActivity.this);
            progressDialog.show();

            inviterCode = edtInviterCode.getText().toString();
            email = edtEmail.getText().toString();

            webServices = new WebServices();

            // Retry starts a fresh task, which re-reads both fields; errors show the supplied
            // dialog only while the activity is not finishing.
            new ConnectionManager(webServices, OptionalInfoActivity.this, PostOptionalDataTask.this) {
                @Override
                public void onRetrySelected() {
                    new PostOptionalDataTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            // Argument order matters here: the email comes first, then the inviter code.
            return webServices.postOptionalData(email, inviterCode);
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            // Clearing the task removes the whole sign-in stack, so pressing back from the splash
            // screen cannot land on this form.
            startActivity(new Intent(getBaseContext(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }

    /**
     * Calls skipOptionalData with no arguments, then navigates exactly as PostOptionalDataTask
     * does.
     */
    private class SkipTask
            extends AsyncTask<Object, Void, SimpleResponse> {

        private WebServices webServices;
        private CircularProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new CircularProgressDialog(OptionalInfoActivity.this);
            progressDialog.show();

            webServices = new WebServices();

            // Same error handling as PostOptionalDataTask: retry runs a new SkipTask, and the
            // error dialog appears only while the activity is still open.
            new ConnectionManager(webServices, OptionalInfoActivity.this, SkipTask.this) {
                @Override
                public void onRetrySelected() {
                    new SkipTask().execute();
                }

                @Override
                public void onExitSelected() {

                }

                @Override
                public void onError(Exception e, int httpCode, String httpMessage, int resultCode, String resultMessage, CustomDialog customDialog) {
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                        customDialog.show();
                    }
                }
            };
        }

        @Override
        protected SimpleResponse doInBackground(Object... objects) {
            return webServices.skipOptionalData();
        }

        @Override
        protected void onPostExecute(SimpleResponse response) {
            super.onPostExecute(response);

            progressDialog.dismiss();

            startActivity(new Intent(getBaseContext(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
        }
    }
}
